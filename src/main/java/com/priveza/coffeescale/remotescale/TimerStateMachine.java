/*
 * Runs a brew timer locally while disconnected, or mirrors a connected scale's timer. Locally, a
 * Handler tick adds the uptime since startTime to timeSwap and posts mm:ss text. When connected,
 * the *ing setters enter in-flight states, commands go out as ScaleCommandEvents, and the
 * confirmRemote* methods settle the state. setConnectionState switches between the two modes.
 */
package com.priveza.coffeescale.remotescale;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType.command_id;
import co.priveza.communications.scalecommand.ScaleCommandType.set_timer;

import com.priveza.coffeescale.events.UpdateTimerTextEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

public class TimerStateMachine {

	// Define the state we have
	public static final int mTimerStateRemotePauseToStopped = 12;
	public static final int mTimerStateRemotePauseToStopping = 13;
	public static final int mTimerStateRemoteStartToStopped = 6;
	public static final int mTimerStateRemoteStartToStopping = 7;
	public static final int mTimerStateRemoteOfflineToOnline = 14;
	public static final int mTimerStateRemoteRestarting = 15;
	
	public static final int mTimerStateRemoteStarted = 8;
	public static final int mTimerStateRemoteStarting = 9;
	public static final int mTimerStateRemotePaused = 10;
	public static final int mTimerStateRemotePausing= 11;
	
	public static final int mTimerStateLocalStopped = 3;
	public static final int mTimerStateLocalStarted = 4;
	public static final int mTimerStateLocalPaused = 5;

	static public final int mConnectionStateConnected = 1;
	static public final int mConnectionStateDisconnected = 2;

	private int mConnectionState = mConnectionStateDisconnected;

	private long startTime = 0L;

	/**
	 * Built without a looper argument, so it binds to the looper of the constructing thread, which
	 * must have one; uiHandler instead posts the restart commands on the main thread.
	 */
	private Handler myHandler = new Handler();
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	// created to store the milliseconds value when you
	// press the pause button
	long timeInMillies = 0L;
	/**
	 * timeSwap holds time from earlier runs; finalTime is timeSwap plus the current run and is
	 * what the tick displays.
	 */
	long timeSwap = 0L;
	long finalTime = 0L;

	private int currSecond = 0;
	private int mCurrentTimerState = mTimerStateLocalStopped;

	/**
	 * The local tick never changes currSecond; only setCurrTime and the remote start and stop
	 * confirmations write it.
	 */
	public int getCurrTime() {
		
		return currSecond;
	}
	public void setCurrTime(int i) {
		currSecond = i;
	}
	

	/**
	 * The *ing setters act only when connected and mark a command as in flight;
	 * confirmRemoteStarted and confirmRemotePaused later settle them.
	 */
	public void setStateStarting(){
		if (mConnectionState == mConnectionStateConnected){
			mCurrentTimerState = mTimerStateRemoteStarting;
		}
	}
	public void setStatePausing(){
		if (mConnectionState == mConnectionStateConnected){
			mCurrentTimerState = mTimerStateRemotePausing;
		}
	}
	
	
	/**
	 * Locally, startTime restarts from now while timeSwap keeps earlier time, and the tick is
	 * posted at once.
	 */
	public void setStateStart() {

		if (mConnectionState == mConnectionStateConnected) {

			// request everything from remote
			mCurrentTimerState = mTimerStateRemoteStarted;

		}else{
			
			// This starts the timer
			startTime = SystemClock.uptimeMillis();
			myHandler.postDelayed(updateTimerMethod, 0);

			mCurrentTimerState = mTimerStateLocalStarted;
		}
	}

	public void setStatePause() {

		if (mConnectionState == mConnectionStateConnected) {

			// request everything from remote
			mCurrentTimerState = mTimerStateRemotePaused;

		} else {
			mCurrentTimerState = mTimerStateLocalPaused;

			// Add the current timeInMillies to the timeSwap
			// This is the time that passed between starting the timer and
			// stopping it
			timeSwap += timeInMillies;
			// timeInMillies is the elapsed time as of the last tick, so the paused total equals
			// what was last shown; removing the tick freezes it.
			myHandler.removeCallbacks(updateTimerMethod);

		}
	}

	public void setCurrentSec(int s) {
		// Each unit of s counts as 100 ms: s = 25 sets timeSwap to 2500, which the next tick shows
		// as 00:02.
		timeSwap = s * 100;
	}


	/**
	 * Only a connected timer that is paused or pausing moves to PauseToStopping and sends STOP;
	 * confirmRemoteStopped then settles it to PauseToStopped.
	 */
	public void setStateStopping(){
		if (mConnectionState == mConnectionStateConnected) {
			switch (mCurrentTimerState){
			case mTimerStateRemotePaused:
			case mTimerStateRemotePausing:
				
				mCurrentTimerState = mTimerStateRemotePauseToStopping;
				EventBus.getDefault().post(
						new ScaleCommandEvent(
								command_id.SEND_TIMER_COMMAND.ordinal(),
								set_timer.STOP.ordinal()));
				break;

			}
		} 
	}
	

