/*
 * Shows the scale's live weight, a brew timer with start and reset buttons, a tare button, a
 * low-battery panel and connection panels, all driven by events from the scale layer. Events
 * arrive through greenrobot EventBus onEvent methods while the fragment is resumed, and as weight
 * messages posted to scaleMainHandler. Timer button presses and incoming timer events both move a
 * shared TimerStateMachine and redraw the start button. A java.util.Timer runs AutoGetTimerTask
 * every 500 ms between resume and pause. Steady weights can be read aloud through TextToSpeech.
 */
package com.priveza.coffeescale.remotescale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.priveza.communications.AutoGetTimerTask;
import co.priveza.communications.CommLogger;
import co.priveza.communications.events.ScaleDataEvent;
import co.priveza.communications.protocol.ver20.ScaleProtocol;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;
import co.priveza.communications.scaleevent.UpdateTimerEvent;
import co.priveza.communications.scaleevent.UpdateTimerStartPauseEvent;
import co.priveza.communications.scaleevent.UpdateTimerValueEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolConnectScaleFragment;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.DismissConnectingEvent;
import com.priveza.coffeescale.events.DismissRetryEvent;
import com.priveza.coffeescale.events.ShowAutoConnectEvent;
import com.priveza.coffeescale.events.UpdateBattery;
import com.priveza.coffeescale.events.UpdateTimerTextEvent;
import com.priveza.coffeescale.events.autoDisconnectEvent;
import com.priveza.coffeescale.main.ConnectionFailedRetryFragment;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;

public class ScaleMainFragment extends Fragment{

    private static final String TAG = ScaleMainFragment.class.getSimpleName();

    /**
     * The default bus is registered in onResume and unregistered in onPause, so every onEvent
     * handler here only runs while the fragment is resumed.
     */
    EventBus bus = EventBus.getDefault();
    private TextView timerText;
    private ImageView startButton;
    private Button resetButton;
    private Button tareButton;
    private TextToSpeech textToSpeech;
    private TextView weightText;
    private TextView unitTextView;
    private RelativeLayout disconnect_parent;
    private TextView batteryTextView;
    private RelativeLayout rl_battery;

    /**
     * Each reset click pushes one entry, and a runnable on lock_handler pops one entry 100 ms
     * later, so the stack is non-empty for about 100 ms after each click; fast repeated clicks
     * stack several entries, each removed by its own runnable.
     */
    private Stack<Boolean> lock_reset_stack = new Stack<Boolean>();
    public boolean show_connecting = false;
    /**
     * Set true by a connected ScaleConnectionEvent or by any non-null weight message, and false on
     * disconnect; it gates the tare command and decides whether UpdateTimerTextEvent may write the
     * timer text.
     */
    private boolean if_connected = false;

    /**
     * The tags let the show and dismiss methods find an already added connecting or retry fragment
     * in the activity's fragment manager, so it is shown or hidden again rather than added twice.
     */
    private final String RETRY_TAG = "RETRY";
    private final String CONNECTING_TAG = "CONNECTING";

    private Handler mainActivityHandler;

    PageIndicator mIndicator;
    Timer timer;
    /**
     * Created lazily in checkTTS; holds the current run of close weight readings that are averaged
     * before speaking.
     */
    private List<Float> weightArray;

    protected BrewingToolConnectScaleFragment connectingFragment;
    protected ConnectionFailedRetryFragment retryFragment;

    /**
     * The handler is stored on the new instance before it is returned, so it is set before the
     * fragment is attached.
     */
    public static Fragment makeFragment(Handler mainHandler) {
        ScaleMainFragment fragment = new ScaleMainFragment();
        fragment.setHandler(mainHandler);
        return fragment;
    }

    RemoteScaleFragmentAdapter mAdapter;
    ViewPager mPager;

