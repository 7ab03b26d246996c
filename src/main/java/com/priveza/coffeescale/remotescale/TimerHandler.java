/*
 * Tracks a brew timer's state, using local states (3 to 5) while disconnected and remote states (6
 * to 10) while connected. It posts timer commands for the scale as ScaleCommandEvents on the
 * default EventBus. setConnectionState maps local states to their remote counterparts and back.
 * sendSetStart and sendSetPause mark a pending command until confirm_sending_start_pause clears
 * it. setResetState raises if_sending_reset until confirm_receive_reset. The flag accessors and
 * setConnectionState are synchronized; the set*State methods and getTimerState are not.
 */
package com.priveza.coffeescale.remotescale;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType.command_id;
import co.priveza.communications.scalecommand.ScaleCommandType.set_timer;

import de.greenrobot.event.EventBus;

public class TimerHandler {
	
	// Define the state we have
	public static final int mTimerStateRemoteStopped = 6;
	public static final int mTimerStateRemoteStarted = 7;
	public static final int mTimerStateRemotePaused = 8;
	public static final int mTimerStateRemoteStoppedFromPauses = 10;
	public static final int mTimerStateRemoteStoppedFromStarted = 9;
	
	public static final int mTimerStateLocalStopped = 3;
	public static final int mTimerStateLocalStarted = 4;
	public static final int mTimerStateLocalPaused = 5;

	static public final int mConnectionStateConnected = 1;
	static public final int mConnectionStateDisconnected = 2;
	
	/**
	 * Values for if_sending_start_pause; they share numbers with timer states but are only stored
	 * in that separate field.
	 */
	static public final int if_sending_start = 10;
	static public final int if_sending_pause = 9;
	static public final int if_send_complete = 11;
	

	private int mTimerState = mTimerStateLocalStopped;
	private int mConnectionState = mConnectionStateDisconnected;
	
	private boolean if_sending_reset = false;
	/**
	 * Pending start or pause command, held until confirm_sending_start_pause returns it to
	 * if_send_complete.
	 */
	private int if_sending_start_pause = if_send_complete;
	
	public synchronized int get_if_sending_start_pause(){
		return if_sending_start_pause;
	}
	
	public synchronized void confirm_sending_start_pause(){
		if_sending_start_pause = if_send_complete;
	}
	public synchronized boolean get_if_sending_reset(){
		return if_sending_reset;
	}
	
	// we got a reset from scale
	public synchronized void confirm_receive_reset(){
		if_sending_reset = false;
	}
	
	/**
	 * The two remote stopped-from states have no local counterpart, so disconnecting leaves them
	 * unchanged.
	 */
	public synchronized void setConnectionState(boolean ifConnected){
		
		if (ifConnected) {
			mConnectionState = mConnectionStateConnected;
			
			switch (mTimerState){
			case mTimerStateLocalStopped:
				mTimerState = mTimerStateRemoteStopped;
				break;
			case mTimerStateLocalStarted:
				mTimerState = mTimerStateRemoteStarted;
				break;
			case mTimerStateLocalPaused:
				mTimerState = mTimerStateRemotePaused;
				break;
			}

		}else{
			mConnectionState = mConnectionStateDisconnected;
			
			switch (mTimerState){
			case mTimerStateRemoteStopped:
				mTimerState = mTimerStateLocalStopped;
				break;
			case mTimerStateRemoteStarted:
				mTimerState = mTimerStateLocalStarted;
				break;
			case mTimerStateRemotePaused:
				mTimerState = mTimerStateLocalPaused;
				break;
			}
			
		}
	}

	public void setStartedState() {
		if (mConnectionState == mConnectionStateConnected){
			mTimerState = mTimerStateRemoteStarted;
		}else if (mConnectionState == mConnectionStateDisconnected){
			mTimerState = mTimerStateLocalStarted;
		} 
	}
	
	/**
	 * Only the flag write holds the lock; the START command is posted outside it.
	 */
	public void sendSetStart() {
		// start sending
		synchronized (this) {
			if_sending_start_pause = if_sending_start;
		}
		EventBus.getDefault().post(
				new ScaleCommandEvent(command_id.SEND_TIMER_COMMAND.ordinal(),
						set_timer.START.ordinal()));
	}
	
	public void sendSetPause() {
		synchronized (this) {
			if_sending_start_pause = if_sending_pause;
		}
		EventBus.getDefault().post(
				new ScaleCommandEvent(command_id.SEND_TIMER_COMMAND.ordinal(),
						set_timer.PAUSE.ordinal()));
	}


	public void setPausedState() {
		if (mConnectionState == mConnectionStateConnected){
			mTimerState = mTimerStateRemotePaused;
		}else if (mConnectionState == mConnectionStateDisconnected){
			mTimerState = mTimerStateLocalPaused;
		}
	}


	/**
	 * When connected, this raises the reset flag, records which remote state the reset came from
	 * and posts STOP. When disconnected it only moves to local stopped.
	 */
	public void setResetState() {
		if (mConnectionState == mConnectionStateConnected){
			// we are trying to reset
			if_sending_reset = true;
			
			if (mTimerState == mTimerStateRemoteStarted){
				mTimerState = mTimerStateRemoteStoppedFromStarted;
			}else if (mTimerState == mTimerStateRemotePaused){
				// A reset from the remote paused state records the "stopped from pauses" state.
				mTimerState = mTimerStateRemoteStoppedFromPauses;
			}else{
				mTimerState = mTimerStateRemoteStopped;
			}

			EventBus.getDefault().post(
					new ScaleCommandEvent(
							command_id.SEND_TIMER_COMMAND.ordinal(),
							set_timer.STOP.ordinal()));
			
			
		}else if (mConnectionState == mConnectionStateDisconnected){
			
			mTimerState = mTimerStateLocalStopped;
		}

		
	}

	public int getTimerState() {
		return mTimerState;
	}


}
