/*
 * Collects the settings for a pour-over brew (tool, bean, bean weight, water ratio, grind,
 * temperature, timer length), shows the live scale reading and battery level, and then starts the
 * brewing screen with all values in a Bundle. onCreate opens the timer database, picks the saved
 * tool and bean, builds the views and computes the total timer length; onResume reloads the tool,
 * timer and temperature unit and starts listening for scale broadcasts until onPause. Bean weight,
 * ratio and water weight are kept consistent through text watchers that call setWeight, which also
 * converts between grams and ounces. preUnit and nowUnit track which unit the displayed numbers
 * are in.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.acaiacoffee.brewingpage.BrewingToolPourOverMainActivity;
import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.UpdateBattery;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.datasync.StartDownloadUserDataEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BrewingToolPourOverActivity extends Activity {
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private static final String TAG = BrewingToolPourOverActivity.class.getSimpleName();
    /**
     * Request code for BeanSetting, passed to startActivityForResult in the bean click handlers
     * and matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;

    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers UpdateBattery and
     * DisconnectedEvent to the onEvent methods and carries the tare command.
     */
    EventBus bus = EventBus.getDefault();

    private EditText temp;
    private EditText mRatio;
    private EditText mGrind;
    private TextView total_time;
    private TextView brewingTool;
    private TextView beanTitle;
    private EditText bean_weight;
    /**
     * Last bean weight parsed from the bean weight field, with commas turned into dots.
     */
    private float beanWeight;
    /**
     * UUID of the bean this brew is tied to; it comes from preferences, from a newly created bean
     * in onCreate, or from the BeanSetting result.
     */
    private String bean_uuid;
    private TextView water_weight;
    private TextView scale_unit;
    private TextView bean_unit;
    private TextView temp_unit;
    private TextView water_unit;
    private RelativeLayout rlBrewingTool;
    private RelativeLayout rlBeanName;
    private ImageView brewingIcon;
    /**
     * Internal key of the brewing tool, matched against the _brewing_tool_method array and used as
     * the timer lookup key; it stays "V60" when no tool is saved.
     */
    private String method = "V60";
    /**
     * Unit the bean and water fields are currently written in (0 = gram). setWeight converts when
     * this differs from the target unit and then updates it.
     */
    private int preUnit = 0; //g
    /**
     * Unit reported by the scale or the unit preference (GRAM or OUNCE); weight limits, number
     * formats and the values sent on Next follow it.
     */
    private int nowUnit;
    RelativeLayout next;

    private static final int GRAM = 0, OUNCE = 1;
    /**
     * Conversion factors between grams and ounces; 100 g times g2oz is about 3.527 oz, which is
     * the ounce limit used for bean weight.
     */
    private static final float g2oz = 0.035274f, oz2g = 28.349524f;

    private RelativeLayout battery_panel;
    TextView weight, batt;

    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private MethodsDao methodDAO;
    private List<Methods> timer;
    /**
     * Total timer length of the current method, split by getTime/updateTime; Next sends minutes *
     * 60 + seconds, so 3 and 30 give 210.
     */
    private int minutes = 0, seconds = 0;
    /**
     * Becomes true when a weight broadcast arrives; the tare button only sends a command while it
     * is true.
     */
    private boolean isConnected = false;
    /**
     * Request code for BrewingToolChooseActivity, handled in onActivityResult.
     */
    protected static final int BREWING_TOOL = 0x6F;

    /**
     * Display names for the tools, index-aligned with the _brewing_tool_method keys used by
     * setBrewingTool.
     */
    private String[] arryBrewingTool;

    private SettingPreference setting;
    /**
     * Separate "TIMER_INIT" preferences, used here only for the one-time BEAN_INIT flag.
     */
    private SharedPreferences settings;
    /**
     * Temperature unit preference as last read, either "F" or another value treated as Celsius.
     */
    private String tempString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pour_over);
        setting = new SettingPreference(this);

        setupActionBar();

        // Opens the greenDAO helper on "priveza_timer_db"; methodDAO built from this session is used
        // by getTime.
        helper = new DaoMaster.DevOpenHelper(this, "priveza_timer_db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();
        // Loads every method row that has a method key, sorted by id, only to see whether the
        // table is empty.
        timer = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.isNotNull()).orderAsc(MethodsDao.Properties.Id).list();
        if (timer.size() == 0) {
            // An empty table means no timers exist yet, so Timers.init runs before any lookup by
            // getTime.
            Timers.init(this);
        }

        // A saved value equal to WOODNECT is replaced by WOODNECK and written back, so later reads
        // see the new key; any other non-empty value is used as is.
        if (setting.getBrewingTool().equals(BrewingToolConstants.WOODNECT)) {
            this.method = BrewingToolConstants.WOODNECK;
            setting.setBrewingTool(method);
        } else {
            if (!setting.getBrewingTool().equals("")) {
                this.method = setting.getBrewingTool();
            }
        }
        // initViews must run before getTime and setBrewingTool, because both write into views that
        // it looks up.
        this.initViews();
        this.getTime(this.method);

        bus.register(this);
        // Must be loaded before setBrewingTool on the next line, which indexes into it.
        arryBrewingTool = getResources().getStringArray(R.array.brewing_tool_method);
        this.setBrewingTool(this.method);
        StartDownloadUserDataEvent event = EventBus.getDefault().getStickyEvent(StartDownloadUserDataEvent.class);
        // An empty saved UUID means no bean has been chosen; a default bean record is then created
        // and stored so the brew always has a bean_uuid.
        this.bean_uuid = setting.getBeanUUID();
        if (this.bean_uuid.equals("")) {
            bean_uuid = UUID.randomUUID().toString();
            BeanStashEntity p = BeanStashEntity.getEmptyReady4SaveBeanStash(getApplicationContext());
            p.uuid = bean_uuid;
            p.beanname = getResources().getString(R.string._MyCoffeeBean);
            p.rate = 1;
            // The bean is saved locally first; the posted CreateBeanstashEvent carries its
            // database id so the rest of the app can handle the new entry.
            p.save();
            SettingPreference sp = new SettingPreference(this);
            // Stores the new UUID and name, so the getBeanName call below and later launches both
            // pick up this default bean.
            sp.set("bean_uuid", bean_uuid);
            sp.set("bean", getResources().getString(R.string._MyCoffeeBean));
            EventBus.getDefault().post(new CreateBeanstashEvent(p.getId()));
        } else {
            Log.i(TAG, "Saved bean uuid " + this.bean_uuid);
        }
        String sBeanName = setting.getBeanName();
        this.beanTitle.setText(sBeanName);

        settings = getSharedPreferences("TIMER_INIT", 0);
        // Marks BEAN_INIT as 1 on the first run; the flag is never cleared here.
        if (settings.getInt("BEAN_INIT", 0)== 0) {
            SharedPreferences.Editor editor2 = settings.edit();
            editor2.putInt("BEAN_INIT",1);
            editor2.commit();
        }
    }

    /**
     * Finds the index of the key in _brewing_tool_method and uses it for the icon, the shown name
     * and the action bar title, so the two string arrays and BrewingToolIconArry must stay in the
     * same order. An unknown key leaves the views unchanged, and the method field is not assigned
     * here.
     */
    private void setBrewingTool(String method) {
        String[] arrayMethod = getResources().getStringArray(R.array._brewing_tool_method);
        // The loop limit comes from brewing_tool_method, so arrayMethod must be at least as long.
        for (int i = 0; i < getResources().getStringArray(R.array.brewing_tool_method).length; i++) {
            if (method.equals(arrayMethod[i])) {
                brewingIcon.setImageResource(BrewingToolConstants.BrewingToolIconArry[i]);
                brewingTool.setText(arryBrewingTool[i]);
                getActionBar().setTitle(arryBrewingTool[i]);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent itTimerAlert = getIntent();
        Bundle alertBundle = itTimerAlert.getExtras();

        // Picks up a tool chosen in the chooser or settings screen while this activity was paused;
        // an empty preference keeps the current method.
        if (!setting.getBrewingTool().equals("")) {
            this.method = setting.getBrewingTool();
            ApplicationUtils.logcat(TAG, "onResume() getBrewingTool " + this.method);

            setBrewingTool(this.method);
        }

        // Recomputes the timer length, since TimerSettings may have changed the steps for this
        // method.
        updateTime(this.method);
        this.refreshTemprature();
        // Registered here and unregistered in onPause, so scale updates are only handled while the
        // screen is in front; each register must be matched by one unregister.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Matches only the scale service's data broadcast; the receiver then tells weight and battery
     * apart by DATA_TYPE.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.priveza.scale.service.ACTION_DATA_AVAAILABLE");
        return intentFilter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        bus.unregister(this);
        helper.close();
    }

    /**
     * Battery updates from the event bus go through the same display path as battery broadcasts.
     */
    public void onEvent(UpdateBattery motion) {
        dispBatt(motion.batteryPower);
    }

    public void onEvent(DisconnectedEvent event) {
    }

    /**
     * Shows the battery panel only below 20 percent; for example 15.0 becomes "15" and shows
     * "15%", while 45.0 hides the panel. A value that is not a number is ignored by the empty
     * catch.
     */
    private void dispBatt(String batt_str) {
        try {
            final String batt = batt_str.replace(".0", "");
            if (Double.valueOf(batt_str) < 20) {
                battery_panel.setVisibility(View.VISIBLE);
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BrewingToolPourOverActivity.this.batt.setText(batt + "%");
                    }
                });
            } else {
                battery_panel.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    private void dispWeight(final String weight_str) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scale readings can use a comma as decimal mark; it is changed to a dot so
                    // the OK button can parse the shown value.
                    weight.setText(weight_str.replace(",", "."));
                }
            });
        } catch (Exception ex) {
            ApplicationUtils.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Handles the unit sent with each weight broadcast: when it differs from preUnit the bean and
     * water values are converted by setWeight, then nowUnit and the three unit labels follow the
     * scale (0 = grams, anything else = ounces).
     */
    private void dispUnit(final int newUnit) {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Conversion happens only on a change; setWeight sets preUnit to the new unit,
                    // so later broadcasts with the same unit skip this.
                    if (preUnit != newUnit) {
                        try {
                            float value = Float.parseFloat(bean_weight.getText().toString().replace(",", "."));
                            setWeight(value, preUnit, newUnit, getRatio());
                        } catch (NumberFormatException ex) {
                            ApplicationUtils.logcat(TAG, ex.getMessage());
                            preUnit = newUnit;
                        }
                    }
                    if (newUnit == 0) {
                        nowUnit = GRAM;

                        bean_unit.setText("g");
                        water_unit.setText("g");
                        scale_unit.setText("g");
                    } else {
                        nowUnit = OUNCE;

                        bean_unit.setText("oz");
                        water_unit.setText("oz");
                        scale_unit.setText("oz");
                    }
                }
            });
        } catch (Exception ex) {
            ApplicationUtils.logcat(TAG, ex.getMessage());
        }
    }

    private void initViews() {
        rlBrewingTool = (RelativeLayout) findViewById(R.id.activity_pour_over_rl_method);
        rlBrewingTool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itChooseMethod = new Intent();
                itChooseMethod.setClass(BrewingToolPourOverActivity.this, BrewingToolChooseActivity.class);
                // The result comes back to onActivityResult under BREWING_TOOL with the chosen key
                // in "keymethod".
                startActivityForResult(itChooseMethod, BrewingToolPourOverActivity.BREWING_TOOL);
            }
        });
        rlBeanName = (RelativeLayout) findViewById(R.id.activity_pour_over_rl_bean);
        rlBeanName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(BrewingToolPourOverActivity.this, BeanSetting.class);
                startActivityForResult(it, REQUEST_CODE);
            }
        });

        brewingTool = (TextView) findViewById(R.id.activity_pour_over_tv_method);
        brewingIcon = (ImageView) findViewById(R.id.activity_pour_over_method_icon);

        beanTitle = (TextView) findViewById(R.id.p2_5_bean_name);
        beanTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(BrewingToolPourOverActivity.this, BeanSetting.class);
                startActivityForResult(it, REQUEST_CODE);

            }
        });

        battery_panel = (RelativeLayout) findViewById(R.id.mini_panel);
        battery_panel.setVisibility(RelativeLayout.INVISIBLE);

        bean_weight = (EditText) findViewById(R.id.p2_5_bean_weight);
        // On Done the typed weight is parsed and sent through checkWeight to clamp and reformat
        // it; text that cannot be parsed or an empty field is reset to zero with one decimal in
        // grams or three in ounces.
        bean_weight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (!bean_weight.getText().toString().equals("")) {
                        try {
                            beanWeight = Float.parseFloat(bean_weight.getText().toString().replace(",", "."));
                            checkWeight(beanWeight);
                        } catch (Exception ex) {
                            if (nowUnit == 0) {
                                bean_weight.setText("0.0");
                            } else if (nowUnit == 1) {
                                bean_weight.setText("0.000");
                            }
                            checkWeight(0);
                        }
                    } else {
                        if (nowUnit == 0) {
                            bean_weight.setText("0.0");
                        } else if (nowUnit == 1) {
                            bean_weight.setText("0.000");
                        }
                    }
                }
                return false;
            }
        });

        water_weight = (TextView) findViewById(R.id.p2_5_water_weight);

        bean_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes water weight on every edit as bean weight times ratio; for example 15
                // g at ratio 15 gives 225.
                if (charSequence.length() > 0) {
                    try {
                        ApplicationUtils.logcat(TAG, "before parseFloat onTextChanged : " + bean_weight.getText().toString());
                        beanWeight = Float.parseFloat(bean_weight.getText().toString().replace(",", "."));
                        ApplicationUtils.logcat(TAG, "onTextChanged : " + String.valueOf(beanWeight));
                        Float total = 0f;
                        // Bean weight is capped at 100 g or 3.527 oz; writing the cap fires this
                        // watcher again, which recomputes water from the capped value.
                        if (beanWeight > 100 && nowUnit == GRAM) {
                            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string.over_bean_weight_gram));
                            total = getRatio() * 100;
                            bean_weight.setText("100.0");

                        } else if (beanWeight > 3.527f && nowUnit == OUNCE) {
                            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string.over_bean_weight_oz));
                            total = getRatio() * 3.527f;
                            bean_weight.setText("3.527");

                        } else {
                            total = (beanWeight * getRatio());
                        }
                        Log.i(TAG, "total " + total);
                        // Water weight is formatted by CurrentUnitHelper here, but setWeight
                        // overwrites it with its own format when it is the caller.
                        water_weight.setText(CurrentUnitHelper.get_current_value_to_display(total, getApplicationContext()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mRatio = (EditText) findViewById(R.id.p2_5_beanwater_ratio);
        mRatio.setText(setting.getRatio());
        mRatio.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mRatio.setSelectAllOnFocus(true);
            }
        });
        // On Done the ratio is rewritten with one decimal; text that cannot be parsed or is zero
        // becomes 15.0, so "0" turns into "15.0".
        mRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    float ratio = 15.0f;
                    try {
                        ratio = Float.parseFloat(mRatio.getText().toString().replace(",", "."));
                        if (ratio == 0.0f) ratio = 15.0f;
                    } catch (Exception ex) {
                    }
                    // Writing the text fires the ratio watcher below, which recomputes both
                    // weights.
                    mRatio.setText(String.format(Locale.US, "%.1f", ratio));
                }
                return false;
            }
        });
        mRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence.length() > 0) {
                        // preUnit is passed as the old unit, so if it differs from nowUnit the
                        // bean weight is also converted to the current unit.
                        setWeight(Float.parseFloat(bean_weight.getText().toString().replace(",", ".")), preUnit, nowUnit, getRatio());
                    } else {
                        // setText re-enters this watcher with "15.0", which already runs
                        // setWeight; the call after it repeats the same work.
                        mRatio.setText("15.0");

                        setWeight(Float.parseFloat(bean_weight.getText().toString().replace(",", ".")), preUnit, nowUnit, getRatio());

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mGrind = (EditText) findViewById(R.id.p2_5_grind);
        mGrind.setText(setting.getGrind());
        mGrind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    mGrind.setText("5.0");
                } else {
                    setting.set("grind", mGrind.getText().toString().replace(",", "."));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        total_time = (TextView) findViewById(R.id.p2_5_total_time);
        // Opens TimerSettings for the current method key and shown name; the new length is read
        // back in onResume.
        total_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it;
                it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(TimerSettings.TARGET, method);
                bundle.putString(TimerSettings.BREWING_TOOL, brewingTool.getText().toString());
                it.putExtras(bundle);
                it.setClass(BrewingToolPourOverActivity.this, TimerSettings.class);
                startActivity(it);
            }
        });

        batt = (TextView) findViewById(R.id.p2_5_battery_power);
        weight = (TextView) findViewById(R.id.pour_over_weight);

        next = (RelativeLayout) findViewById(R.id.nextContainer);
        next.setOnClickListener(new OnClickListener() {
            // Checks that the ratio and bean weight are non-zero, formats both weights for the
            // current unit, saves the ratio and, if a timer is set, starts the brewing screen with
            // the values and closes this one. Errors from parsing the bean weight end the handler
            // through the outer catch.
            @Override
            public void onClick(View v) {
                float coffee_weight = 0f, ratio = 0f;
                try{
                    coffee_weight = Float.parseFloat(bean_weight.getText().toString().replace(",","."));
                    try {
                        ratio = Float.parseFloat(mRatio.getText().toString().replace(",", "."));
                    } catch (Exception ex) {
                        ApplicationUtils.logError(TAG, ex.getMessage());
                    }
                    // A ratio that cannot be parsed stays 0 and is reported like an entered zero.
                    if (ratio == 0) {
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.ratio_zero));
                    } else if (coffee_weight == 0) {
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.weight_zero));
                        checkWeight(0);
                    } else {
                        String coffee_weight_str = "0.0", water_weight_str = "0.0";
                        try {
                            // Grams use one decimal and ounces three; for example 15 g at ratio 15
                            // gives "15.0" and "225.0", and 0.529 oz at ratio 15 gives "0.529" and
                            // "7.935".
                            if (nowUnit == GRAM) {
                                coffee_weight_str = String.format(Locale.US, "%.1f", coffee_weight);
                                water_weight_str = String.format(Locale.US, "%.1f", coffee_weight * getRatio());
                            } else {
                                coffee_weight_str = String.format(Locale.US, "%.3f", coffee_weight);
                                water_weight_str = String.format(Locale.US, "%.3f", coffee_weight * getRatio());
                            }
                        } catch (Exception ex) {

                        }
                        BrewingToolObject brewingToolObject = new BrewingToolObject(method,
                                beanTitle.getText().toString(), "",
                                mGrind.getText().toString().replace(",", "."),
                                mRatio.getText().toString().replace(",", "."),
                                minutes * 60 + seconds,
                                coffee_weight_str,
                                water_weight_str, nowUnit,
                                temp.getText().toString().replace(",", "."), temp_unit.getText().toString(), bean_uuid);

                        // The ratio is saved once the weights are valid, even if the timer check
                        // below then stops the launch.
                        setting.setRatio(mRatio.getText().toString().replace(",", "."));
                        Intent it = null;
                        // A total time of "00:00" means the method has no timer steps, so the
                        // brewing screen is not opened.
                        if (!total_time.getText().toString().equals("00:00")) {
                            it = new Intent(BrewingToolPourOverActivity.this, BrewingToolPourOverMainActivity.class);
                        } else {
                            ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.string_no_timer));
                        }
                        if (it != null) {
                            it.putExtras(passBundle(brewingToolObject));
                            startActivity(it);
                            finish();
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        Button tare = (Button) findViewById(R.id.p2_5_button_tare);
        tare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tare is sent over the event bus as the SEND_TARE ordinal, only after the scale
                // has sent a weight.
                if (isConnected) {
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_connection));
                }
            }
        });

        Button ok = (Button) findViewById(R.id.p2_5_button_OK);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current scale reading into the bean weight; negative readings are
                // refused and larger ones are capped by checkWeight.
                try {
                    float weight_val = Float.parseFloat(weight.getText().toString().replace(",", "."));
                    if (weight_val < 0) {
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.invalid_weight));
                    } else {
                        checkWeight(weight_val);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        bean_unit = (TextView) findViewById(R.id.textView10);
        water_unit = (TextView) findViewById(R.id.textView101);
        // The unit labels and nowUnit start from the unit preference; a scale weight broadcast can
        // change them later through dispUnit.
        String g_ora_oz = CurrentUnitHelper.get_current_metric_string(this);
        bean_unit.setText(g_ora_oz);
        water_unit.setText(g_ora_oz);

        // Any unit string other than "g" is treated as ounces.
        if (g_ora_oz.equals("g")) nowUnit = 0;
        else nowUnit = 1;
        preUnit = nowUnit;

        scale_unit = (TextView) findViewById(R.id.p_2_5_scale_weight_unit);
        scale_unit.setText(g_ora_oz);

        temp = (EditText) findViewById(R.id.p2_5_temp);
        tempString = setting.getTemperature();
        temp_unit = (TextView) findViewById(R.id.p2_5_temp_unit);
        // The defaults are the same temperature in both units: 92.0 C times 1.8 plus 32 is 197.6
        // F.
        if (tempString.equals("F")) {
            temp.setText("197.6");
        } else {
            temp.setText("92.0");
        }
        temp_unit.setText(tempString);

        temp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // On Done the temperature is rewritten with one decimal; text that cannot be
                // parsed becomes "0.0".
                if (i == EditorInfo.IME_ACTION_DONE) {
                    float temp_f = 0;
                    try {
                        temp_f = Float.parseFloat(temp.getText().toString().replace(",", "."));
                    } catch (Exception ex) {

                    }
                    temp.setText(String.format(Locale.US, "%.1f", temp_f));
                }
                return false;
            }
        });

        temp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is filled with "0.0" and passed to checkTemprature, which may
                // replace it with a default if InputUtils.isTempValid rejects 0.
                if (temp.getText().toString().equals("")) {
                    temp.setText("0.0");
                    checkTemprature(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the ratio field on each call instead of caching it; text that cannot be parsed gives
     * 0, so the weight calculations then produce 0 water.
     */
    private float getRatio() {
        float ratio = 0;
        try {
            ratio = Float.valueOf(mRatio.getText().toString().replace(",", "."));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ratio;
    }

    /**
     * Copies the brew values into the extras read by the brewing screen; the key names, including
     * "weight_uint", must match what that screen reads.
     */
    private Bundle passBundle(BrewingToolObject brewingToolObject) {
        Bundle bundle = new Bundle();
        bundle.putString("type", brewingToolObject.type);

        bundle.putString("bean_name", brewingToolObject.bean_name);
        bundle.putString("brew_print", brewingToolObject.brew_print_file_name);
        bundle.putString("grind", brewingToolObject.grind_val);
        bundle.putString("beanweight", brewingToolObject.bean_weight);
        bundle.putString("waterweight", brewingToolObject.water_weight);
        bundle.putInt("weight_uint", brewingToolObject.weight_unit);
        bundle.putString("temp", brewingToolObject.temp);
        bundle.putString("ratio", brewingToolObject.ratio);
        bundle.putInt("total_time", brewingToolObject.total_time);
        bundle.putString("temp_unit", brewingToolObject.temp_unit);
        bundle.putString("bean_uuid", brewingToolObject.bean_uuid);

        return bundle;
    }

    private void setupActionBar() {
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode tells the bean picker result apart from the tool chooser result.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String newName = data.getExtras().getString("bean_name");
                    String uuid = data.getExtras().getString("bean_uuid");
                    // A leading "_" marks a name that needs cleaning; replace removes every
                    // underscore in it, so "_My_Bean" is shown as "MyBean".
                    if (newName.startsWith("_")) {
                        beanTitle.setText(newName.replace("_", ""));
                    } else {
                        beanTitle.setText(newName);
                    }
                    bean_uuid = uuid;
                }
                break;
            case BREWING_TOOL:
                if (resultCode == RESULT_OK) {
                    // Only the views are updated here; method is refreshed from preferences in
                    // onResume, which runs after this callback.
                    setBrewingTool(data.getExtras().getString("keymethod"));
                }
                break;
        }
    }

    /**
     * When the unit changes, the value is converted and shown in the new unit and preUnit is
     * updated; otherwise it is only reformatted. Grams use one decimal and ounces three: 15 g to
     * ounces gives "0.529" and water at ratio 15 gives "7.937". Setting bean_weight fires its
     * watcher, but the water text set right after it is the one that stays.
     */
    public void setWeight(float value, int oldUnit, int newUnit, final float ratio) {
        if (oldUnit != newUnit) {
            if (newUnit == 0) {
                //oz to gram
                bean_weight.setText(String.format(Locale.US, "%.1f", value * oz2g));
                water_weight.setText(String.format(Locale.US, "%.1f", value * oz2g * ratio));
            } else if (newUnit == 1) {
                //gram to oz
                bean_weight.setText(String.format(Locale.US, "%.3f", value * g2oz));
                water_weight.setText(String.format(Locale.US, "%.3f", value * g2oz * ratio));
            }
            preUnit = newUnit;
        } else {
            if (newUnit == 0) {
                bean_weight.setText(String.format(Locale.US, "%.1f", value));
                water_weight.setText(String.format(Locale.US, "%.1f", value * ratio));
            } else if (newUnit == 1) {
                bean_weight.setText(String.format(Locale.US, "%.3f", value));
                water_weight.setText(String.format(Locale.US, "%.3f", value * ratio));
            }
        }

    }

    /**
     * Looks up the timer row for the method key, sums the step times that JsonHandler parses from
     * its JSON, and shows the total as minutes and seconds; no row gives 0 and 0. For example
     * steps of 30, 60 and 120 seconds give 210, so 3 minutes and 30 seconds.
     */
    private void getTime(String key) {

        QueryBuilder<Methods> builder = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(key));
        List<Methods> list = builder.build().list();
        long total = 0;
        if (list.size() > 0) {
            JsonHandler jsonHandler = new JsonHandler();
            // Only the first matching row is used if several share the key.
            List<TimerElement> arr = jsonHandler.getTimerList(list.get(0).getTimer().toString(), list.get(0).getMethod().toString());
            for (int i = 0; i != arr.size(); i++) {
                total = total + Long.valueOf(arr.get(i).time);
            }
        }
        minutes = (int) (total / 60);
        seconds = (int) (total % 60);
        total_time.setText(InputUtils.timeFormat(minutes) + ":" + InputUtils.timeFormat(seconds));
    }

    /**
     * Computes the same total as getTime, but opens a fresh helper and session on priveza_timer_db
     * for each call, so it does not reuse the session from onCreate.
     */
    private void updateTime(String key) {
        DaoMaster.DevOpenHelper updateHelper = new DaoMaster.DevOpenHelper(this, "priveza_timer_db", null);
        SQLiteDatabase db = updateHelper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        MethodsDao methodsDao = daoSession.getMethodsDao();
        QueryBuilder<Methods> builder = methodsDao.queryBuilder().where(MethodsDao.Properties.Method.eq(key));
        List<Methods> list = builder.build().list();
        updateHelper.close();
        long total = 0;
        if (list.size() > 0) {
            JsonHandler jsonHandler = new JsonHandler();
            List<TimerElement> arr = jsonHandler.getTimerList(list.get(0).getTimer().toString(), list.get(0).getMethod().toString());
            for (int i = 0; i != arr.size(); i++) {
                total = total + Long.valueOf(arr.get(i).time);
            }
        }
        minutes = (int) (total / 60);
        seconds = (int) (total % 60);
        total_time.setText(InputUtils.timeFormat(minutes) + ":" + InputUtils.timeFormat(seconds));
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("co.priveza.scale.service.ACTION_DATA_AVAAILABLE".equals(action)) {
                try {
                    // Type 0 carries a weight string and unit and marks the scale as connected;
                    // type 1 carries the battery as a float. Other types and any exception are
                    // ignored.
                    int data_type = intent.getExtras().getInt("co.priveza.scale.service.DATA_TYPE");

                    switch (data_type) {
                        case 0: // weight
                            isConnected = true;
                            String weight_str = intent.getExtras().getString("co.priveza.scale.service.EXTRA_DATA");
                            dispWeight(weight_str);
                            int newWeightType = intent.getExtras().getInt("co.priveza.scale.service.UNIT");
                            // The unit is handled after the weight text is posted, so the label
                            // may change just after the number.
                            dispUnit(newWeightType);
                            break;
                        case 1: // battery
                            float batt_f = intent.getExtras().getFloat("co.priveza.scale.service.EXTRA_DATA");
                            dispBatt(String.valueOf(batt_f));
                            break;
                        default:
                            break;
                    }

                } catch (Exception ex) {
                }

            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.brewing_tool_pour_over, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.brew_setting:
                // The settings screen can change the tool and temperature unit; onResume applies
                // those changes when this screen returns.
                startActivity(new Intent(this, BrewingToolSettingsActivity.class));
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When the temperature unit preference no longer matches the shown label, the value is
     * converted: 92.0 C becomes 92 times 1.8 plus 32 = 197.6 F, and 197.6 F becomes 165.6 times
     * 0.5555 = 91.99, shown as "92.0". The label is updated in all cases.
     */
    private void refreshTemprature() {
        tempString = setting.getTemperature();
        if (!tempString.equals(temp_unit.getText().toString())) {
            float c_f = 0;
            // The field always holds dot-decimal text here, because the default and the Done
            // handler write it with Locale.US.
            float value = Float.parseFloat(temp.getText().toString());

            if (tempString.equals("F")) {
                c_f = (float) (value * 1.8 + 32);
            } else if (tempString.equals("C")) {
                c_f = (float) ((value - 32) * 0.5555);
            }

            temp.setText(String.format(Locale.US, "%.1f", c_f));
        }
        temp_unit.setText(tempString);
    }

    /**
     * Validates the value with InputUtils.isTempValid for the shown unit; a rejected value is
     * replaced by the unit's default and shown with a toast, and an accepted one is written back
     * as text.
     */
    public void checkTemprature(float value) {
        if (!InputUtils.isTempValid(value, temp_unit.getText().toString())) {
            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string.invalid_temprature));
            if (temp_unit.getText().toString().equals("F")) {
                temp.setText("197.6");
            } else if (temp_unit.getText().toString().equals("C")) {
                temp.setText("92.0");
            }
        } else {
            temp.setText(String.valueOf(value));
        }
    }

    /**
     * Caps the bean weight at 100 g or 3.527 oz and shows a toast when it is capped, then rewrites
     * the bean and water fields through setWeight. For example 120 g at ratio 15 becomes "100.0"
     * and "1500.0".
     */
    private void checkWeight(float value) {
        ApplicationUtils.logcat(TAG, "checkWeight " + value);
        if ((nowUnit == GRAM) && (value > 100)) {
            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string.over_bean_weight_gram));
            value = 100;
            // preUnit is passed as the old unit, so a pending unit change also converts the value
            // here.
            setWeight(value, preUnit, nowUnit, getRatio());
        } else if ((nowUnit == OUNCE) && (value > 3.527)) {
            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string.over_bean_weight_oz));
            value = 3.527f;
            setWeight(value, preUnit, nowUnit, getRatio());
        } else {
            setWeight(value, preUnit, nowUnit, getRatio());
        }
    }

}
