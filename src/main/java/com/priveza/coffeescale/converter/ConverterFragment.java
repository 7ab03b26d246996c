/*
 * Runs a coffee brew-ratio calculator screen in which the user types a bean weight, a water weight
 * and a ratio, and the other weight is filled in as bean × ratio or water ÷ ratio, in grams or
 * ounces. The onFocus field records which weight drives the result, and curr_unit and pre_unit
 * decide whether the driving value must first be converted between units. Scale readings arrive as
 * NEW_WEIGHT messages on scaleHandler, which refresh the readout and unit icons and republish the
 * reading on the EventBus. EventBus subscriptions are registered in onResume and removed in
 * onPause and onDestroy, and connection events recolour the readout. The tare and confirm buttons
 * act only while a scale is connected, and confirm copies the live reading into the focused field.
 */
package com.priveza.coffeescale.converter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.SettingElementDAO;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.UpdateWeight;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.remotescale.WeightChangeEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.InputUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Fragment built through makeFragment; the onEvent methods are found by greenrobot EventBus by
 * their name and parameter type.
 */
public class ConverterFragment extends Fragment {

    private static final String TAG = "ConverterFragment";
    /**
     * Unit codes compared with the int in the scale message's unit extra; in scaleHandler any
     * value other than GRAM takes the ounce branch.
     */
    private static final int GRAM = 0;
    private static final int OZ = 1;
    /**
     * Values stored under the setUnit key when the user toggles units.
     */
    private static final String GRAM_STRING = "grams";
    private static final String OZ_STRING = "ounce";
    /**
     * Conversion factors, for example 1 oz × 28.349524 gives "28.3" g at one decimal, and 20 g ×
     * 0.035274 gives "0.705" oz.
     */
    private static final float oz2g = 28.349524f;
    private static final float g2oz = 0.035274f;
    /**
     * Caps written back by checkWeight when InputUtils rejects a gram or ounce entry.
     */
    private static final float gramMaxValue = 2834924;
    private static final float ozMaxValue = 99999;
    public static final String setUnit = "unit";
    /**
     * The only two values ever assigned to onFocus, so the == comparisons in getFocus match them
     * by reference.
     */
    private static final String BEAN = "bean";
    private static final String WATER = "water";
    /**
     * Starting ratio of 15 water units per bean unit, so 20 g of beans yields 300.0 g of water.
     */
    private static final int UNIT_INIT = 15;
    /**
     * Message.what code that scaleHandler acts on; other codes are ignored.
     */
    public static final int NEW_WEIGHT = 0;

    private EditText editRatio;
    private EditText editBean;
    private EditText editWater;
    private RelativeLayout rlRatio;
    private RelativeLayout rlBean;
    private RelativeLayout rlWater;
    private ImageView beanUnit;
    private ImageView waterUnit;
    private TextView converterWeight;
    private TextView converterUnit;
    private ImageView btnTare;
    private ImageView btnConfirm;

    SettingElementDAO settingElementDAO;
    private Context mContext;
    /**
     * Names the field the user last worked in (BEAN or WATER); the other field is computed from
     * it.
     */
    private String onFocus;

    /**
     * curr_unit is the unit now shown, and pre_unit is the unit the field values were last written
     * in; when the two differ, the setters convert the value and then set pre_unit to curr_unit.
     */
    private int curr_unit = GRAM;
    private int pre_unit = GRAM;
    /**
     * Water-to-bean multiplier, updated on every ratio keystroke that parses.
     */
    private float ratioChoosed = UNIT_INIT;
    private float inputNumber = 0.0f;
    EventBus bus = EventBus.getDefault();
    /**
     * Set true by an UpdateWeight event or a NEW_WEIGHT message, and false by a disconnected
     * ScaleConnectionEvent; it gates tare and confirm and decides whether changeUnit updates the
     * icons itself.
     */
    private boolean if_connected = false;
    private Handler mainActivityHandler;

    Handler lock_handler = new Handler();


    /**
     * Creates the fragment and stores the caller's handler in a field before returning it.
     */
    public static Fragment makeFragment(Handler handler) {
        ConverterFragment converterFragment = new ConverterFragment();
        converterFragment.setHandler(handler);
        return converterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_converter, container, false);
        // The settings DAO opened here is closed in onDestroy.
        settingElementDAO = new SettingElementDAO(getActivity());
        // Asks listeners on the bus for the currently connected scale before the views are wired.
        bus.post(new GetCurrentConnectedScaleEvent());
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the DAO or unregistering may throw; the catch keeps that from escaping the
        // lifecycle callback.
        try {
            settingElementDAO.close();
            bus.unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on each resume and is undone in onPause, so events are received
        // only while the screen is in the foreground; any exception from register is absorbed.
        try {
            bus.register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            bus.unregister(this);
        } catch (Exception e){
        }
    }