	public void setStateRestarting(){
		if (mConnectionState == mConnectionStateConnected) {

			mCurrentTimerState = mTimerStateRemoteRestarting;
			
			Runnable timerStartThread = null;
			
				timerStartThread = new Runnable() {
					public void run() {
				EventBus.getDefault().post(
						new ScaleCommandEvent(
								command_id.SEND_TIMER_COMMAND.ordinal(),
								set_timer.STOP.ordinal()));
						}
				};

				// STOP is posted after 10 ms and START after 100 ms on the main looper, so the
				// stop goes out before the new start.
				uiHandler.postDelayed(timerStartThread, (long)10);

				timerStartThread = new Runnable() {
					public void run() {
						sendSetStart();
					}
				};

				// start again shortly after the stop
				uiHandler.postDelayed(timerStartThread, (long)100);
				
		} 
	}

	public void sendSetStop() {
		EventBus.getDefault().post(
				new ScaleCommandEvent(
						command_id.SEND_TIMER_COMMAND.ordinal(), set_timer.STOP
								.ordinal()));
	}

	public void setStateStop() {

		// Acts only while disconnected; when connected this method changes nothing.
		if (mConnectionState != mConnectionStateConnected) {

			switch (mCurrentTimerState) {
			case mTimerStateLocalPaused:
				
				// we need to reset the timeswap
				timeSwap = 0L;

				myHandler.removeCallbacks(updateTimerMethod);

				break;

			case mTimerStateLocalStarted:

				// reset data
				timeSwap = 0L;
				myHandler.removeCallbacks(updateTimerMethod);
				
				startTime = SystemClock.uptimeMillis();
				myHandler.postDelayed(updateTimerMethod, 0);
				
				break;

			case mTimerStateRemoteStarted:
			case mTimerStateRemoteStarting:
				mCurrentTimerState = mTimerStateRemoteStartToStopped;
				break;
				
			case mTimerStateRemotePaused:
			case mTimerStateRemotePausing:
				mCurrentTimerState = mTimerStateRemotePauseToStopped;
				break;
			}

			// reset timer
			timeSwap = 0L;
			// Whatever the switch set, the method ends with timeSwap at zero, no tick pending and
			// the state local stopped.
			myHandler.removeCallbacks(updateTimerMethod);

			mCurrentTimerState = mTimerStateLocalStopped;

		}
	}
	
	public void confirmRemoteStarted() {
		
		currSecond = 0;

		if (mCurrentTimerState == mTimerStateRemoteStarting) {
			mCurrentTimerState = mTimerStateRemoteStarted;
		}
	}
	public void confirmRemotePaused() {
		if (mCurrentTimerState == mTimerStateRemotePausing) {
			mCurrentTimerState = mTimerStateRemotePaused;
		}
	}

	public void confirmRemoteStopped() {

		currSecond = 0;
		
		if (mCurrentTimerState == mTimerStateRemotePauseToStopping) {
			mCurrentTimerState = mTimerStateRemotePauseToStopped;
		}else if(mCurrentTimerState == mTimerStateRemoteStartToStopping) {
			mCurrentTimerState = mTimerStateRemoteStartToStopped;
		}
	}

	// local timer tick, posts the timer text while disconnected
	private Runnable updateTimerMethod = new Runnable() {

		public void run() {

			// Example: timeSwap 120000 plus 5300 ms since startTime gives finalTime 125300, so 125
			// s becomes 2 min 5 s and the text 02:05.
			timeInMillies = SystemClock.uptimeMillis() - startTime;
			finalTime = timeSwap + timeInMillies;

			int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int milliseconds = (int) (finalTime % 1000);

			// update timer text
			String timerText = String.format("%02d", minutes) + ":"
					+ String.format("%02d", seconds);

			// The tick keeps rescheduling after a connection, but it posts its text only while
			// disconnected.
			if (mConnectionState == mConnectionStateDisconnected) {

				EventBus.getDefault().post(new UpdateTimerTextEvent(timerText));
			}

			// Ticks again in a tenth of a second, enough for a text of whole seconds.
			myHandler.postDelayed(this, 100);
		}

	};

	public int getTimerState() {
		return mCurrentTimerState;
	}
	
	public int getCurrentConnectionState() {
		return mConnectionState;
	}

	/**
	 * Connecting marks OfflineToOnline whatever the timer state and does not stop the local tick.
	 * Disconnecting turns a remote started timer into a local one and restarts the tick through
	 * setStateStart. A remote paused timer becomes local paused, and other states stay as they
	 * are.
	 */
	public void setConnectionState(boolean ifConnected) {

		if (ifConnected) {
			if (mConnectionState == mConnectionStateDisconnected){
				mCurrentTimerState = mTimerStateRemoteOfflineToOnline;
			}
			mConnectionState = mConnectionStateConnected;

		} else {
			mConnectionState = mConnectionStateDisconnected;

			switch (mCurrentTimerState) {
			case mTimerStateRemoteStarted:
				mCurrentTimerState = mTimerStateLocalStarted;
				setStateStart();
				break;
			case mTimerStateRemotePaused:
				mCurrentTimerState = mTimerStateLocalPaused;
				break;
			}
		}
	}

	public void sendSetStart() {
		ApplicationUtils.logcat("TimerStateMachine", "send state start");
		EventBus.getDefault().post(
				new ScaleCommandEvent(command_id.SEND_TIMER_COMMAND.ordinal(),
						set_timer.START.ordinal()));
	}

	public void sendSetPause() {
		ApplicationUtils.logcat("TimerStateMachine", "send state pause");
		EventBus.getDefault().post(
				new ScaleCommandEvent(command_id.SEND_TIMER_COMMAND.ordinal(),
						set_timer.PAUSE.ordinal()));
	}



}