    /*
     * Define the layout and activity when the fragment occurs
     * */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        // the first level parent view
        View rootView = inflater.inflate( R.layout.fragment_scale_main_pager, container, false );

        // set the views
        initViews(rootView);

        // The child fragment manager nests the pager pages inside this fragment.
        mAdapter = new RemoteScaleFragmentAdapter( getChildFragmentManager());

        mPager = (ViewPager)rootView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Created here, before onResume registers the bus, so event handlers and click listeners
        // can use it without a null check.
        mTimerStateMachine = new TimerStateMachine();

        // The init listener does nothing; checkTTS uses this engine, and onDestroy stops and shuts
        // it down.
        textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The polling timer starts on every resume and is stopped on pause and in onDestroy.
        start_auto_get_timer();

        // The bus is registered after the polling timer starts, so handlers are live for any
        // replies the polling triggers.
        bus.register(this);

        SettingPreference sett = new SettingPreference(getActivity().getApplicationContext());

        // BluetoothManager.getAdapter returns null on devices without Bluetooth, which the
        // condition below checks before calling isEnabled.
        BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) (getActivity().getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();

        // Auto connect is requested on each resume, but only when the setting is on and Bluetooth
        // is present and enabled; the command travels as the ordinal of AUTO_CONNECT.
        if(sett.getAutoConnect() && mBluetoothAdapter != null &&  mBluetoothAdapter.isEnabled()){

            EventBus.getDefault().post(new ScaleConnectionCommandEvent(ScaleConnectionCommandEventType.connection_command.AUTO_CONNECT.ordinal()));

        }
    }

    @Override
    public void onPause() {
        /* unregister the bus */

        try{bus.unregister(this);}catch(Exception e){}

        stop_auto_get_timer();

        super.onPause();
    }

    /**
     * The stop drawable marks the timer as running; the change is posted to the UI thread because
     * events can arrive on other threads, and any exception, such as a null activity after detach,
     * is swallowed.
     */
    private void setStartDrawStop(){
        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(startButton != null){
                        startButton.setBackgroundResource(R.drawable.p1_stop_default);
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * The start drawable marks the timer as paused or stopped; same threading and exception
     * handling as setStartDrawStop.
     */
    private void setStartDrawStart(){
        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(startButton != null){
                        startButton.setBackgroundResource(R.drawable.brewprint_button_start);
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * The timer is stopped here as well; stop_auto_get_timer nulls the timer, so calling it after
     * onPause already did is harmless.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(textToSpeech !=null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        stop_auto_get_timer();
    }

    /**
     * Formats whole seconds as minutes and seconds, for example 125 gives 2 and 5, shown as
     * "02:05"; minutes are not capped, so 6000 gives "100:00".
     */
    private void updateTimerText(int currentSeconds){
        int mins = currentSeconds / 60;
        int secs = currentSeconds % 60;

        String timerString = String.format("%02d",mins)+":"+String.format("%02d",secs);

        try{
            dispTimerText(timerString);
        }catch(Exception e){

        }
    }

    /* implement when we receive remote buttons pressed
    * and we post to update the UI button */
    public void onEvent(ScaleDataEvent event) {
        // Only key events are handled. Timer start posts a running state, while
        // stop or pause both post a paused state.
        int notifyType = event.get_data_type();
        if (notifyType == ScaleDataEvent.DATA_TYPE_KEY){
            int keyCommand = event.getKeyVal();
            if(keyCommand == ScaleProtocol.ESCALE_KEY_EVENT.e_keyevent_timestart.ordinal()){
                // Start and pause key presses are turned into UpdateTimerStartPauseEvent and
                // posted back to the bus, so the icon and state change happen in the handler for
                // that event.
                EventBus.getDefault().post(new UpdateTimerStartPauseEvent(false));
            }else if(keyCommand == ScaleProtocol.ESCALE_KEY_EVENT.e_keyevent_timestop.ordinal() ||
                    keyCommand == ScaleProtocol.ESCALE_KEY_EVENT.e_keyevent_timepause.ordinal()){
                EventBus.getDefault().post(new UpdateTimerStartPauseEvent(true));
            }
        }

    }
    /**
     * Unlike UpdateTimerEvent, the value is stored and shown as it arrives, with no offset or
     * division by ten.
     */
    public void onEvent(UpdateTimerValueEvent event){
        int sec = event.sec;
        CommLogger.logv(TAG, "UpdateTimerValueEven="+String.valueOf(event.sec));
        mTimerStateMachine.setCurrentSec(sec);
        updateTimerText(sec);

    }
    /**
     * A pause flag moves the state machine to paused and shows the start icon; otherwise it moves
     * to started and shows the stop icon.
     */
    public void onEvent(UpdateTimerStartPauseEvent event){
        if(event.if_pause){
            mTimerStateMachine.setStatePause();
            setStartDrawStart();
        }else{
            mTimerStateMachine.setStateStart();
            setStartDrawStop();
        }
    }
    /*
    * Update the timer when received a update timer event
    * */
    public static final int get_timer_interval = 500;
    /**
     * The raw count is stored in the state machine first, then converted for display: while
     * running, 3 is added before integer division by 10, so raw 127 running gives 13 while raw 127
     * paused gives 12. The current state then decides whether the scale's paused flag is followed,
     * confirmed, or answered with another command. Polling is driven by AutoGetTimerTask every
     * get_timer_interval ms.
     */
    public void onEvent(UpdateTimerEvent event) {
        boolean if_paused = event.if_paused;
        int currentSeconds = event.currSeconds;
        mTimerStateMachine.setCurrentSec(currentSeconds);

        if(!if_paused){
            currentSeconds = currentSeconds + 3;
        }
        currentSeconds = currentSeconds/10;

        ApplicationUtils.logcat(TAG, "timer update, mtimer state="+String.valueOf(mTimerStateMachine.getTimerState()));

        switch (mTimerStateMachine.getTimerState()){
            // The time keeps updating; when the scale reports paused the state becomes stopped
            // with the start icon, otherwise only the stop icon is redrawn and the state is kept.
            case TimerStateMachine.mTimerStateRemoteStartToStopped:
                updateTimerText(currentSeconds);
                mTimerStateMachine.setCurrTime(currentSeconds);

                if(if_paused){
                    mTimerStateMachine.setStateStop();
                    setStartDrawStart();
                }else{
                    setStartDrawStop();
                }
                break;
            // While waiting for this transition nothing is shown or changed.
            case TimerStateMachine.mTimerStateRemoteStartToStopping:
                break;
            case TimerStateMachine.mTimerStateRemoteStarting:
                // The scale still reports paused, so the start command is sent again on each
                // update until a running update confirms it.
                if(if_paused){
                    mTimerStateMachine.sendSetStart();
                }else{
                    mTimerStateMachine.confirmRemoteStarted();
                }
                break;
            case TimerStateMachine.mTimerStateRemotePaused:
                // The scale decides: a running update moves to started, a paused one stays paused,
                // and the text updates either way.
                if(!if_paused){
                    updateTimerText(currentSeconds);
                    mTimerStateMachine.setCurrTime(currentSeconds);
                    mTimerStateMachine.setStateStart();
                    setStartDrawStop();
                }else{
                    updateTimerText(currentSeconds);
                    mTimerStateMachine.setStatePause();
                    mTimerStateMachine.setCurrTime(currentSeconds);
                    setStartDrawStart();
                }
                break;
            case TimerStateMachine.mTimerStateRemotePausing:
                // Mirror of starting: the pause command is resent while the scale still runs, and
                // a paused update confirms it.
                if(!if_paused){
                    mTimerStateMachine.sendSetPause();
                }else{
                    mTimerStateMachine.confirmRemotePaused();
                }

                break;
            case TimerStateMachine.mTimerStateRemotePauseToStopped:
                updateTimerText(currentSeconds);
                mTimerStateMachine.setCurrTime(currentSeconds);

                // A paused scale only redraws the start icon, while a running scale moves the
                // state to started.
                if(if_paused){
                    setStartDrawStart();
                }else{
                    mTimerStateMachine.setStateStart();
                    setStartDrawStop();
                }
                break;
            case TimerStateMachine.mTimerStateRemotePauseToStopping:
                // Stopping is confirmed only once the converted value reaches 0, for example raw 4
                // while paused gives 0; raw 12 while paused gives 1, so the stopping state is set
                // again and the next update is checked.
                if(currentSeconds == 0){
                    mTimerStateMachine.confirmRemoteStopped();
                }else{
                    mTimerStateMachine.setStateStopping();
                }

                break;
            case TimerStateMachine.mTimerStateRemoteRestarting:
                // This test uses the raw event value, not the converted one: any non-zero raw
                // count while running counts as restarted; otherwise start is sent and the state
                // moves to starting.
                if(event.currSeconds != 0 && !if_paused){
                    mTimerStateMachine.setStateStart();
                }else{
                    mTimerStateMachine.sendSetStart();
                    mTimerStateMachine.setStateStarting();
                }
                break;
            case TimerStateMachine.mTimerStateRemoteStarted:
            // Remote started and every state not listed above, local states included, simply
            // follow the scale's paused flag.
            default:
                if(if_paused){
                    updateTimerText(currentSeconds);
                    mTimerStateMachine.setCurrTime(currentSeconds);
                    mTimerStateMachine.setStatePause();
                    setStartDrawStart();
                }else{
                    updateTimerText(currentSeconds);
                    mTimerStateMachine.setCurrTime(currentSeconds);
                    mTimerStateMachine.setStateStart();
                    setStartDrawStop();
                }
                break;
        }
    }

    public void onEvent(autoDisconnectEvent e){
        try{
            // The flag and the state machine change only on the transition from connected, so
            // repeated events do not repeat them.
            if(if_connected){
                if_connected = false;
                Log.i(TAG, "Disconnected");
                mTimerStateMachine.setConnectionState(if_connected);
            }
            // The visibility check runs on the calling thread while the change is posted to the UI
            // thread; any exception, for example before the views exist, is swallowed.
            if(disconnect_parent.getVisibility()==View.INVISIBLE){

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disconnect_parent.setVisibility(View.VISIBLE);
                    }
                });

            }
        }catch(Exception er){

        }
    }

    public void onEvent(UpdateBattery event){

        try {

            // A battery level (in percent) at or below 20 shows the panel, and a higher level
            // hides it again. The ".0" to "%" replacement changes the raw string, for example
            // "15.0" becomes "15%".
            if(event.batteryPower!=null && Float.parseFloat(event.batteryPower)<=20){
                // Only the ".0" substring is replaced, so a value like "15.5" is shown as it is,
                // with no percent sign.
                String out = event.batteryPower.replace(".0", "%");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rl_battery.setVisibility(View.VISIBLE);
                        batteryTextView.setText(out);

                    }
                });
            }else if(event.batteryPower!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl_battery.setVisibility(View.INVISIBLE);
                    }
                });
            }


        }catch (Exception e){
            e.printStackTrace();

        }

    }

    public void setHandler(Handler mainHandler){
        this.mainActivityHandler = mainHandler;
    }

    /*
    * init all the views
    *
    * */
    public void initViews(View rootView){
        // *******scale screen
        AccountPreference accountPreference = new AccountPreference(getActivity());

        // The background image is looked up per user id; when none is found only a log line is
        // written and the layout's own background stays.
        Bitmap bmImg = PictureHelper.getBackgroundImage(getActivity(), accountPreference.getUserId());
        if (bmImg == null){
            Log.e(TAG, "bitmap is null");
        }else {
            ImageView bgImage = (ImageView) rootView.findViewById(R.id.bg_imageview);
            if (bgImage != null){
                bgImage.setImageBitmap(bmImg);
            }
        }

        disconnect_parent=(RelativeLayout) rootView.findViewById(R.id.p1_connect_scale_container_parent);

        // This view shows the unit label, set to "g" or "oz" in scaleMainHandler.
        unitTextView = (TextView) rootView.findViewById(R.id.failed);

        timerText = (TextView) rootView.findViewById(R.id.p1_timer_text);

        startButton = (ImageView)rootView.findViewById(R.id.p1_button_start);

        resetButton = (Button) rootView.findViewById(R.id.p1_button_reset);

        String CurrLoc = ApplicationUtils.getDeviceLocale();

        // The check is a substring test on the locale string, and on phones but not tablets it
        // shrinks the reset text to size 10.
        if(CurrLoc.contains("ja") && !ApplicationUtils.isTablet(getActivity())){
            resetButton.setTextSize(10);
        }

        // In local states the press toggles the timer directly; in remote states it draws the new
        // icon first, moves to an in-between starting or pausing state and sends the command, and
        // onEvent(UpdateTimerEvent) later settles the state from the scale's reply.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ApplicationUtils.logcat(TAG, "mTimerStateMachine="+String.valueOf(mTimerStateMachine.getTimerState()));
                switch (mTimerStateMachine.getTimerState()){
                    case TimerStateMachine.mTimerStateLocalStopped:
                        mTimerStateMachine.setStateStart();
                        setStartDrawStop();
                        break;
                    case TimerStateMachine.mTimerStateLocalStarted:
                        mTimerStateMachine.setStatePause();
                        setStartDrawStart();
                        break;
                    case TimerStateMachine.mTimerStateLocalPaused:
                        mTimerStateMachine.setStateStart();
                        setStartDrawStop();
                        break;
                    // A press while a stop or pause is still pending switches to starting and
                    // sends start.
                    case TimerStateMachine.mTimerStateRemoteStartToStopping:
                    case TimerStateMachine.mTimerStateRemotePausing:
                    case TimerStateMachine.mTimerStateRemotePauseToStopping:
                        setStartDrawStop();
                        mTimerStateMachine.setStateStarting();
                        mTimerStateMachine.sendSetStart();
                        break;
                    // A running or starting remote timer moves to pausing and sends pause.
                    case TimerStateMachine.mTimerStateRemoteStarted:
                    case TimerStateMachine.mTimerStateRemoteStarting:
                        setStartDrawStart();
                        mTimerStateMachine.setStatePausing();
                        mTimerStateMachine.sendSetPause();
                        break;
                    case TimerStateMachine.mTimerStateRemotePaused:
                        setStartDrawStop();
                        mTimerStateMachine.setStateStarting();
                        mTimerStateMachine.sendSetStart();
                        break;
                    case TimerStateMachine.mTimerStateRemotePauseToStopped:
                    // After a stop or when the connection comes back, a press starts the remote
                    // timer again.
                    case TimerStateMachine.mTimerStateRemoteOfflineToOnline:
                        setStartDrawStop();
                        mTimerStateMachine.setStateStarting();
                        mTimerStateMachine.sendSetStart();
                        break;
                    // Other states, such as remote start-to-stopped or restarting, ignore the
                    // press.
                    default:
                        break;
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.logcat(TAG, "mTimerStateMachine="+String.valueOf(mTimerStateMachine.getTimerState()));
                lock_reset_stack.push(true);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if(!lock_reset_stack.isEmpty())
                            lock_reset_stack.pop();
                    }
                };
                lock_handler.postDelayed(r, 100);
                // The text shows 00:00 at once, before any reply from the scale. A locally running
                // timer stays started with the stop icon, a locally paused one becomes stopped, a
                // remote started or starting timer moves to restarting, and a remote paused or
                // pausing one moves to stopping; the remote cases are settled by
                // onEvent(UpdateTimerEvent).
                switch (mTimerStateMachine.getTimerState()){
                    case TimerStateMachine.mTimerStateLocalStarted:
                        dispTimerText("00:00");
                        mTimerStateMachine.setStateStart();
                        setStartDrawStop();
                        break;
                    case TimerStateMachine.mTimerStateLocalPaused:
                        dispTimerText("00:00");
                        mTimerStateMachine.setStateStop();
                        break;
                    case TimerStateMachine.mTimerStateRemoteStarted:
                    case TimerStateMachine.mTimerStateRemoteStarting:
                        dispTimerText("00:00");
                        mTimerStateMachine.setStateRestarting();
                        break;
                    case TimerStateMachine.mTimerStateRemotePaused:
                    case TimerStateMachine.mTimerStateRemotePausing:
                        dispTimerText("00:00");
                        mTimerStateMachine.setStateStopping();
                        break;
                    default:
                        break;
                }
            }
        });

        weightText = (TextView) rootView.findViewById(R.id.p1_weight_text);

        tareButton =  (Button) rootView.findViewById(R.id.p1_button_tare);

        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tare goes to the scale only while connected; otherwise a no-connection toast is
                // shown.
                if (if_connected) {
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                }else{
                    toaster(getResources().getString(R.string.no_connection));
                }
            }
        });

        rl_battery=(RelativeLayout)rootView.findViewById(R.id.p1_battery_panel);
        // The battery panel starts hidden and only onEvent(UpdateBattery) shows it.
        rl_battery.setVisibility(View.INVISIBLE);

        batteryTextView=(TextView) rootView.findViewById(R.id.p1_battery);
    }

    public void toaster(String msg){
        Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the drawable vertically, crops the top 20% of the flipped image, which is the
     * original's bottom 20%, and flips it back, so the view gets the bottom fifth upright; a 500
     * pixel tall drawable gives a 100 pixel tall bitmap.
     */
    public void testScaleImageView(ImageView tv){
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.pot_v60_coffee);
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap map =Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        Bitmap newS=Bitmap.createBitmap(map, 0, 0, source.getWidth(), (int)((source.getHeight())*0.2), null, true);
        newS=Bitmap.createBitmap(newS, 0, 0, source.getWidth(), newS.getHeight(), matrix, true);
        tv.setImageBitmap(newS);
    }

    /**
     * Message codes for scaleMainHandler; handleMessage acts only on NEW_WEIGHT.
     */
    public static final int NEW_WEIGHT = 0;
    public static final int NEW_BATT = 1;
    /**
     * The text is set on the UI thread; String.valueOf on a String returns that string's text
     * unchanged.
     */
    public synchronized void dispWeight(final String weight){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weightText.setText(String.valueOf(weight));
                }
            });

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public void onEvent(UpdateTimerTextEvent event){
        // While connected the scale's own timer events drive the text, so this event only writes
        // it when disconnected.
        if(!if_connected){

            dispTimerText(event.time);
        }
    }

    /**
     * The UI update is posted to the UI thread and skipped when the view is not set; exceptions
     * such as a null activity are swallowed.
     */
    private void dispTimerText(final String timeVal){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(timerText!=null){
                        timerText.setText(timeVal);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /*
    * use the event as the connection event
    * */
    public void onEvent(ScaleConnectionEvent event) {

        ApplicationUtils.logcat(TAG, "conneciton state="+event.isConnected());
        // On disconnect the connecting panel is hidden and the retry panel shown; on connect both
        // are hidden, and scales reporting protocol version 2 are asked for their sound on/off
        // setting.
        if(!event.isConnected()){
            if_connected = false;
            // The null checks cover events that arrive before onCreateView has built the state
            // machine.
            if(mTimerStateMachine!=null){
                mTimerStateMachine.setConnectionState(false);
            }
            dismissConnectingFragment();
            showRetryFragment();
        }else {
            dismissRetryFragment();
            dismissConnectingFragment();
            if_connected = true;
            if (event.getProtocolVersion() == 2){
                bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.GET_SOUND_ONOFF.ordinal()));
            }
            if(mTimerStateMachine!=null){
                mTimerStateMachine.setConnectionState(true);
            }
        }
    }

    /**
     * Exposes the handler that weight messages are posted to.
     */
    public Handler getScaleMainHandler() {
        return scaleMainHandler;
    }


    /**
     * Created when the fragment object is built, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler scaleMainHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what == NEW_WEIGHT){
                try{

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Commas are replaced with dots, for example "12,5" becomes "12.5", so
                            // Float.parseFloat and Float.valueOf below can read the value.
                            String weight = msg.getData().getString("WEIGHT").replace(",", ".");
                            dispWeight(weight);

                            if(weight!=null){
                                // Any weight reading also counts as proof of connection, keeping
                                // the flag and state machine connected.
                                if_connected = true;
                                if(mTimerStateMachine!=null){
                                    mTimerStateMachine.setConnectionState(if_connected);

                                }

                                int unit = msg.getData().getInt("co.priveza.scale.service.UNIT");
                                boolean isCinco = msg.getData().getBoolean("isCinco");
                                // Speech is checked before the unit label is set and the weight
                                // change event is posted.
                                checkTTS(Float.parseFloat(weight), unit);

                                // Unit 0 shows "g" and posts the weight plus 0.01 with false; any
                                // other unit shows "oz" and posts it with true; the isCinco flag
                                // is passed on as received.
                                if(unit==0){
                                    unitTextView.setText("g");
                                    EventBus.getDefault().post(new WeightChangeEvent( Float.valueOf(weight)+0.01f, false, isCinco));

                                }else{
                                    unitTextView.setText("oz");
                                    EventBus.getDefault().post(new WeightChangeEvent( Float.valueOf(weight)+0.01f, true, isCinco));
                                }
                                weightText.setText(weight);

                            }
                        }
                    });


                }catch (Exception e){

                }
            }
        // Every message, whatever its code, is also passed to the base handler.
        super.handleMessage(msg);
        }
    };

    /**
     * Remembers the last spoken text so the same averaged value is not spoken twice; it is cleared
     * when the weight jumps.
     */
    private String lastSpeechText = null;

    /**
     * Does nothing when voice is off, while speech is still playing, or for readings of 0.01 or
     * less, which leave the buffer as it is. A reading more than 0.05 away from the previous one
     * clears the buffer and starts a new run with it.
     */
    private void checkTTS(float number, int unit) {

        SettingPreference setting = new SettingPreference(getActivity());

        if (!setting.getVoice()) {
            return;
        }

        if (textToSpeech.isSpeaking()) {
            return;
        }

        if (number > 0.01) {

            if (weightArray == null) {
                weightArray = new ArrayList<Float>();
            }

            String num;

            if (weightArray.size() == 0) {
                weightArray.add(number);
            } else {
                if (Math.abs(weightArray.get(weightArray.size() - 1) - number) > 0.05f) {
                    lastSpeechText = null;
                    weightArray.clear();
                }
                weightArray.add(number);

                // The ninth reading of a steady run triggers speech: the average is formatted with
                // one decimal for grams or three for other units, in the default locale, and the
                // buffer empties. For example nine readings of 18.0 speak "18.0", and a following
                // steady run of 18.0 stays silent.
                if (weightArray.size() > 8) {
                    float total = 0;
                    for (float f : weightArray) {
                        total += f;
                    }
                    total = total / weightArray.size();

                    // unit 0 is grams
                    if (unit == 0){
                        num = String.format("%.1f", total);
                    }
                    else{
                        num = String.format("%.3f", total);
                    }

                    weightArray.clear();

                    if(num.equalsIgnoreCase(lastSpeechText)){
                        return;
                    }

                    lastSpeechText = num;

                    // QUEUE_FLUSH drops anything still queued so only the newest average is
                    // spoken.
                    textToSpeech.speak(lastSpeechText, TextToSpeech.QUEUE_FLUSH, null);

                }
            }
        }
    }

    Handler mHandler = new Handler();

    TimerStateMachine mTimerStateMachine;

    /**
     * Runs the delayed pops of lock_reset_stack.
     */
    Handler lock_handler = new Handler();

    Chronometer mChronometer;

    public static final int timer_state_default = 0;
    public static final int timer_state_started = 1;
    public static final int timer_state_paused = 2;

    /*
    * implement the fragments
    *
    * */
    public void onEvent(ConnectionFailedEvent event) {
        // A failed connection swaps the connecting panel for the retry panel.
        dismissConnectingFragment();
        showRetryFragment();
    }
    /**
     * An auto-connect notice hides the retry panel and shows the connecting panel.
     */
    public void onEvent(ShowAutoConnectEvent event) {
        dismissRetryFragment();
        showConnectingFragment();
    }
    public void onEvent(DismissRetryEvent event) {
        dismissRetryFragment();
    }
    public void onEvent(DismissConnectingEvent event) {
        dismissConnectingFragment();
    }
    /*
     * show the failed dialog fragment to try to retry connect
     *
     * */
    private void showRetryFragment(){
        // Uses the activity's fragment manager, not the child one; an existing retry fragment
        // still found under its tag is shown again with the slide-down animation, otherwise a new
        // one is added to the connect container, and a new instance is never already added.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slidedown, 0);

        if(retryFragment != null && fm.findFragmentByTag(RETRY_TAG)!=null){
            ft.show(retryFragment);
        }else{
            retryFragment = new ConnectionFailedRetryFragment();

            if(!retryFragment.isAdded()){
                ft.add(R.id.p1_connect_scale_container,retryFragment,RETRY_TAG);
            }
        }

        ft.commit();
    }

    /************************************************************************************************
     *
     * Method name : connection fragment transaction
     * Description : Show BrewingToolConnectScaleFragment class
     ************************************************************************************************/
    private void showConnectingFragment(){
        // Same reuse-or-add logic as showRetryFragment, without the animation.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(connectingFragment != null && fm.findFragmentByTag(CONNECTING_TAG)!=null){
            ft.show(connectingFragment);
        }else{
            connectingFragment = new BrewingToolConnectScaleFragment();
            if(!connectingFragment.isAdded()){
                ft.add(R.id.p1_connect_scale_container,connectingFragment,CONNECTING_TAG);
            }
        }

        ft.commit();
    }

    private void dismissRetryFragment(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Hides rather than removes, so showRetryFragment can find the fragment by tag and show it
        // again.
        if(retryFragment != null && fm.findFragmentByTag(RETRY_TAG)!=null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(retryFragment);
            ft.commit();
        }

    }

    private void dismissConnectingFragment(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Hides rather than removes, so showConnectingFragment can reuse the same fragment.
        if(connectingFragment != null && fm.findFragmentByTag(CONNECTING_TAG)!=null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(connectingFragment);
            ft.commit();
        }

    }

    private void start_auto_get_timer(){
        // A new Timer is made on each resume; the task first runs after 10 ms and then with a
        // fixed delay of get_timer_interval ms, on the timer's own background thread.
        timer = new Timer();
        timer.schedule(new AutoGetTimerTask(), 10, get_timer_interval);
    }

    /**
     * Cancels and nulls the timer so repeated calls do nothing; errors are logged, not thrown.
     */
    private void stop_auto_get_timer(){

        try{
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }catch(Exception e){

            ApplicationUtils.logError(TAG, e.getMessage());

        }
    }

}