    private void initViews(View view) {
        rlRatio = (RelativeLayout) view.findViewById(R.id.p7_rl_ratio);
        editRatio = (EditText) view.findViewById(R.id.fragment_converter_ratio);
        editWater = (EditText) view.findViewById(R.id.p7_converter_text_weight);
        editBean = (EditText) view.findViewById(R.id.editBean);
        rlBean = (RelativeLayout) view.findViewById(R.id.converter_rl_bean);
        rlWater = (RelativeLayout) view.findViewById(R.id.converter_rl_water);
        beanUnit = (ImageView) view.findViewById(R.id.converter_bean_unit);
        waterUnit = (ImageView) view.findViewById(R.id.converter_water_unit);
        converterUnit = (TextView) view.findViewById(R.id.converter_unit);
        converterWeight = (TextView) view.findViewById(R.id.converter_weight);
        btnTare = (ImageView) view.findViewById(R.id.p7_converter_tare);
        btnConfirm = (ImageView) view.findViewById(R.id.p7_converter_confirm);

        // With no scale known, the screen starts in grams with beans as the driving field;
        // otherwise, a nonzero bean value is reset to zero in the current unit's format.
        if(if_connected == false) {
            curr_unit = GRAM;
            pre_unit = GRAM;
            onFocus = BEAN;
        }else {
            try {
                // Parsing the freshly inflated text throws if it is empty or not numeric; the
                // catch logs that and leaves the fields as they are.
                if (Float.parseFloat(editBean.getText().toString()) != 0) {
                    if (curr_unit == GRAM) {
                        pre_unit = GRAM;
                        editBean.setText("0.0");
                        editWater.setText("0.0");
                    } else if (curr_unit == OZ) {
                        pre_unit = OZ;
                        // Ounce values show four decimals when MainActivity.isCinco is set and
                        // three otherwise, matching setBeanWeight.
                        if (MainActivity.isCinco) {
                            editBean.setText("0.0000");
                            editWater.setText("0.0000");
                        } else {
                            editBean.setText("0.000");
                            editWater.setText("0.000");
                        }
                    }

                }
            }catch (Exception e1){
                ApplicationUtils.logError(TAG, e1.getMessage());
            }
        }


        // Tapping the ratio row focuses the ratio field and sends it a synthetic down/up touch
        // pair at (0,0), so the EditText handles it like a real tap on the field.
        rlRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRatio.clearFocus();
                editRatio.requestFocus();
                editRatio.setSelectAllOnFocus(true);
                editRatio.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0, 0, 0));
                editRatio.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0, 0, 0));

            }
        });


        // Recomputes after every ratio keystroke: typing "1" then "6" applies ratio 1 and then 16.
        // Text that does not parse, such as "" or ".", throws, and ratioChoosed keeps its last
        // value.
        editRatio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    ratioChoosed = Float.parseFloat(s.toString());
                    getFocus();
                } catch (Exception e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // On Done the ratio is re-parsed and shown with one decimal ("16" becomes "16.0"), which
        // fires the text watcher again. Unparseable text sets the ratio to 0, so a bean-driven
        // recompute gives 0 water. Returning false lets the editor's default Done handling run as
        // well.
        editRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ratioChoosed = Float.parseFloat(editRatio.getText().toString());
                        editRatio.setText(String.format(Locale.US, "%.1f", ratioChoosed));
                    } catch (Exception e) {
                        ratioChoosed = 0;
                    }
                    getFocus();
                }
                return false;
            }
        });

        // A finger-down on the bean field marks beans as the driver and highlights its row;
        // returning false keeps the normal cursor and keyboard handling.
        editBean.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBeanFocusViews();
                }
                return false;
            }
        });

        // A row tap does the same as touching the field, then fakes a tap so the field takes
        // focus.
        rlBean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeanFocusViews();
                editBean.requestFocus();
                editBean.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                editBean.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
                // Select-all is applied on later focus gains, after this synthetic tap has been
                // handled.
                editBean.setSelectAllOnFocus(true);
            }
        });

        // Shrinks the bean text from 32 to 26 when the sequence captured in beforeTextChanged is
        // longer than 7 characters, so long values fit.
        editBean.addTextChangedListener(new TextWatcher() {
            private CharSequence ch;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence != null){
                    ch = charSequence;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(ch.length() > 7){
                    editBean.setTextSize(26);
                } else {
                    editBean.setTextSize(32);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editBean.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Non-empty input goes through checkWeight for range capping; empty input becomes
                // zero in the unit's format, and the recompute then sets water to zero.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onFocus = BEAN;
                    if(!editBean.getText().toString().equals("")) {
                        checkWeight(editBean);
                    }else {
                        if (curr_unit == GRAM) {
                            editBean.setText("0.0");
                        } else {
                            if (MainActivity.isCinco) {
                                editBean.setText("0.0000");
                            } else {
                                editBean.setText("0.000");
                            }
                        }
                        getFocus();
                    }
                }
                return false;
            }
        });

        // The water row and field mirror the bean row and field, making water the driving value.
        rlWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWaterFocusViews();
                editWater.requestFocus();
                editWater.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                editWater.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
                editWater.setSelectAllOnFocus(true);
            }
        });

        editWater.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    setWaterFocusViews();
                }
                return false;
            }
        });

        editWater.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        // Water input is committed on an Enter key-down rather than an IME action.
        // MotionEvent.ACTION_DOWN and KeyEvent.ACTION_DOWN are both 0, so the check matches key
        // presses. Returning true consumes the Enter key.
        editWater.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    onFocus = WATER;
                    if(!editWater.getText().toString().equals("")) {
                        checkWeight(editWater);
                    }else {
                        if(curr_unit == GRAM) {
                            editWater.setText("0.0");
                        } else {
                            editWater.setText("0.000");
                        }
                        getFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Each unit icon first makes its own field the driver, so changeUnit converts from that
        // field's value.
        beanUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFocus = BEAN;
                changeUnit();
            }
        });

        waterUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFocus = WATER;
                changeUnit();
            }
        });

        btnTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tare command id (an enum ordinal) over the bus only while connected;
                // otherwise shows a no-connection toast.
                if(if_connected){
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                }else {
                    ApplicationUtils.toaster(mContext, mContext.getResources().getString(R.string.no_connection));
                }
            }
        });

        // Confirm takes the live scale readout as the focused field's value. Unparseable text
        // counts as 0 and negative readings are refused. For example, a 20.0 g reading with beans
        // focused and ratio 15 gives bean 20.0 and water 300.0.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (if_connected){
                    try {
                        inputNumber = Float.parseFloat(converterWeight.getText().toString());
                    } catch (Exception e) {
                        inputNumber = 0;
                    }
                    if (inputNumber < 0){
                        ApplicationUtils.toaster(mContext, mContext.getResources().getString(R.string.invalid_weight));
                    } else {
                        getFocus(inputNumber);
                    }
                } else {
                    ApplicationUtils.toaster(mContext, mContext.getResources().getString(R.string.no_connection));
                }
            }
        });

    }

    /**
     * Any weight update proves a scale is talking, so tare and confirm become available.
     */
    public void onEvent(UpdateWeight event){
        if_connected = true;
    }

    /**
     * Receives NEW_WEIGHT messages whose data holds "WEIGHT" as text, the unit int and the isCinco
     * flag. The UI work is posted to the activity's UI thread, and if the fragment is detached,
     * getActivity is null and the exception is swallowed.
     */
    private Handler scaleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == NEW_WEIGHT){
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if_connected = true;
                            connectionSuccess();
                            // Commas become dots so Float.valueOf accepts readings formatted with
                            // a comma decimal separator.
                            String weight = msg.getData().getString("WEIGHT").replace(",", ".");
                            if (weight != null) {
                                curr_unit = msg.getData().getInt("co.priveza.scale.service.UNIT");
                                ApplicationUtils.logcat(TAG, "unit : " + curr_unit);
                                boolean isCinco = msg.getData().getBoolean("isCinco");
                                if (curr_unit == GRAM) {
                                    converterUnit.setText("g");
                                    beanUnit.setImageResource(R.drawable.gram);
                                    waterUnit.setImageResource(R.drawable.gram);
                                    // The reading is republished as a WeightChangeEvent whose
                                    // boolean is true for ounces, together with the isCinco flag.
                                    EventBus.getDefault().post(new WeightChangeEvent(Float.valueOf(weight) + (float) 0.01, false, isCinco));
                                } else {
                                    converterUnit.setText("oz");
                                    beanUnit.setImageResource(R.drawable.ounce);
                                    waterUnit.setImageResource(R.drawable.ounce);
                                    EventBus.getDefault().post(new WeightChangeEvent(Float.valueOf(weight) + (float) 0.01, true, isCinco));
                                }
                                converterWeight.setText(weight);
                                // When the scale reports a unit other than the one the fields were
                                // last written in, the fields are converted. For example, bean
                                // 20.0 g at ratio 15 becomes bean 0.705 and water 10.582 when the
                                // scale switches to ounces.
                                if (curr_unit != pre_unit) {
                                    getFocus();
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Exposes the handler so scale readings can be delivered to this screen.
     */
    public Handler getScaleHandler(){
        return scaleHandler;
    }

    public void setHandler(Handler h) {
        mainActivityHandler = h;
    }

    /**
     * EventBus calls this on the posting thread, so the view changes are sent to the UI thread; a
     * disconnect greys the readout and a connect turns it black.
     */
    public void onEvent(ScaleConnectionEvent event) {
        if (event.isConnected() == false) {
            if_connected = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_connect_scale_failed_fragment();
                }
            });
        } else {
            connectionSuccess();
        }
    }

    private void show_connect_scale_failed_fragment() {
        // Guards against the event arriving before initViews has found the views.
        if (converterWeight != null) {
            converterWeight.setTextColor(mContext.getResources().getColor(R.color.priveza_dividing_line));
            converterUnit.setTextColor(mContext.getResources().getColor(R.color.priveza_dividing_line));
        }
    }

    /**
     * Restores the readout colour on the UI thread; mContext is null until onAttach has run.
     */
    private void connectionSuccess() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContext != null) {
                        converterWeight.setTextColor(mContext.getResources().getColor(R.color.priveza_black));
                        converterUnit.setTextColor(mContext.getResources().getColor(R.color.priveza_black));
                    }
                } catch (Exception e) {
                    ApplicationUtils.logError(TAG, "connectionSuccess() : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Recomputes from the driving field's current text, passing pre_unit so a pending unit change
     * is applied. Negative values are skipped, and text that does not parse (for example empty) is
     * printed and ignored.
     */
    private void getFocus(){
        try {
            if(onFocus == BEAN && Float.parseFloat(editBean.getText().toString()) >= 0){
                setBeanWeight(Float.parseFloat(editBean.getText().toString()), pre_unit, curr_unit);
            }else if (onFocus == WATER && Float.parseFloat(editWater.getText().toString()) >= 0){
                setWaterWeight(Float.parseFloat(editWater.getText().toString()), pre_unit);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as above, but with a value supplied by the caller instead of the field's text.
     */
    private void getFocus(float weight){
        if(onFocus == BEAN){
            setBeanWeight(weight, pre_unit,curr_unit);
        }else if (onFocus == WATER){
            setWaterWeight(weight, pre_unit);
        }
    }

    /**
     * Saves the new unit, sends the change-unit command and records the old unit in pre_unit.
     * While connected, the icons and conversion wait for the scale's next NEW_WEIGHT message,
     * whose new unit triggers getFocus; offline, the switch is applied locally at once.
     */
    private void changeUnit() {
        if (curr_unit == GRAM) {
            settingElementDAO.replaceSettingElement(setUnit, OZ_STRING);
            EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(), ScaleCommandType.set_unit.OZ.ordinal()));
            pre_unit = GRAM;
            curr_unit = OZ;
            if(if_connected == false) {
                beanUnit.setImageResource(R.drawable.ounce);
                waterUnit.setImageResource(R.drawable.ounce);
                getFocus();
            }
        } else if (curr_unit == OZ) {
            settingElementDAO.replaceSettingElement(setUnit, GRAM_STRING);
            EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(), ScaleCommandType.set_unit.GRAM.ordinal()));
            pre_unit = OZ;
            curr_unit = GRAM;

            if(if_connected == false) {
                beanUnit.setImageResource(R.drawable.gram);
                waterUnit.setImageResource(R.drawable.gram);
                getFocus();
            }
        }
    }

    /**
     * Water drives: bean = water ÷ ratio, so 300 g at ratio 15 gives bean 20.0. When the units
     * differ the water is converted first: 10 oz becomes water 283.5 and bean 18.9. The pre_unit
     * parameter hides the field, which is updated through this.
     */
    public void setWaterWeight(float weight, int pre_unit) {
        if (pre_unit == curr_unit) {
            if (curr_unit == GRAM) {
                editBean.setText(String.format(Locale.US, "%.1f", weight / ratioChoosed));
                editWater.setText(String.format(Locale.US, "%.1f", weight));
            } else {
                editBean.setText(String.format(Locale.US, "%.3f", weight / ratioChoosed));
                editWater.setText(String.format(Locale.US, "%.3f", weight));
            }
        } else {
            if (curr_unit == GRAM) {
                editBean.setText(String.format(Locale.US, "%.1f",
                        weight * oz2g / ratioChoosed));
                editWater.setText(String.format(Locale.US, "%.1f", weight * oz2g));
                this.pre_unit = curr_unit;
            } else {
                editBean.setText(String.format(Locale.US, "%.3f",
                        weight * g2oz / ratioChoosed));
                editWater.setText(String.format(Locale.US, "%.3f", weight * g2oz));
                this.pre_unit = curr_unit;
            }
        }
    }

    /**
     * Beans drive: water = bean × ratio, with more decimals when isCinco is set, so 20 g at ratio
     * 15 gives "20.00"/"300.00" or "20.0"/"300.0". When the units differ the bean value is
     * converted first: 1 oz becomes bean 28.3 and water 425.2 in grams.
     */
    public void setBeanWeight(float weight, int pre_unit, int curr_unit) {
        if (pre_unit == curr_unit) {
            if (pre_unit == GRAM) {
                if (MainActivity.isCinco) {
                    editBean.setText(String.format(Locale.US, "%.2f", weight));
                    editWater.setText(
                            String.format(Locale.US, "%.2f", weight * ratioChoosed));
                } else {
                    editBean.setText(String.format(Locale.US, "%.1f", weight));
                    editWater.setText(
                            String.format(Locale.US, "%.1f", weight * ratioChoosed));
                }
            } else {
                if (MainActivity.isCinco) {
                    editBean.setText(String.format(Locale.US, "%.4f", weight));
                    editWater.setText(
                            String.format(Locale.US, "%.4f", weight * ratioChoosed));
                } else {
                    editBean.setText(String.format(Locale.US, "%.3f", weight));
                    editWater.setText(
                            String.format(Locale.US, "%.3f", weight * ratioChoosed));
                }
            }
        } else {
            if (curr_unit == GRAM) {
                if (MainActivity.isCinco) {
                    editBean.setText(String.format(Locale.US, "%.2f", weight * oz2g));
                    editWater.setText(String.format(Locale.US, "%.2f",
                            weight * oz2g * ratioChoosed));
                } else {
                    editBean.setText(String.format(Locale.US, "%.1f", weight * oz2g));
                    editWater.setText(String.format(Locale.US, "%.1f",
                            weight * oz2g * ratioChoosed));
                }
            } else {
                if (MainActivity.isCinco) {
                    editBean.setText(String.format(Locale.US, "%.4f", weight * g2oz));
                    editWater.setText(String.format(Locale.US, "%.4f",
                            weight * g2oz * ratioChoosed));
                } else {
                    editBean.setText(String.format(Locale.US, "%.3f", weight * g2oz));
                    editWater.setText(String.format(Locale.US, "%.3f",
                            weight * g2oz * ratioChoosed));
                }
            }
            // Recording the new unit stops the next recompute from converting the same value a
            // second time.
            this.pre_unit = curr_unit;
        }
    }

    /**
     * Highlights the bean row, clears the water row's highlight and makes beans the driver.
     */
    public void setBeanFocusViews() {
        rlBean.setBackgroundColor(mContext.getResources().getColor(R.color.priveza_bg_grey));
        rlWater.setBackground(null);
        onFocus = BEAN;
    }

    public void setWaterFocusViews() {
        onFocus = WATER;
        rlBean.setBackground(null);
        rlWater.setBackgroundColor(mContext.getResources().getColor(R.color.priveza_bg_grey));
    }

    /**
     * Commits typed input: commas are read as dots, and a value that InputUtils rejects for the
     * current unit triggers a toast and is replaced by the cap, both in the field and in the
     * recompute. Input that fails to parse is reset to zero text, then recomputed from the field.
     */
    public void checkWeight(TextView editText) {
        float result;
        try {
            result = Float.parseFloat(editText.getText().toString().replace(",", "."));
            if (curr_unit == GRAM && !InputUtils.isGramValid(result)) {
                ApplicationUtils.toaster(mContext,
                        mContext.getResources().getString(R.string.over_gram_weight));
                result = gramMaxValue;
                editText.setText("2834924.0");
            } else if (curr_unit == OZ && !InputUtils.isOunceValid(result)) {
                ApplicationUtils.toaster(mContext,
                        mContext.getResources().getString(R.string.over_ounce_weight));
                result = ozMaxValue;
                editText.setText("99999.000");
            }
            getFocus(result);
        } catch (Exception e) {
            if (curr_unit == GRAM) {
                editText.setText("0.0");
            } else {
                editText.setText("0.000");
            }
            getFocus();
        }
    }

}
