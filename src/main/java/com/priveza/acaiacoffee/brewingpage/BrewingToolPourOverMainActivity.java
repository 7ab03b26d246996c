/*
 * Runs a timed pour-over brew. The recipe comes from the launching intent or from saved state. A
 * three-second ready countdown runs first, then the screen steps through the timer steps stored in
 * the local Methods table for the recipe's type while plotting live scale weight. Weight arrives
 * as broadcasts that update currWeight (in the scale's unit) and currWeightGraph (grams). A 100 ms
 * GraphTickTask reads currWeightGraph to extend the plot series and append samples to the brew
 * file. mBrewingState, driven by the start button, gates both the countdown ticks and the graph
 * ticks. done() closes the file, stops timers and plots, and opens the share screen with the
 * recipe plus the measured time and water weight.
 */
package com.priveza.acaiacoffee.brewingpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.acaiacoffee.dialogs.AlertDialogHelper;
import com.priveza.acaiacoffee.dialogs.OnConfirmSelected;
import com.priveza.acaiacoffee.misc.BrewprintUpperBoundSettings;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.BrewingToolObject;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivity;
import com.priveza.coffeescale.brewingtool.OldIndexFormat;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.Constants;
import com.androidplot.Plot;
import com.androidplot.util.PlotStatistics;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BrewingToolPourOverMainActivity extends Activity {
    private static final String TAG = BrewingToolPourOverMainActivity.class
            .getSimpleName();



    EventBus bus = EventBus.getDefault();

    TextView weightText;
    private TextView mBWUnit;
    private TextView mBeanName;

    private TextView mCoffeeWaterText;
    private TextView mRatio;
    private TextView weightUnit;
    private TextView maintimer;
    private TextView mainweight;
    private ImageView icon_type;
    private TextView targetWeight;
    GraphTickTask graphTickTask;

    Timer clockTickTimer;
    /**
     * Full scale of the smoothed flow values. GraphTickTask maps 0..max_v onto
     * 0..weight_graph_y_limit, so with a limit of 330 a value of 75 is drawn at 165.
     */
    final double max_v = 150;
    boolean autodraw = false;


    BrewingToolFileHelper fileHelper ;
    String fileName;

    private int soundCountDownId;
    private int soundTimerChangeId;
    private int soundTargetId;
    public SoundPool sp, spTarget;
    private String target;
    /**
     * brew_start_time holds the wall-clock start of the current running stretch and is 0 while
     * paused. brew_time_swap holds the milliseconds of earlier stretches, and wrap_bundle adds the
     * two.
     */
    private long brew_start_time = 0, brew_time_swap = 0; /* for calculate total time */
    private MyCountDownTimer countDownTimer;
    private BrewingToolObject brewingToolObject;
    private TextView mBrewingStateText;
    /**
     * The first start press moves INIT to RUNNING; later presses toggle between RUNNING and
     * PAUSED. Countdown ticks and graph ticks do nothing unless the state is RUNNING.
     */
    private int mBrewingState = BREW_STATE_INIT;
    public static final int BREW_STATE_INIT = 0,
                            BREW_STATE_RUNNING = 1,
                            BREW_STATE_PAUSED = 2,
                            BREW_STATE_FINISHED = 3;
    private Button startButton;
    private Button tareButton;

    //Android Plot
    private XYPlot privezaBrewprintPlot = null;
    private XYPlot privezaBrewprintPlotAxis = null;
    private SimpleXYSeries privezaAxisDummySeries = null;
    private SimpleXYSeries privezaTitleSeries = null;
    private SimpleXYSeries privezaWeightHistorySeries = null;
    /**
     * Caps the weight, title and flow series at 300 points. At one point per 100 ms graph tick
     * that is 30 s of history, and it is also the main plot's fixed domain width.
     */
    private static final int HISTORY_SIZE = 300;
    /**
     * currWeight keeps the scale value in whatever unit the scale reports and is used for the
     * target hint and the saved result. currWeightGraph is converted to grams when the scale unit
     * is not GRAM, and it feeds the plot and the brew file.
     */
    private double currWeight = 0, currWeightGraph = 0;
    /**
     * Count of timer steps started so far. It is 0 during the ready countdown and k once the step
     * at zero-based index k-1 has begun. It becomes size+1 once the list is exhausted, which the
     * tare button reads as finish on the next press.
     */
    private int mTimerStep = 0;
    private List<TimerElement> timerElements;
    long currtotalCountDown = 0, currTimerCountDown = 0;
    private List<Methods> queryElements;
    private MethodsDao methodDAO;
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;
    /**
     * Top of the fixed range on both plots, in grams; set once in init_andoid_plot from the target
     * water weight.
     */
    private Float weight_graph_y_limit;

    MenuItem actionBarDone;

    //Android Plot
    private SimpleXYSeries weightAccSeries;
    private SimpleXYSeries timeLabelSeries;
    private Redrawer redrawer;


    /**
     * Rounded seconds last seen by onTick; reset to 0 only in timer_start_init.
     */
    private int countdownLeft;

    private static final String
        ACTION_DATA_AVAILABLE = "co.priveza.scale.service.ACTION_DATA_AVAAILABLE";



    /**
     * Set true when a data broadcast carries a message. Before the brew starts, the tare button
     * sends a tare command only while this is true.
     */
    private boolean isConnected;

    /**
     * Number of ready beeps already played by accumulateTimer. It stops at 3 and is never reset,
     * so the beeps play once per screen.
     */
    private int
            readyTime;
    private Handler readyTimeHandler = new Handler();


    /**
     * Writes the recipe under the same keys onCreate reads back, including the spelling
     * weight_uint, so a recreated screen rebuilds the same BrewingToolObject. actual_waterweight
     * is stored only when set, with a comma decimal separator turned into a dot.
     */
    private void saveBundle(Bundle outState, BrewingToolObject bundle) {
        outState.putString("type", bundle.type);
        outState.putString("bean_name", bundle.bean_name);
        outState.putString("brew_print", bundle.brew_print_file_name);
        outState.putString("grind", bundle.grind_val);
        outState.putInt("total_time", bundle.total_time);
        outState.putString("beanweight", bundle.bean_weight);
        outState.putString("waterweight", bundle.water_weight);
        outState.putInt("weight_uint", bundle.weight_unit);
        outState.putString("temp", bundle.temp);
        outState.putString("temp_unit", bundle.temp_unit);
        outState.putString("ratio", bundle.ratio);
        if (bundle.actual_water_weight != null) {
            outState.putString("actual_waterweight", bundle.actual_water_weight.replace(",", "."));
        }
        outState.putString("bean_uuid", bundle.bean_uuid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // brewingToolObject stays null when onCreate returned early for lack of data, so nothing
        // is saved in that case.
        if(brewingToolObject != null) {
            saveBundle(outState, brewingToolObject);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_pour_over_main);

        // A target extra is read here, but the recipe type replaces it below before anything uses
        // it.
        if (getIntent() != null)
            if (getIntent().getExtras() != null)
                if (getIntent().getExtras().containsKey("target"))
                    target = getIntent().getExtras().getString("target");

        // Intent extras take priority over saved state, so a screen recreated from the same intent
        // reads its recipe from the intent again. savedInstanceState is used only when the intent
        // has no extras.
        Bundle bundleForBrew = getIntent().getExtras() != null ? getIntent().getExtras() :  savedInstanceState;

        if(bundleForBrew == null) {
            Toast.makeText(this,"Some data is missing, please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        /*  Parse bundle */
        brewingToolObject = new BrewingToolObject(bundleForBrew.getString("type"),
                                bundleForBrew.getString("bean_name"),
                                bundleForBrew.getString("brew_print"),
                                bundleForBrew.getString("grind"),
                                bundleForBrew.getString("ratio"),
                                bundleForBrew.getInt("total_time"),
                                bundleForBrew.getString("beanweight"),
                                bundleForBrew.getString("waterweight"),
                                bundleForBrew.getInt("weight_uint"),
                                bundleForBrew.getString("temp"),
                                bundleForBrew.getString("temp_unit"),
                                bundleForBrew.getString("bean_uuid"));

        // From here on target is the recipe type. It selects the action bar title, the icon and
        // the Methods row that holds the timer steps.
        target = brewingToolObject.type;
        // The plots must be built before setupActionBar and init_views, and before onResume,
        // because this sets weight_graph_y_limit and redrawer, which onResume starts.
        init_andoid_plot();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupActionBar();
        bus.register(this);
        fileHelper = new BrewingToolFileHelper(this);
        // The brew file is named from the Unix time in seconds at creation. The name is stored in
        // the recipe, so the share screen receives it under brew_print.
        fileName = "brew_" + String.valueOf(System.currentTimeMillis() / 1000L);
        brewingToolObject.brew_print_file_name = fileName;


        // Opens the local timer database. The DAO from this session is queried for the recipe's
        // steps when the brew starts, and the helper is closed in onDestroy.
        helper = new DaoMaster.DevOpenHelper(this, "priveza_timer_db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();

        init_views();
    }

    /**
     * Finds the index of bundleType in the _brewing_tool_method array and uses the entry at the
     * same index of brewing_tool_method as the title, so the two arrays must stay in the same
     * order. With no match the title is left unchanged.
     */
    private void setBrewintTool(String bundleType) {
        int i = 0;
        for(i = 0; i < getResources().getStringArray(R.array.brewing_tool_method).length; i++){
            if(bundleType.equals(getResources().getStringArray(R.array._brewing_tool_method)[i])) {
                getActionBar().setTitle(getResources().getStringArray(R.array.brewing_tool_method)[i]);
                break;
            }
        }
    }

    /**
     * Builds the bundle handed to the share screen, using the same keys as saveBundle. Unlike
     * saveBundle it expects actual_water_weight to be set, which wrap_bundle does right before
     * calling it.
     */
    private Bundle passBundle(BrewingToolObject t) {
        Bundle b = new Bundle();
        b.putString("type", t.type);
        b.putString("bean_name", t.bean_name);
        b.putString("brew_print", t.brew_print_file_name);
        b.putString("grind", t.grind_val);
        b.putInt("total_time", t.total_time);
        b.putString("beanweight", t.bean_weight);
        b.putString("waterweight", t.water_weight);
        b.putInt("weight_uint", t.weight_unit);
        b.putString("temp", t.temp);
        b.putString("temp_unit", t.temp_unit);
        b.putString("ratio", t.ratio);
        b.putString("actual_waterweight", t.actual_water_weight.replace(",", "."));
        b.putString("bean_uuid", t.bean_uuid);
        return b;
    }


    /**
     * Only the step countdown is stopped on pause. GraphTickTask keeps being scheduled but returns
     * early because the state is no longer RUNNING, and the ready-beep handler is not touched.
     */
    private void pause_jobs() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /* Timer functions */
    private void init_timers() {

        // Loads the timer steps from the first Methods row whose method equals target; with no
        // such row timerElements is not assigned. This runs once, from the first start press.
        this.queryElements = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
        if(this.queryElements.size() != 0) {
            JsonHandler jh = new JsonHandler();
            this.timerElements = jh.getTimerList(this.queryElements.get(0).getTimer().toString(), this.queryElements.get(0).getMethod().toString());
        }
        // Starts the 3-second ready countdown. Its onFinish calls timer_start_next, which begins
        // step 0.
        timer_start_init(3);
        graphTickTask = new GraphTickTask();
        clockTickTimer = new Timer();
        // Graph ticks begin after 1 ms and repeat every 100 ms on the Timer's own thread, which
        // gives ten samples per second.
        clockTickTimer.schedule(graphTickTask, 1,100);
    }

    /**
     * Sums the step times of all steps, parsed as longs, e.g. steps of 30 and 45 give 75.
     */
    private long init_timerHash() {
        long t = 0;
        for(int i = 0; i != timerElements.size(); i++) {
            t += Long.valueOf(timerElements.get(i).time);
        }
        return t;
    }

    private boolean is_running() {
        return mBrewingState == BREW_STATE_RUNNING;
    }

    /**
     * Reveals the Done action once brewing starts, posting to the UI thread. actionBarDone must
     * already exist, which onCreateOptionsMenu sets up.
     */
    private void showDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionBarDone.setVisible(true);
            }
        });
    }

    private void init_views() {
        icon_type = (ImageView)findViewById(R.id.brewprint_type_icon);

        // Same parallel lookup as setBrewintTool: the matching index in _brewing_tool_method picks
        // the icon from BrewingToolBlackIconArry.
        int i = 0;
        for(i = 0; i < getResources().getStringArray(R.array.brewing_tool_method).length; i++){
            if(target.equals(getResources().getStringArray(R.array._brewing_tool_method)[i])) {
                icon_type.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[i]);
                break;
            }
        }

        mBWUnit = (TextView)findViewById(R.id.brewprint_pourover_unit);
        targetWeight = (TextView)findViewById(R.id.pour_over_target_text);
        weightUnit = (TextView)findViewById(R.id.mainWeight_unit);
        // The unit labels set here are only initial values. dispTitle overwrites them with the
        // unit of each scale reading.
        String displayTargetWeight = getResources().getString(R.string.string_target) + brewingToolObject.water_weight;

        // Any weight_unit other than Constants.GRAM is shown as ounces.
        if(brewingToolObject.weight_unit == Constants.GRAM) {
            displayTargetWeight += "g";
        }
        else {
            displayTargetWeight += "oz";
            weightUnit.setText("oz");
            mBWUnit.setText(ApplicationUtils.getResStr(this, R.string._BeanWaterWithOz));
        }

        targetWeight.setText(displayTargetWeight);



        mBeanName = (TextView)findViewById(R.id.brewprint_pourover_beantitle);
        mBeanName.setText(brewingToolObject.bean_name);
        // Bean names longer than 15 characters get a smaller text size.
        if(brewingToolObject.bean_name.length() > 15) mBeanName.setTextSize(14);
        mBrewingStateText = (TextView)findViewById(R.id.brewprint_brew_state);
        mRatio = (TextView) findViewById(R.id.brewprint_ratiotext);
        // The ratio is stored as the water part only, so a ratio of 15 shows as 1:15.
        mRatio.setText("1:"+brewingToolObject.ratio);
        mCoffeeWaterText = (TextView)findViewById(R.id.brewprint_coffeewater_text);
        mCoffeeWaterText.setText(brewingToolObject.bean_weight + "/" + brewingToolObject.water_weight);
        maintimer = (TextView)findViewById(R.id.brewingprint_main_pour_over);
        mainweight = (TextView)findViewById(R.id.mainWeight);



        startButton = (Button)findViewById(R.id.p2_6_button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First press: loads the steps, starts the ready countdown and the graph ticks,
                // opens the brew file and starts timing. The tare button then becomes Skip and
                // Done appears.
                if(mBrewingState == BREW_STATE_INIT) {

                    mBrewingState = BREW_STATE_RUNNING;
                    init_timers();
                    startButton.setBackgroundResource(R.drawable.p1_stop_default);
                    fileHelper.init_file_write(fileName);
                    brew_start_time = System.currentTimeMillis();
                    tareButton.setBackgroundResource(R.drawable.brewprint_button_skip);
                    showDone();
                }
                else if (mBrewingState == BREW_STATE_PAUSED) {
                    // Resuming opens a new timing stretch. Paused time is left out because
                    // brew_time_swap already holds the earlier stretches.
                    brew_start_time = System.currentTimeMillis();
                    mBrewingState = BREW_STATE_RUNNING;
                    timer_resume();
                    startButton.setBackgroundResource(R.drawable.p1_stop_default);


                }
                else if (mBrewingState == BREW_STATE_RUNNING) { //pause
                    // Adds this stretch's elapsed milliseconds to brew_time_swap and zeroes
                    // brew_start_time, which tells wrap_bundle the brew is paused. Running 40 s
                    // and then pausing leaves brew_time_swap at 40000.
                    brew_time_swap += System.currentTimeMillis() - brew_start_time;
                    brew_start_time = 0;
                    mBrewingState = BREW_STATE_PAUSED;
                    startButton.setBackgroundResource(R.drawable.brewprint_button_start);
                    pause_jobs();

                }

            }
        });

        tareButton = (Button)findViewById(R.id.p2_6_button_tare);
        tareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a brew this button skips to the next step or finishes; before the first
                // start it tares the scale. mTimerStep is 0 during the ready countdown, so presses
                // at that point do nothing.
                if (mBrewingState == BREW_STATE_PAUSED || mBrewingState == BREW_STATE_RUNNING) {

                    // Values from 1 to size mean a step is running. With 3 steps, values 1 and 2
                    // skip ahead, 3 marks the end, and 4 or more leads to done().
                    if(mTimerStep <= timerElements.size() && mTimerStep > 0) {
                        if (mTimerStep < timerElements.size()) { // Next
                            init_timerHash();
                            // The running countdown is cancelled first, so its onFinish cannot
                            // also start a step.
                            countDownTimer.cancel();
                            sp.play(soundTimerChangeId, 1, 1, 0, 0, 1);
                            timer_start_next();
                            if (mBrewingState == BREW_STATE_PAUSED) {
                                // Keep the new step stopped until resume, which starts it from
                                // currTimerCountDown - 1000.
                                countDownTimer.cancel();
                                // A 30 s step stores 30300 here, and resume then runs 29300 ms,
                                // the same length that timer_start_next gives a fresh step.
                                currTimerCountDown = Integer.valueOf(timerElements.get(mTimerStep - 1).time) * 1000 + 300;
                            }

                        } else // no next
                        {
                            mTimerStep++; // won't enter next
                        }

                        // Reached once every step is used up (mTimerStep is size+1). It stops the
                        // countdown, forces 00:00 and shows Done on the button; the next press
                        // ends the brew.
                        if(mTimerStep - 1== timerElements.size() ) {
                            countDownTimer.cancel();
                            updateTimerText(0); //force update
                            tareButton.setBackgroundResource(R.drawable.brewprint_button_done); /* Change tare button to done when timer hit end */
                        }

                    }
                    else if (mTimerStep > 0){  // done
                        done();
                    }
                }
                else {


                    /* Send tare to scale */
                    if(isConnected) {
                        // The tare request goes to the scale over EventBus as the ordinal of the
                        // command id.
                        bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                    }
                    else {
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_connection));
                    }
                }
            }
        });

        /* Sound pool for timer active effect */
        sp = new SoundPool(2, AudioManager.STREAM_RING,100);
        // sp has two streams for the countdown and step-change sounds. spTarget has its own single
        // stream, so the near-target chime does not compete with them. Loading is asynchronous,
        // and the returned ids are what play() takes.
        spTarget = new SoundPool(1, AudioManager.STREAM_RING, 100);
        soundCountDownId = sp.load(this, R.raw.coutdown_effect,1);
        soundTimerChangeId = sp.load(this, R.raw.timer_change_effect,1);
        soundTargetId = spTarget.load(this, R.raw.target_effect,1);

    }





    /**
     * Hides the app icon, enables Up and titles the bar by recipe type; Up is handled in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setBrewintTool(target);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.brewing_tool_pour_over_main, menu);
        // The item with id scan_scale_fragment_container acts as the Done action here. It stays
        // hidden until showDone runs after the first start.
        actionBarDone = menu.findItem(R.id.scan_scale_fragment_container);
        actionBarDone.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch(item.getItemId()) {
            case android.R.id.home:

                // Up asks for confirmation through the delete-brewprint dialog and releases timers
                // and plots only on confirm, the same as the back key.
                AlertDialogHelper.showAlertDeleteBrewprint(this, new OnConfirmSelected() {
                    @Override
                    public void onConfirm() {
                        releaseResources();
                    }
                });
                return true;

            // Done ends the brew through done() and then also falls through to the superclass
            // handler.
            case R.id.scan_scale_fragment_container:
                done();
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Ends the brew: closes the brew file and stops timers and the plot redrawer. It then opens
     * the share screen with wrap_bundle's result and finishes. wrap_bundle runs after
     * releaseResources, but it reads only timing fields and currWeight, which releasing leaves
     * untouched.
     */
    private void done() {
        // clean up
        fileHelper.finish_writing_data();
        releaseResources();
        Intent intent = new Intent(this, BrewingToolPourOverShareActivity.class);
        Bundle b = wrap_bundle();
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Total time in whole seconds is the current stretch (if running) plus earlier stretches, each
     * truncated on its own: 25.9 s running after 40.9 s of earlier stretches gives 25 + 40 = 65.
     * The water weight is currWeight to one decimal, so 287.46 becomes 287.5. The default locale
     * may format it with a comma, which passBundle turns into a dot.
     */
    private Bundle wrap_bundle() {
        if(brew_start_time != 0) {
            brewingToolObject.total_time = (int) ((System.currentTimeMillis() - brew_start_time) / 1000)
                    + (int) (brew_time_swap / 1000);
        }
        else {
            brewingToolObject.total_time = (int) (brew_time_swap / 1000);
        }
        brewingToolObject.actual_water_weight = String.format("%.1f", (float)currWeight);
        return passBundle(brewingToolObject);
    }

    // Broadcast Receive Handler
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_DATA_AVAILABLE broadcasts are handled. Any exception, such as from
            // missing extras, is caught and ignored.
            final String action = intent.getAction();
            if (ACTION_DATA_AVAILABLE.equals(action)){
                try {

                    final int type = intent.getExtras().getInt(
                            "co.priveza.scale.service.DATA_TYPE");
                    final String message = intent.getExtras().getString(
                            "co.priveza.scale.service.EXTRA_DATA");
                    // A broadcast with a message marks the scale as connected for the tare button.
                    if(message != null) isConnected = true;

                    // DATA_TYPE 0 carries a weight reading; other types only affect the connected
                    // flag.
                    if(type == 0) {

                        try {
                            int unit = intent.getExtras().getInt(
                                    "co.priveza.scale.service.UNIT");

                            if (unit == Constants.GRAM) {
                                currWeightGraph = intent.getExtras().getFloat("value");
                            } else {
                                // Readings not in grams are converted for the plot at 28.3495231 g
                                // per ounce, so 2.0 oz becomes about 56.7 g.
                                currWeightGraph = intent.getExtras().getFloat("value") * 28.3495231;
                            }

                            BrewingToolPourOverMainActivity.this.dispTitle(unit);
                            BrewingToolPourOverMainActivity.this.dispWeight(message);
                        } catch(Exception ex) {}


                        // currWeight keeps the raw value in the scale's unit and is set even when
                        // the display update above failed.
                        currWeight = intent.getExtras().getFloat("value");
                    }

                }
                catch (Exception ex) {

                }
            }

        }


    };

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        // Redrawing and the weight receiver are active only while the screen is in the foreground;
        // onPause undoes both.
        super.onResume();
        redrawer.start();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Stops the graph ticks, the Timer thread and the step countdown, and ends file writing and
     * reading. Nulled fields make later calls skip those steps. It can run more than once (done,
     * the confirm dialogs, onDestroy). The redrawer finish and the bus unregister run on every
     * call, outside the try.
     */
    private void releaseResources() {
        try{

            if(graphTickTask != null) {
                graphTickTask.cancel();
                graphTickTask = null;
            }

            if(clockTickTimer != null) {
                clockTickTimer.cancel();
                // purge drops the cancelled task from the Timer queue before the reference is
                // cleared.
                clockTickTimer.purge();
                clockTickTimer = null;
            }
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if(fileHelper != null) {
                fileHelper.finish_writing_data();
                fileHelper.finish_reading_data();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        redrawer.finish();
        bus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the delete-brewprint confirmation and releases
        // timers and plots only on confirm.
        AlertDialogHelper.showAlertDeleteBrewprint(this, new OnConfirmSelected() {
            @Override
            public void onConfirm() {
                releaseResources();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // releaseResources may already have run, so its failures are logged instead of thrown. The
        // database helper and both sound pools are released afterwards.
        super.onDestroy();
        try {
            releaseResources();
        }catch(Exception ex){
            ex.printStackTrace();
            ApplicationUtils.logError(TAG, "onDestroy " + ex.getMessage());
        }
        if (helper != null) helper.close();
        if (sp != null) sp.release();
        if (spTarget != null) spTarget.release();

    }

    @Override
    protected void onPause() {
        super.onPause();

        redrawer.pause();
        bus.unregister(this);
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(mGattUpdateReceiver);

    }


    /* Disp UI Function */
    private void dispWeight(final String weight_){
        // Shows the scale's message text as sent rather than a value formatted here, posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainweight.setText(weight_);
                } catch (Exception e) {
                    //exception handling log or otherwise
                }
            }
        });
    }



    /**
     * Takes the unit code of a scale reading: GRAM selects gram labels, and any other value
     * selects ounce labels.
     */
    private void dispTitle(final int ounce){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int unit = ounce;
                    if (unit == Constants.GRAM) {

                            mBWUnit.setText(
                                    getResources().getString(R.string._BeanWaterWithGram));
                        weightUnit.setText("g");


                    } else {
                        mBWUnit.setText(
                                getResources().getString(R.string._BeanWaterWithOz));
                        weightUnit.setText("oz");
                    }
                } catch (Exception e) {
                    //exception handling log or otherwise
                }
            }
        });
    }

    public void timer_resume() {

        // Restarts the current countdown from the time left at the last second change, minus 1000
        // ms. If the last recorded tick was 12400 ms, resuming runs 11400 ms. Nothing restarts
        // once mTimerStep is past the step count.
        if(mTimerStep <= timerElements.size()) {
            countDownTimer = new MyCountDownTimer(currTimerCountDown - 1000, 100);
            countDownTimer.start();
        }
    }


    /**
     * Starts the ready phase. accumulateTimer beeps at once and then each second, while a
     * countdown of t seconds plus 600 ms runs (3600 ms for t = 3); its onFinish starts step 0.
     * countdownLeft is reset so the first tick always refreshes the display.
     */
    public void timer_start_init(long t) {
        // Removing pending callbacks first keeps a repeated call from running two beep chains.
        readyTimeHandler.removeCallbacks(accumulateTimer);
        readyTimeHandler.postDelayed(accumulateTimer, 0);
        countdownLeft = 0;
        countDownTimer = new MyCountDownTimer(t * 1000 + 600, 100);
        countDownTimer.start();
    }

    public void timer_start_next() {

        // Starts step mTimerStep: marks its title on the plot and in the brew file, shows it as
        // the state text and runs its countdown. With no steps left it switches the button to
        // Done. Either way mTimerStep advances, so each step's onFinish chains to the next one.
        if(mTimerStep < timerElements.size()) {

            // The label sits 10 g above the current plotted weight, pulled down to 20 below the
            // range top when it would overflow. With a 330 limit, a weight of 325 gives 335, which
            // is clamped to 310.
            float v = (float)currWeightGraph + 10;
            if(v > weight_graph_y_limit ) v = weight_graph_y_limit -20;
            // cnt is the step's start position at ten units per second of step time. It is 40 for
            // step 0. For step k it is 40, plus ten times the earlier steps' seconds, plus 10.
            // Steps of 30 and 45 s put step 1 at 40 + 300 + 10 = 350.
            float cnt = 40;
            if (mTimerStep == 0) {
                // 0s
                cnt = 40;
                // The labelled point goes onto the end of the title series, which grows by one
                // point each graph tick, so the label lands at the current moment.
                privezaTitleSeries.addLastWithLabel(null, v, timerElements.get(mTimerStep).title);
            } else if (mTimerStep > 0){ // skip 0s
                cnt = 40;
                for (int i = 0; i != mTimerStep; i++) {
                    cnt += Integer.valueOf(timerElements.get(i).time) * 10;
                }
                cnt += 10; //plus last timer since skipped 0s
                privezaTitleSeries.addLastWithLabel(null, v, timerElements.get(mTimerStep).title);

            }
            // Records the step title with its position and label height in the brew file.
            fileHelper.write_data(currtotalCountDown, cnt, v, timerElements.get(mTimerStep).title);
            mBrewingStateText.setText(timerElements.get(mTimerStep).title);
        }

        if(mTimerStep < timerElements.size()) {
            // Each step countdown is 700 ms shorter than the step, e.g. 29300 ms for a 30 s step.
            countDownTimer = new MyCountDownTimer(Integer.valueOf(timerElements.get(mTimerStep).time) * 1000 - 700, 100);
            countDownTimer.start();
        }
        else {
            tareButton.setBackgroundResource(R.drawable.brewprint_button_done); /* Change tare button to done when timer hit end */
        }
        mTimerStep++;

    }

    private void updateTimerText(int secondsLeft) {
        // Do something with the counter here
        if(secondsLeft == 0){
            // Formats seconds as mm:ss (75 gives 01:15) and plays the step-change sound at 0.
            // Called from countdown ticks and when the last step is skipped.
            sp.play(soundTimerChangeId, 1, 1, 0, 0, 1);
        }
        int min = secondsLeft / 60;
        int sec = secondsLeft % 60;
        String tickText = String.format("%02d", min) + ":" + String.format("%02d", sec);

        // Plays the target chime when the scale is within 10 g or 0.352 oz of the recipe's water
        // weight. A target of 300 g with 291 g on the scale leaves 9 g and triggers it. The loop
        // count of 3 makes it sound four times. A weight_unit that is neither GRAM nor OUNCE never
        // triggers it.
        if(!isHintSound) { //if hint not yet been sounded
            if (brewingToolObject.weight_unit == Constants.GRAM) {
                if (Double.parseDouble(brewingToolObject.water_weight) - currWeight <= 10) {//10 for grams
                    spTarget.play(soundTargetId, 1, 1, 0, 3, 1);
                    isHintSound = true;
                }
            }
            else if (brewingToolObject.weight_unit == Constants.OUNCE) {
                if (Double.parseDouble(brewingToolObject.water_weight) - currWeight <= 0.352) {//0.352 for ounce
                    spTarget.play(soundTargetId, 1, 1, 0, 3, 1);
                    isHintSound = true;
                }
            }
        }

        try { dispTimerText(tickText); } catch(Exception ex) {}
    }

    /**
     * Latches after the first near-target chime and is never cleared, so the chime plays at most
     * once per screen.
     */
    private boolean isHintSound = false;


    /**
     * Posts the timer text to the UI thread. Any error while posting or setting the text is
     * ignored.
     */
    private void dispTimerText(final String timeVal){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (maintimer != null) {
                            maintimer.setText(timeVal);
                        }

                    } catch (Exception e) {
                        //exception handling log or otherwise
                    }
                }
            });
        }catch(Exception ex) {

        }
    }

    /**
     * Plays the countdown sound and reposts itself one second later, so beeps sound at 0, 1 and 2
     * s of the ready phase. The run after the third beep removes any pending callback and does not
     * repost.
     */
    private Runnable accumulateTimer = new Runnable() {

        @Override
        public void run() {
            if(readyTime <3) {
                sp.play(soundCountDownId, 1, 1, 0, 0, 1);
                readyTimeHandler.postDelayed(accumulateTimer, 1000);
                readyTime++;
            }
            else if(readyTime == 3) {
                readyTimeHandler.removeCallbacks(accumulateTimer);
            }

        }

    };



    /********** Timer stuff **********/
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * Countdown used for the ready phase and for each step, ticking every 100 ms. When it runs
         * out, though not when cancelled, onFinish starts the next step.
         */
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() { timer_start_next(); }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks do nothing unless the brew is RUNNING, so the display and the saved countdown
            // stay frozen otherwise.
            if(!is_running()) return;

            // The display changes only when the rounded seconds change, but the text shows
            // truncated seconds. A tick at 11600 ms rounds to 12; if that differs from the last
            // value, the text shows 00:11. currTimerCountDown is captured here for timer_resume.
            float f = millisUntilFinished / 1000.0f;
            if(Math.round(f) != countdownLeft) {
                countdownLeft = Math.round(f);
                currTimerCountDown = millisUntilFinished;

                updateTimerText((int) (millisUntilFinished / 1000));
                Random rand = new Random();
                // With autodraw set, simulated pours add random amounts to currWeight on each
                // second change. The field starts false and is not set anywhere in this class, so
                // scale readings drive currWeight.
                if(autodraw) {
                    if (millisUntilFinished % 2 == 0) {
                        currWeight += rand.nextInt(8) + 2;
                    }
                    if (millisUntilFinished % 3 == 0) {
                        currWeight += rand.nextInt(20) + 2;
                    }
                    if (millisUntilFinished % 5 == 0) {
                        currWeight += rand.nextInt(10) + 2;
                    }
                    currWeight += rand.nextInt(10) + 2;
                }
            }
        }
    }

    /**
     * Filter for the single data action handled by mGattUpdateReceiver.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Runs on the Timer thread every 100 ms while RUNNING. Each tick appends currWeightGraph to
     * the weight series and the brew file. Every 5th tick feeds a weight change into the flow
     * series, and every 10th tick moves the time axis.
     */
    class GraphTickTask extends TimerTask {
        /**
         * countDownTimerOldWeight is the weight at the previous half-second sample. vHistoryList
         * collects the scaled differences, starting with a 0 entry.
         */
        private double countDownTimerOldWeight = 0;
        private double dataCount = 0;
        List<Double> vHistoryList = new ArrayList<Double>();
        @Override
        public synchronized void run() {
                if(!is_running()) return;
                try {
                        /* Graph Code */
                    if (vHistoryList.size() == 0) {
                        vHistoryList.add(0.0);
                    }

                    dataCount++;
                    // One dummy point per 10 ticks, i.e. one per second, so the axis plot counts
                    // seconds.
                    if (dataCount % 10 == 0) {
                        privezaAxisDummySeries.addLast(null, 0);
                    }

                    if (dataCount % 5 == 0) {

                    // Weight gained since the last sample, times 5; 6 g over half a second adds
                    // 30.
                    vHistoryList.add((currWeightGraph - countDownTimerOldWeight) * 5);
                    // The callback receives the smoothed array and scales each value by
                    // weight_graph_y_limit / max_v. It rebuilds the flow series from scratch while
                    // the series has fewer than 20 points, and afterwards appends only the last 5
                    // values.
                    GetSmoothedWeightAsync.getSmoothedWeightInBackground(vHistoryList, new OnSmoothVCalculateCompleted() {
                        @Override
                        public void onTaskCompleted(double[] ans) {
                            if (weightAccSeries.size() < 20) {
                                //clear all datas
                                while (weightAccSeries.size() > 0) weightAccSeries.removeLast();

                                for (int i = 0; i != ans.length; i++) {
                                    weightAccSeries.addLast(null, ans[i] * weight_graph_y_limit.floatValue() / max_v);
                                }
                            } else {
                                int startAt = (int) (ans.length) - 5;
                                for (int i = startAt; i != ans.length; i++) {
                                    weightAccSeries.addLast(null, ans[i] * weight_graph_y_limit.floatValue() / max_v);
                                }
                            }
                        }
                        });
                        // Baseline for the next half-second difference.
                        countDownTimerOldWeight = currWeightGraph;
                    }

                    // A null point per tick keeps the title series growing with the weight series,
                    // so step labels line up in time with the weight curve.
                    privezaTitleSeries.addLast(null, null);

                    privezaWeightHistorySeries.addLast(null, currWeightGraph);
                    int offset = 30;

                    // Keeps 300 points (30 s); older points drop off the left.
                    if (privezaWeightHistorySeries.size() > HISTORY_SIZE) {
                        privezaWeightHistorySeries.removeFirst();
                    }
                    // After 30 seconds the axis window slides to show the latest 30 seconds; with
                    // 45 points it shows 15 to 45.
                    if (privezaAxisDummySeries.size() > offset) {
                        privezaBrewprintPlotAxis.setDomainBoundaries(privezaAxisDummySeries.size() - offset, privezaAxisDummySeries.size(), BoundaryMode.FIXED);
                    }

                    if (privezaTitleSeries.size() > HISTORY_SIZE) {
                        privezaTitleSeries.removeFirst();
                    }
                    if(weightAccSeries.size() > HISTORY_SIZE) {
                        weightAccSeries.removeFirst();
                    }

                    // Each tick's grams go to the brew file with zeros for position and height and
                    // no title, unlike the step rows from timer_start_next.
                    fileHelper.write_data(0, (float)currWeightGraph, 0, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

    }

    /**
     * Builds two plots. The axis plot has only a transparent dummy series that drives the time
     * labels. The main plot carries the filled weight history, the white flow line and the
     * labelled step markers. Both get a fixed range of 0..weight_graph_y_limit in grams, and one
     * Redrawer repaints both once started in onResume.
     */
    private void init_andoid_plot() {
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.priveza_black));
        p.setStrokeWidth(3.0f);
        privezaBrewprintPlotAxis = (XYPlot) findViewById(R.id.privezaBrewprintPlotAxis);
        privezaBrewprintPlotAxis.setBackgroundColor(Color.TRANSPARENT);
        setPlot(privezaBrewprintPlotAxis);

        privezaAxisDummySeries = new SimpleXYSeries("");
        privezaAxisDummySeries.useImplicitXVals();
        LineAndPointFormatter dataFormatXAxisDummy = new LineAndPointFormatter(
                Color.TRANSPARENT,                   // line color
                Color.TRANSPARENT,                   // point color
                Color.TRANSPARENT,                   // fill color (optional)
                null);  // text label formatter
        privezaBrewprintPlotAxis.addSeries(privezaAxisDummySeries, dataFormatXAxisDummy);
        privezaBrewprintPlotAxis.getGraphWidget().setRangeOriginLinePaint(p);
        OldIndexFormat xOldFormatAxis = new OldIndexFormat();
        privezaBrewprintPlotAxis.setDomainStepValue(10);
        privezaBrewprintPlotAxis.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);

        String[] xValAxisColor = {
                "0s", "30s", "60s",
        };

        xOldFormatAxis.Labels = xValAxisColor;
        privezaBrewprintPlotAxis.getGraphWidget().setDomainValueFormat(xOldFormatAxis);
        privezaBrewprintPlotAxis.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        privezaBrewprintPlotAxis.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        privezaBrewprintPlotAxis.setDomainStepValue(5);
        // The axis starts as a fixed 0..30 window, which GraphTickTask slides forward after 30
        // seconds.
        privezaBrewprintPlotAxis.setDomainBoundaries(0,30, BoundaryMode.FIXED);

        privezaBrewprintPlot = (XYPlot) findViewById(R.id.privezaBrewprintPlot);
        setPlot(privezaBrewprintPlot);
        weightAccSeries = new SimpleXYSeries("");
        weightAccSeries.useImplicitXVals();
        privezaTitleSeries = new SimpleXYSeries("");
        privezaTitleSeries.useImplicitXVals();
        privezaWeightHistorySeries = new SimpleXYSeries("");
        privezaWeightHistorySeries.useImplicitXVals();


        // For grams, the limit is the target water weight times
        // BrewprintUpperBoundSettings.scaleYMax.
        if(brewingToolObject.weight_unit == Constants.GRAM) {
            weight_graph_y_limit = Float.valueOf(brewingToolObject.water_weight);
            weight_graph_y_limit = (float) (weight_graph_y_limit.floatValue() * BrewprintUpperBoundSettings.scaleYMax);
            privezaBrewprintPlot.setRangeBoundaries(0, weight_graph_y_limit, BoundaryMode.FIXED);
            privezaBrewprintPlotAxis.setRangeBoundaries(0, weight_graph_y_limit, BoundaryMode.FIXED);
        }
        else {
            // Otherwise the target is taken as ounces and converted to grams to match
            // currWeightGraph, with 10% headroom.
            weight_graph_y_limit = (float)(CurrentUnitHelper.convertOunceToGram(Double.valueOf(brewingToolObject.water_weight)) * 1.1f);
            privezaBrewprintPlot.setRangeBoundaries(0, weight_graph_y_limit, BoundaryMode.FIXED);
            privezaBrewprintPlotAxis.setRangeBoundaries(0, weight_graph_y_limit, BoundaryMode.FIXED);
        }

        Paint weightHistoryPaint =  new Paint();
        weightHistoryPaint.setAlpha(200);
        // The weight history is shown only by this gradient fill; its line, point and fill colors
        // are transparent.
        weightHistoryPaint.setShader(new LinearGradient(0, 0, 400, 400, Color.rgb(149,202,236), Color.rgb(53,161,221), Shader.TileMode.CLAMP));

        LineAndPointFormatter dataFormatWeight = new LineAndPointFormatter(
                Color.TRANSPARENT,                   // line color
                Color.TRANSPARENT,                   // point color
                Color.TRANSPARENT,                   // fill color (optional)
                null);  // text label formatter

        dataFormatWeight.setFillPaint(weightHistoryPaint);

        privezaBrewprintPlot.addSeries(privezaWeightHistorySeries, dataFormatWeight);
        LineAndPointFormatter dataFormatTitle = new LineAndPointFormatter(
                Color.rgb(0, 0, 0),                   // line color
                null,                   // point color
                null,                   // fill color (optional)
                null);  // text label formatter

        // Step titles come from per-point labels, and unlabelled points show an empty string.
        dataFormatTitle.setPointLabelFormatter(new PointLabelFormatter());
        dataFormatTitle.configure(getApplicationContext(),
                R.xml.line_point_formatter_with_plf1);
        dataFormatTitle.setPointLabeler(new PointLabeler() {
            @Override
            public String getLabel(XYSeries series, int index) {
                if(series.getLabel(index) != null) {
                    return series.getLabel(index);
                }
                else return "";
            }
        });

        LineAndPointFormatter dataFormatAcc = new LineAndPointFormatter(
                Color.rgb(255, 255, 255),                   // line color
                null,                   // point color
                null,                   // fill color (optional)
                null);  // text label formatter
        Paint linePaint = dataFormatAcc.getLinePaint();
        linePaint.setStrokeWidth(3.0f);
        dataFormatAcc.setLinePaint(linePaint);
        dataFormatAcc.enableShadows();

        privezaBrewprintPlot.addSeries(weightAccSeries, dataFormatAcc);
        privezaBrewprintPlot.addSeries(privezaTitleSeries, dataFormatTitle);
        privezaBrewprintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        privezaBrewprintPlot.setDomainStepValue(10);
        // A domain of 0..300 matches HISTORY_SIZE, so the weight series fills the width once it
        // holds 30 s of points.
        privezaBrewprintPlot.setDomainBoundaries(0,HISTORY_SIZE, BoundaryMode.FIXED);

        privezaBrewprintPlot.setTicksPerDomainLabel(5);
        privezaBrewprintPlot.setDomainLabel("");
        privezaBrewprintPlot.setRangeLabel("");
        privezaBrewprintPlot.setRangeValueFormat(new DecimalFormat("#"));
        privezaBrewprintPlot.setDomainValueFormat(new DecimalFormat("#"));
        // Zero-size origin labels hide the labels at the origin of the main plot.
        privezaBrewprintPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(0);
        privezaBrewprintPlot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(0);

        PlotStatistics histStats = new PlotStatistics(1000, false);
        timeLabelSeries = new SimpleXYSeries("");
        LineAndPointFormatter dataFormatTime = new LineAndPointFormatter();
        dataFormatTime.setPointLabelFormatter(new PointLabelFormatter());
        dataFormatTime.configure(getApplicationContext(),
                R.xml.line_point_formatter_with_plf1);
        dataFormatTime.setPointLabeler(new PointLabeler() {
            @Override
            public String getLabel(XYSeries series, int index) {
                if (series.getLabel(index) != null) {
                    return series.getLabel(index);
                } else{
                    return "";
                }
            }
        });
        privezaBrewprintPlot.addSeries(timeLabelSeries, dataFormatTime);
        privezaBrewprintPlot.addListener(histStats);
        // Repaints both plots at up to 100 frames per second. The false flag means it waits for
        // start() in onResume.
        redrawer = new Redrawer(
                Arrays.asList(new Plot[]{privezaBrewprintPlotAxis, privezaBrewprintPlot}),
                100, false);
    }

    /**
     * Shared styling: plot background color from resources, transparent border, backgrounds, grids
     * and origin lines, and hidden range labels. Domain label text sizes come from dimensions, and
     * the range axis sits on the left.
     */
    private void setPlot(XYPlot plot) {
        plot.getBackgroundPaint().setColor(getResources().getColor(R.color.xyplot_bg_paint_color));
        plot.getBorderPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        plot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        plot.getDomainLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_label_font_size));
        plot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        plot.setRangeLabel("");
        plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);


        plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);

        plot.getGraphWidget().setRangeAxisLeft(true);
        plot.getGraphWidget().setRangeAxisPosition(true, true, 0, "");
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
    }

    /**
     * greenrobot EventBus needs an onEvent method on the class before register(this) succeeds.
     * Disconnect events are otherwise ignored.
     */
    public void onEvent(DisconnectedEvent event){}
}
