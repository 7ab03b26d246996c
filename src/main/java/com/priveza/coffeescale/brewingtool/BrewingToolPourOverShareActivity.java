/*
 * Runs the review screen shown after a brew with a scale. It rebuilds a BrewingToolObject from the
 * launching intent's extras, or from the saved state, and reads the recorded weight data through
 * BrewingToolFileHelper. It converts that data, saves a first BrewprintEntity at once and draws
 * the graph in a BrewprintFragmentNew. The user can then edit ratio, grind, temperature, notes and
 * rating, and can attach a camera or gallery photo that goes through CropImage before it is shown
 * beside a smaller graph. Save and share both wait until a ReplayDoneEvent arrives on the
 * EventBus, then render the visible layout to a JPEG. Every path updates and re-saves the one
 * brewprintEntity created in onCreate.
 */
package com.priveza.coffeescale.brewingtool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.misc.TextViewDoubleHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.acaiacoffee.newbrewprint.BrewprintFragmentNew;
import com.priveza.acaiacoffee.newbrewprint.ReplayDoneEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Call order matters here: onCreate builds brewingToolObject before init_views and
 * convert_and_draw read it. The bus is registered in onCreate and unregistered in onDestroy.
 */
public class BrewingToolPourOverShareActivity extends FragmentActivity {
    private final static String TAG = BrewingToolPourOverShareActivity.class.getSimpleName();

    /**
     * Default EventBus instance. This activity subscribes to it for ReplayDoneEvent and
     * GetBeanNameEvent through its onEvent methods.
     */
    EventBus bus = EventBus.getDefault();
    int start = 0;
    private String target = "Pour Over";
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches only on TAKE_PHOTO,
     * PICK_PHOTO and CROP_PHOTO.
     */
    static final int TAKE_PHOTO = 1;
    static final int PICK_PHOTO = 2;
    static final int CROP_PHOTO = 3;
    static final int SHARE_PHOTO = 4;

    public static final int CAMERA = 0;
    public static final int ALBUM = 1;

    private final static String debug_black_screen = "black_screen";
    /**
     * bWeight is parsed once in init_views from the bean weight text. wWeight is recomputed as
     * bWeight times chooseRatio each time the ratio field changes.
     */
    private float bWeight = 0, wWeight = 0;
    private Float chooseRatio = 1f;
    public String targetText = "";
    /**
     * Created in onCreate and first saved by saveBrewprintSugar. It is then updated and saved
     * again by the crop result, save_details and saveGraphPhoto, so all of them work on the same
     * entity.
     */
    private BrewprintEntity brewprintEntity;

    private SharedPreferences settings;

    private BrewingToolObject brewingToolObject;
    private TextView coffeeBean, beanweight, waterweight, time, targetWeight, actualWeight;
    private TextView bWeightUnit, wWeightUnit, tempunit;
    private EditText ratio, grind, notes, temp;

    private ImageView image, logo, shareLogo, icon;

    private RatingBar ratingBar;
    private RelativeLayout container, graph_container;

    private FrameLayout brewprint_fragment_container, brewprint_fragment_container_small;

    /**
     * Kept after convert_and_draw so that loadImage can build a second graph fragment from the
     * same data, final weight and target weight.
     */
    private ConvertedBrewprintData convertedBrewprintData;
    private double waterWeight, targetWeightVal;
    private ImageView picButton;

    //camera
    private RelativeLayout rl_camera;
    private  Dialog dialog;
    /**
     * JPEG file that receives both the camera output and the copied gallery image. createTmpFile
     * replaces it before each capture or pick, and cropImage and loadImage read it afterwards.
     */
    private File tmpFile;

    private Switch privacy_switch;

    public String brew_print_photo;

    public String brew_print_icon;

    private  int total_time=0;

    /**
     * Set only by ReplayDoneEvent and cleared when loadImage swaps in a new graph fragment. While
     * it is false, save and share do nothing.
     */
    private boolean isReplayDone=false;

    private  BrewingToolFileHelper fileHelper;

    /**
     * Localized method name taken from R.array.brewing_tool_method in init_views. It stays empty
     * when the type matches no entry.
     */
    private String brewint_tool = "";
     /* Pour Over, Aeropress etc..*/

    private boolean if_allow_fragment_change = false;

    /**
     * Timestamp taken once in onCreate, so every save or share from this screen writes to the same
     * share image names.
     */
    private String store_pic_name = "";

    /**
     * True only after a crop returned a path. It decides whether the whole photo container or only
     * the graph container is rendered into the saved or shared image.
     */
    private boolean if_take_picture = false;

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 0x4c;

    private Bitmap cameraBMP;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, which
     * then resumes the camera or gallery flow once the user has answered.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    private final int PERMISSIONS_REQUEST_STORAGE = 11;

    /**
     * Writes exactly the keys that onCreate reads back, including the spelling weight_uint, so a
     * recreated activity rebuilds the same BrewingToolObject. These keys must stay in step with
     * the reader and the launching intent. The actual water weight is stored with commas turned
     * into dots, so "250,5" is saved as "250.5".
     */
    private void saveBundle(Bundle stateBundle, BrewingToolObject brewingToolObject) {
        stateBundle.putString("type", brewingToolObject.type);
        stateBundle.putString("bean_name", brewingToolObject.bean_name);
        stateBundle.putString("brew_print", brewingToolObject.brew_print_file_name);
        stateBundle.putString("grind", brewingToolObject.grind_val);
        stateBundle.putInt("total_time", brewingToolObject.total_time);
        stateBundle.putString("beanweight", brewingToolObject.bean_weight);
        stateBundle.putString("waterweight", brewingToolObject.water_weight);
        stateBundle.putInt("weight_uint", brewingToolObject.weight_unit);
        stateBundle.putString("temp", brewingToolObject.temp);
        stateBundle.putString("temp_unit", brewingToolObject.temp_unit);
        stateBundle.putString("ratio", brewingToolObject.ratio);
        stateBundle.putString("actual_waterweight", brewingToolObject.actual_water_weight.replace(",", "."));
        stateBundle.putString("bean_uuid", brewingToolObject.bean_uuid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Returns early when onCreate finished before building brewingToolObject, which leaves
        // nothing to save.
        super.onSaveInstanceState(outState);
        if (this.brewingToolObject == null)
            return;
        saveBundle(outState, brewingToolObject);
        if (brewprintEntity.getId() != null)
            outState.putLong("brewprint_id", brewprintEntity.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_pour_over_share);
        store_pic_name = ApplicationUtils.getTimeStamp();

        setupActionBar();

        // Intent extras take priority whenever they are present. The saved bundle is used only
        // when the intent carried no extras. With neither, the screen closes at once.
        Bundle bundle = getIntent().getExtras() == null ? savedInstanceState : getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(this,"Some data is missing, please try again.",Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        this.brewingToolObject =
                new BrewingToolObject(
                        bundle.getString("type"),
                        bundle.getString("bean_name"),
                        bundle.getString("brew_print"),
                        bundle.getString("grind"),
                        bundle.getString("ratio"),
                        bundle.getInt("total_time"),
                        bundle.getString("beanweight"),
                        bundle.getString("waterweight"),
                        bundle.getInt("weight_uint"),
                        bundle.getString("temp"),
                        bundle.getString("temp_unit"),
                        bundle.getString("bean_uuid")
                );
        // The actual water weight is not a constructor argument, so it is set separately from the
        // same bundle.
        this.brewingToolObject.actual_water_weight = bundle.getString("actual_waterweight");

        // Registration must come before any ReplayDoneEvent is posted. Otherwise isReplayDone
        // stays false and save and share never run.
        bus.register(this);
        settings = getSharedPreferences("TIMER_INIT", 0);

        fileHelper = new BrewingToolFileHelper(this);
        // Prepares the recorded file named by the brew_print extra. convert_and_draw later reads
        // it through the same helper.
        fileHelper.init_file_read(brewingToolObject.brew_print_file_name);

        init_views();

        // Must exist before convert_and_draw, because saveBrewprintSugar fills and saves this
        // object. A recreated screen takes back the entity it had saved.
        brewprintEntity = savedInstanceState != null && savedInstanceState.containsKey("brewprint_id")
                ? BrewprintEntity.findById(BrewprintEntity.class, savedInstanceState.getLong("brewprint_id"))
                : new BrewprintEntity();

        this.convert_and_draw();
    }


    /**
     * Gives both graph containers a 620:360 width-to-height shape based on the display width.
     * Multiplying before dividing keeps integer precision: a 1080 px wide display gives
     * 1080*360/620 = 627.
     */
    private void resizeBrewprintNoPic(){
        Display display = getWindowManager().getDefaultDisplay();
        int maxWidth = display.getWidth();
        int h = maxWidth*360/620;
        brewprint_fragment_container.getLayoutParams().height=h;
        brewprint_fragment_container.requestLayout();
        brewprint_fragment_container_small.getLayoutParams().height=h;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * With a photo shown, the graph gets a third of the display width, for example 1080/3 = 360
     * px.
     */
    private void resizeBrewprintPic(){
        Display display = getWindowManager().getDefaultDisplay();
        int maxWidth = display.getWidth();
        int h = maxWidth*1/3;
        brewprint_fragment_container.getLayoutParams().height=h;
        brewprint_fragment_container.requestLayout();
        brewprint_fragment_container_small.getLayoutParams().height=h;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Saves the first version of the entity from the recorded data alone, before the user edits
     * anything. Note, photo and rating start empty or zero, and share time gets the fixed date
     * parsed below. An UpdateListEvent is then posted so list subscribers can refresh.
     */
    private void saveBrewprintSugar(ConvertedBrewprintData brewprintData) {
        // A fresh UUID on each call, used both as the entity id and as the prefix of the CSV file
        // written below.
        String brewprintUUID = UUID.randomUUID().toString();
        ArrayList<Double> weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(brewprintData.rawFileWeight.getBytes());
        double totalWeight = 0;

        double averageFlowRate = 0;
        // The loop sums the differences between consecutive samples, which adds up to the last
        // sample minus the first, and divides by the sample count. For samples 0, 10, 30 the sum
        // is 10+20 = 30, and 30/3 gives 10. Lists with two or fewer samples leave the rate at 0.
        if (weightList.size() > 2) {
            for (int _i=1;_i!=weightList.size();_i++) {
                totalWeight += (weightList.get(_i) - weightList.get(_i - 1));
            }
            averageFlowRate = totalWeight / weightList.size();
        }
        for (int _i=weightList.size()-1; _i > 0; _i--) {
            if (weightList.get(_i) > 0) {
                weightList.get(_i);
                break;
            }
        }
        // The CSV copy is written under the new UUID, while fileweightcsv keeps the original
        // brew_print file name.
        new DirtyBrewprintHandler().writeWeightFileCSV(brewprintUUID + "_weightCSV", getApplicationContext(), brewprintData.rawFileWeight);
        brewprintEntity.fileweightcsv = brewingToolObject.brew_print_file_name;
        // Average Flow Rate
        brewprintEntity.avgflowrate = CurrentUnitHelper.convert_to_storage_weight_value(averageFlowRate, getApplicationContext());
        // Bean Name
        brewprintEntity.beanmame = brewingToolObject.bean_name;
        // Bean ID
        brewprintEntity.beanstashuuid = brewingToolObject.bean_uuid;
        // Bean Weight
        brewprintEntity.beanweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.bean_weight, getApplicationContext());
        // Ifdelete
        brewprintEntity.ifdelete = false;
        // Graph Photo
        brewprintEntity.graphphoto = "";
        // Grind
        brewprintEntity.grind = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.grind_val, getApplicationContext());
        // Last local updated
        brewprintEntity.lastlocalupdated = new Date();
        // Method
        brewprintEntity.method = brewingToolObject.type;
        // Note
        brewprintEntity.note = "";
        // Operation
        brewprintEntity.operation = "CREATE";
        // Photo
        brewprintEntity.photo = "";
        // Rating
        brewprintEntity.rating = 0;
        // Ratio
        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.ratio, getApplicationContext());
        // Share Time
        SimpleDateFormat formatter = new SimpleDateFormat();
        // The same pattern is used later to parse the fixed share date.
        formatter.applyPattern("yyyy-MM-dd");
        // Skip Map
        brewprintEntity.skip = brewprintData.skipData.toString();
        // SmallPhoto
        brewprintEntity.smallphoto = "";
        // Start Time
        brewprintEntity.starttime = new Date();
        // Temp
        brewprintEntity.temp = TextViewDoubleHelper.string_to_double_temp(brewingToolObject.temp, getApplicationContext());
        // Total Time
        brewprintEntity.totaltime = brewingToolObject.total_time;
        // User ID
        brewprintEntity.userid = GlobalSettings.getAccount(getApplicationContext()).first;
        // UUID
        brewprintEntity.uuid = brewprintUUID;
        // Water Weight
        brewprintEntity.waterweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.water_weight, getApplicationContext());
        // Parses the fixed date with the yyyy-MM-dd pattern. Single-digit month and day fields are
        // accepted. A ParseException is only logged and leaves sharetime unset.
        try {
            brewprintEntity.sharetime = formatter.parse("2011-1-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        brewprintEntity.save();
        EventBus.getDefault().post(new UpdateListEvent());
    }

    /**
     * Overwrites the entity with the values now on screen: notes, rating, ratio, temperature and
     * grind come from the views. Bean data and total time still come from brewingToolObject. Water
     * weight here uses actual_water_weight, whereas saveBrewprintSugar used the planned
     * water_weight.
     */
    private void save_details() {
        brewprintEntity.beanmame = brewingToolObject.bean_name;

        brewprintEntity.beanstashuuid = brewingToolObject.bean_uuid;

        brewprintEntity.beanweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.bean_weight, getApplicationContext());

        brewprintEntity.ifdelete = false;

        brewprintEntity.graphphoto = "";

        brewprintEntity.grind = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.grind_val, getApplicationContext());

        brewprintEntity.lastlocalupdated = new Date();

        brewprintEntity.method = brewingToolObject.type;

        brewprintEntity.note = notes.getText().toString();

        brewprintEntity.operation = "CREATE";

        brewprintEntity.rating = (int) ratingBar.getRating();

        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(ratio.getText().toString(), getApplicationContext());

        brewprintEntity.starttime = new Date();

        brewprintEntity.temp = TextViewDoubleHelper.string_to_double_temp(temp.getText().toString(), getApplicationContext());

        brewprintEntity.totaltime = brewingToolObject.total_time;

        // When the grind field parses as a plain number it replaces the value converted above.
        // When it does not, the exception is logged and the converted value stays.
        try {
            brewprintEntity.grind = Double.parseDouble(grind.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        brewprintEntity.userid = GlobalSettings.getAccount(getApplicationContext()).first;

        brewprintEntity.waterweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.actual_water_weight, getApplicationContext());

        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyy-MM-dd");
        try {
            // With the privacy switch on, the share time is set to now. Otherwise it is set to the
            // same fixed date that saveBrewprintSugar uses.
            if (privacy_switch.isChecked()) {
                brewprintEntity.sharetime = new Date();
            } else {
                brewprintEntity.sharetime = formatter.parse("2011-1-1");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        brewprintEntity.save();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result, such as a cancelled camera, gallery or crop, is dropped and leaves
        // the current photo state unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // The camera wrote straight into tmpFile through EXTRA_OUTPUT, so the result intent is
            // not read. The file goes straight to cropping.
            case TAKE_PHOTO:
                /* cropping ----- */
                Log.i("black_screen", "done taking photo");
                cropImage();
                break;
            case PICK_PHOTO:
                // Copies the picked content URI into tmpFile so the cropper works on a file path.
                // On any failure the error is logged, the user is told and no crop is started.
                try {
                    try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                        copyStream(inputStream, fileOutputStream);
                    }
                    cropImage();
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                    ApplicationUtils.toaster(this, R.string.msg_picture_unreadable);
                }
                break;
            case CROP_PHOTO:
                Log.i("black_screen", "got on crop result!");
                // The cropper returns the saved image path in the same "image-path" extra that
                // cropImage sent.
                String path = intent.getStringExtra("image-path");

                // With no path, no photo counts as taken, so later renders use the graph-only
                // layout.
                if (path == null) {
                    if_take_picture =false;
                    return;
                } else {
                    // The thumbnail path comes from replacing every ".jpg" in the path, so
                    // /x/123.jpg becomes /x/123_thumb.jpg. The photo and thumbnail paths are saved
                    // to the entity before the preview is shown.
                    ThumbnailHelper.saveThumbNail(path,path.replace(".jpg","_thumb.jpg"));
                    if_take_picture =true;
                    brewprintEntity.photo=path;
                    brewprintEntity.smallphoto=path.replace(".jpg","_thumb.jpg");
                    brewprintEntity.save();
                    loadImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks CropImage for a 1:1 crop of tmpFile without scaling. Nothing happens when tmpFile is
     * null.
     */
    private void cropImage() {
        if (tmpFile != null) {
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("image-path", tmpFile.getPath());
            intent.putExtra("scale", false);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            startActivityForResult(intent, CROP_PHOTO);
        }
    }


    /**
     * Binds the views and fills them from brewingToolObject, so it must run after that object is
     * built. It also installs the listeners that keep water weight in step with the ratio and that
     * limit grind and temperature input.
     */
    private void init_views() {
        brewprint_fragment_container = (FrameLayout) findViewById(R.id.brewprint_fragment_container);
        brewprint_fragment_container_small = (FrameLayout) findViewById(R.id.brewprint_fragment_container_small);
        privacy_switch = (Switch) findViewById(R.id.brewprint_share_privacy_switch);
        // Starts in the no-photo layout. loadImage switches the containers to the smaller photo
        // layout once a crop succeeds.
        resizeBrewprintNoPic();
        icon = (ImageView) findViewById(R.id.brewing_print_review_type_icon);

        // Matches the type against R.array._brewing_tool_method and uses the same index into the
        // localized array and BrewingToolBlackIconArry. The two arrays and the icon table must
        // keep the same order. The loop bound uses the localized array's length.
        for (int _i=0; _i<getResources().getStringArray(R.array.brewing_tool_method).length; _i++) {
            if (this.brewingToolObject.type.equals(getResources().getStringArray(R.array._brewing_tool_method)[_i])) {
                icon.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[_i]);
                brewint_tool = getResources().getStringArray(R.array.brewing_tool_method)[_i];
                break;
            }
        }
        actualWeight = (TextView) findViewById(R.id.brew_tool_share_actual_water);

        coffeeBean = (TextView) findViewById(R.id.coffeeTitle);
        coffeeBean.setText(brewingToolObject.bean_name);
        // Tapping the bean title opens BeanSetting with a "target" extra of "Pour Over".
        coffeeBean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(BrewingToolPourOverShareActivity.this, BeanSetting.class);
                intent.putExtras(putTarget(target));
                startActivity(intent);
            }
        });

        notes = (EditText) findViewById(R.id.brewprint_share_p2_5_edit_note);

        picButton = (ImageView) findViewById(R.id.brewprint_share_pic_button);

        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoResourceDialog();
            }
        });


        beanweight = (TextView) findViewById(R.id.brewing_tool_share_beanweight);
        beanweight.setText(brewingToolObject.bean_weight);

        // Reads back the text just set from bean_weight. That value is the base for every water
        // weight recalculation in the ratio watcher.
        bWeight = Float.parseFloat(beanweight.getText().toString());
        bWeightUnit = (TextView) findViewById(R.id.recipe_content_beanunit);

        waterweight = (TextView) findViewById(R.id.brewing_tool_water_weight);
        waterweight.setText(brewingToolObject.water_weight);


        wWeightUnit = (TextView) findViewById(R.id.recipe_content_waterunit);

        targetWeight = (TextView) findViewById(R.id.brewprint_share_target_text);
        targetText = ApplicationUtils.getResStr(this, R.string.string_target) + this.brewingToolObject.water_weight;
        String unit = "";
        String actualWeight_txt = brewingToolObject.actual_water_weight;

        // Any weight unit other than Constants.GRAM is shown as ounces. The suffix goes on the
        // target text, the actual water text and both unit labels.
        if (this.brewingToolObject.weight_unit == Constants.GRAM) {
            unit = "g";
            this.targetText += "g";
            actualWeight_txt = actualWeight_txt + "g";
            bWeightUnit.setText("g");
            wWeightUnit.setText("g");
        } else {
            unit = "oz";
            this.targetText += "oz";
            actualWeight_txt = actualWeight_txt + "oz";
            bWeightUnit.setText("oz");
            wWeightUnit.setText("oz");
        }
        actualWeight.setText(actualWeight_txt);
        targetWeight.setText(targetText);

        ratio = (EditText) findViewById(R.id.brewing_print_review_beanwater_ratio);
        ratio.setText(brewingToolObject.ratio);
        // On Done, the ratio is rewritten with one decimal in US format, accepting a decimal
        // comma: "16,25" becomes 16.25 and then "16.3". Unparsable text becomes "0.0". Returning
        // false lets the keyboard's default Done handling continue.
        ratio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float setRatioValue = 0;
                    try {
                        setRatioValue = Float.parseFloat(ratio.getText().toString().replace(",","."));
                    } catch (Exception e) {
                    }
                    ratio.setText(String.format(Locale.US, "%.1f", setRatioValue));
                }
                return false;
            }
        });
        // Recomputes water as bean weight times ratio on every edit. An empty field falls back to
        // the original ratio. For example, 15 g at ratio 16 shows 240.0, and 0.5 oz at ratio 16
        // shows 8.000. Text that parseFloat rejects, such as a comma decimal, is caught and leaves
        // the water field unchanged.
        ratio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    if (s.length() > 0) {
                        chooseRatio = Float.parseFloat(ratio.getText().toString());
                    } else {
                        chooseRatio = Float.parseFloat(brewingToolObject.ratio);
                    }
                    wWeight = bWeight * chooseRatio;
                    if (brewingToolObject.weight_unit == Constants.GRAM) {
                        waterweight.setText(String.format("%.1f", wWeight));
                    } else {
                        waterweight.setText(String.format("%.3f", wWeight));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        grind = (EditText) findViewById(R.id.brewing_print_review_grind);
        // A grind value that cannot be parsed starts the field at "0.0".
        double grindValue = 0;
        try {
            grindValue = Double.parseDouble(brewingToolObject.grind_val);
        } catch (Exception e) {
        }
        grind.setText(String.format(Locale.US, "%.1f", grindValue));

        // Writes 5.0 as soon as the field is emptied, so grind is never left blank. The setText
        // call re-enters this watcher once with non-empty text, which ends the recursion.
        grind.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0)
                    grind.setText("5.0");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });
        this.total_time = brewingToolObject.total_time;

        // Total time is in seconds and is split into minutes and seconds before formatting. For
        // example, 135 s gives 2 and 15.
        String min = InputUtils.timeFormat(total_time / 60);
        String sec = InputUtils.timeFormat(total_time % 60);
        String timeText = min + ":" + sec;
        time = (TextView) findViewById(R.id.brewing_print_review_total_time);
        time.setText(timeText);

        temp = (EditText) findViewById(R.id.brewing_print_review_temp);
        temp.setText(brewingToolObject.temp);

        tempunit = (TextView) findViewById(R.id.recipe_content_temp);
        tempunit.setText(brewingToolObject.temp_unit);


        // On Done, empty or non-numeric text is replaced by "0" without a range check. Numeric
        // text goes through checkTemprature, which may replace it.
        temp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (temp.getText().toString().equals("") || !InputUtils.isFloat(temp.getText().toString())) {
                        temp.setText("0");
                    }
                    else
                        checkTemprature(Float.parseFloat(temp.getText().toString()));

                }
                return false;
            }
        });
        // Clearing the field calls checkTemprature(0), which writes "0.0" when 0 is valid for the
        // unit, or the unit's fallback value when it is not. Either way the field becomes
        // non-empty, so this watcher does not loop.
        temp.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (temp.getText().toString().equals(""))
                    checkTemprature(0);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        ratingBar = (RatingBar) findViewById(R.id.brewing_print_share_rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
            }
        });

        // actualWeightStr already carries the unit suffix. The word order of the resource
        // fragments differs by device language: Japanese and Chinese each use their own order.
        // Every other locale uses the space-separated order that ends with the raw type.
        String actualWeightStr = actualWeight_txt;
        String defaultNote = "";
        if (ApplicationUtils.getDeviceLocale().equals("ja")) {
            defaultNote = brewint_tool + ApplicationUtils.getResStr(this,R.string._IBrew) + brewingToolObject.bean_weight + unit +
                                        ApplicationUtils.getResStr(this,R.string._ofBeansWith) + actualWeightStr +
                                        ApplicationUtils.getResStr(this,R.string._of) + brewingToolObject.bean_name +
                                        ApplicationUtils.getResStr(this,R.string._from);
        } else if (ApplicationUtils.getDeviceLocale().equals("zh")) {
            defaultNote = ApplicationUtils.getResStr(this, R.string._IBrew) + brewint_tool +
                    ApplicationUtils.getResStr(this, R.string._use) + brewingToolObject.bean_weight + unit +
                    ApplicationUtils.getResStr(this, R.string._of) + brewingToolObject.bean_name +
                    ApplicationUtils.getResStr(this, R.string._from) + actualWeightStr +
                    ApplicationUtils.getResStr(this, R.string._of) + ApplicationUtils.getResStr(this, R.string._ofBeansWith);
        } else {
            defaultNote = ApplicationUtils.getResStr(this, R.string._IBrew) + " " + actualWeightStr +" "+
                          ApplicationUtils.getResStr(this, R.string._of) + " " + brewingToolObject.bean_name +" "+
                          ApplicationUtils.getResStr(this, R.string._from) + " " + brewingToolObject.bean_weight + unit + " " +
                          ApplicationUtils.getResStr(this, R.string._ofBeansWith) + " " + brewingToolObject.type;
        }
        notes.setText(defaultNote);

        image = (ImageView) findViewById(R.id.recipe_image);

        logo = (ImageView) findViewById(R.id.recipe_logo);

        shareLogo = (ImageView) findViewById(R.id.brewprint_share_logo);

        container = (RelativeLayout) findViewById(R.id.recipe_container_up);

        graph_container = (RelativeLayout) findViewById(R.id.recipe_graph_container);

    }

    /**
     * Switches to the photo layout. It hides the large graph, places a new graph fragment in the
     * small container and resets isReplayDone, so save and share wait for that fragment's replay.
     * Picasso decodes tmpFile as RGB_565, which takes two bytes per pixel instead of four.
     */
    private void loadImage(){

        resizeBrewprintPic();

        brewprint_fragment_container.setVisibility(View.GONE);
        isReplayDone=false;
        BrewprintFragmentNew brewprintFragment = new BrewprintFragmentNew(convertedBrewprintData, waterWeight, targetWeightVal);
        getSupportFragmentManager().beginTransaction().replace(R.id.brewprint_fragment_container_small, brewprintFragment).commitAllowingStateLoss();
        Picasso.with(this).load(tmpFile).config(Bitmap.Config.RGB_565).into(image);
        image.setVisibility(View.VISIBLE);

        brewprint_fragment_container_small.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered by EventBus through its onEvent naming convention. After this flag is set, save
     * and share can render the layout.
     */
    public void onEvent(ReplayDoneEvent event) {
        Log.i(TAG, "Replay done!");
        isReplayDone = true;
    }


    /**
     * Events with a null name are ignored. Otherwise the title shows the new name and a "bean"
     * entry is committed synchronously to the TIMER_INIT preferences.
     */
    public void onEvent(GetBeanNameEvent event) {
        if (event.name != null) {
            coffeeBean.setText(event.name);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("bean", event.name);
            editor.commit();
        }
    }


    /**
     * Renders the on-screen layout to a JPEG and stores its path in graphphoto. With a photo, the
     * button is hidden and the share logo shown before the whole container is captured. Without a
     * photo, only the graph container is captured, on a grey background. The stored path is
     * rebuilt from store_pic_name, so it must match the name that saveShareImage or saveShareGraph
     * wrote.
     */
    private void saveGraphPhoto(){
        if (isReplayDone) {
            if (if_take_picture) {
                picButton.setVisibility(View.GONE);
                shareLogo.setVisibility(View.VISIBLE);
                container.setDrawingCacheEnabled(true);
                container.setDrawingCacheQuality(1024 * 1024);
                long t = System.nanoTime();
                PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
                // Nanoseconds divided by 1000*1000*1000 give seconds.
                Log.i(TAG, "Graph Took: " + String.valueOf((double)(System.nanoTime()-t) / (1000*1000*1000)));
                // Turning the drawing cache off after each capture drops the cached bitmap.
                container.setDrawingCacheEnabled(false);
                File imageFile = PictureHelper.createImageFile(this, PictureHelper.getShareName(store_pic_name), ".jpg");
                // Save the photo to brewprint Object
                brewprintEntity.graphphoto = imageFile.getAbsolutePath();
                brewprintEntity.save();
                Log.i(TAG, "Saved with pic");
            } else {
                graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph_container.setDrawingCacheEnabled(true);
                graph_container.setDrawingCacheQuality(1024*1024);
                PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(), store_pic_name);
                graph_container.setDrawingCacheEnabled(false);
                File imageFile = PictureHelper.createImageFile(this, PictureHelper.getShareGraphName(store_pic_name), ".jpg");
                // Save the photo to brewprint Object
                brewprintEntity.graphphoto = imageFile.getAbsolutePath();
                brewprintEntity.save();
                Log.i(TAG, "Saved withithout pic");
            }
        }
    }

    /**
     * Renders the layout the same way saveGraphPhoto does, then offers the file in a share
     * chooser. The content URI comes from the app's FileProvider authority, the package name plus
     * ".fileprovider". The read grant lets the receiving app open that URI.
     */
    private void sharePicture() {
        if (isReplayDone) {
            Intent imageIntent = null;
            if (if_take_picture) {
                picButton.setVisibility(View.GONE);
                container.setDrawingCacheEnabled(true);
                container.setDrawingCacheQuality(1024*1024);
                PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
                container.setDrawingCacheEnabled(false);
                picButton.setVisibility(View.VISIBLE);
                imageIntent = new Intent(Intent.ACTION_SEND);
                File imageFile = PictureHelper.createImageFile(this, PictureHelper.getShareName(store_pic_name), ".jpg");
                Uri photoURI = FileProvider.getUriForFile(this,
                        this.getApplication().getPackageName() + ".fileprovider",
                        imageFile);
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageIntent.setType("image/*");
                imageIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            } else {
                graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph_container.setDrawingCacheEnabled(true);
                graph_container.setDrawingCacheQuality(1024*1024);
                PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(), store_pic_name);
                graph_container.setDrawingCacheEnabled(false);
                imageIntent = new Intent(Intent.ACTION_SEND);
                File imageFile = PictureHelper.createImageFile(this, PictureHelper.getShareGraphName(store_pic_name), ".jpg");
                Uri photoURI = FileProvider.getUriForFile(this,
                        this.getApplication().getPackageName() + ".fileprovider",
                        imageFile);
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageIntent.setType("image/*");
                imageIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            }
            if ((imageIntent!=null)) {
                startActivity(Intent.createChooser(imageIntent, getResString(R.string._ShareImage)));
            }
        }
    }

    /**
     * Runs in this order: write the edited fields, render and attach the graph image, take the
     * database lock, then backToRecipe releases it and closes the screen. Before the replay is
     * done, a tap on save does nothing.
     */
    private void saveRecipe(){
        if (isReplayDone){
            save_details();
            saveGraphPhoto();
            GlobalSettings.lock_db(getApplicationContext());
            backToRecipe();
        }
    }

    /**
     * Reads the raw data through fileHelper and converts it. On success it finds the final water
     * weight and the target for the graph, saves the first entity and adds the graph fragment. A
     * null conversion leaves no graph and isReplayDone false, so save and share do nothing.
     */
    private void convert_and_draw(){
        final String dirty_raw_data = fileHelper.readDataAsString();
        this.convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(dirty_raw_data);
        if (this.convertedBrewprintData!=null) {
            //get weight.

            waterWeight = 0;
            // Default target weight, kept when the planned water weight fails to parse or convert.
            targetWeightVal = 300;

            ArrayList<Double> weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(this.convertedBrewprintData.rawFileWeight.getBytes());
            // Scans from the end for the last positive sample. For example, 0, 120, 250, 0 gives
            // 250. The loop stops before index 0.
            for (int _i=weightList.size()-1; _i > 0; _i--) {
                if (weightList.get(_i) > 0) {
                    waterWeight = weightList.get(_i);
                    break;
                }
            }
            try {
                targetWeightVal = CurrentUnitHelper.convert_to_storage_weight_value(Double.valueOf(brewingToolObject.water_weight), getApplication());
                Log.i(TAG, "Target" + String.valueOf(targetWeightVal));
            } catch (Exception e) {
            }
            // A failed first save is only logged. The graph is still drawn. An entity taken back
            // by a recreated screen is saved already.
            try {
                if (brewprintEntity.getId() == null)
                    saveBrewprintSugar(this.convertedBrewprintData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //generate graph
            BrewprintFragmentNew brewprintFragment = new BrewprintFragmentNew(convertedBrewprintData, waterWeight, targetWeightVal);
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.brewprint_fragment_container, brewprintFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Releases the database lock that saveRecipe took and posts CreateBrewprintEvent with the
     * saved entity's id. Depending on the login state, it sets the static
     * MainActivity.mCurrentFragment before finishing.
     */
    public void backToRecipe() {
        GlobalSettings.release_lock_db(getApplicationContext());
        EventBus.getDefault().post(new CreateBrewprintEvent(brewprintEntity.getId()));
        Log.i(TAG, "Login:" + String.valueOf(GlobalSettings.getAccount(getApplicationContext()).first));
        if (GlobalSettings.check_if_logged_in(this)) {
            Log.i(TAG, "Change to feed profile");
            MainActivity.mCurrentFragment = 105;
        } else {
            Log.i(TAG, "Change to offline profile");
            MainActivity.mCurrentFragment = 99;
        }
        finish();
    }

    /**
     * Wraps a single "target" string extra for the BeanSetting intent.
     */
    private Bundle putTarget(String string) {
        Bundle bundle = new Bundle();
        bundle.putString("target", string);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume already runs on the UI thread, so runOnUiThread executes this Runnable at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (if_allow_fragment_change) {
                    if_allow_fragment_change = false;

                    image.setImageBitmap(cameraBMP);
                    logo.setDrawingCacheEnabled(false);
                    logo.setVisibility(View.GONE);
                    cameraBMP = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed, so destruction continues even when
        // onCreate finished before registering.
        try {
            bus.unregister(this);
        } catch (Exception e) {
            // Ignore exceptions if any
        }
        super.onDestroy();
    }

    /**
     * Back asks for confirmation instead of leaving straight away.
     */
    @Override
    public void onBackPressed() {
        AlertDialog cancelDialog = getAlertDialog();
        cancelDialog.show();
    }

    /**
     * The home button is enabled as up and titled with the cancel string. Its selection reaches
     * the default branch of onOptionsItemSelected, which opens the confirmation dialog.
     */
    private void setupActionBar() {
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.string_cancel));
        invalidateOptionsMenu();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.brewing_tool_pour_over_share, menu);
        return true;
    }

    /**
     * Every item not listed, including home/up, opens the cancel confirmation. Returning true
     * marks every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_save:
                saveRecipe();
                break;
            case R.id.share_share:
                if (isReplayDone) {
                    sharePicture();
                }
                break;
            default:
                AlertDialog cancelDialog = getAlertDialog();
                cancelDialog.show();
        }
        return true;
    }

    /**
     * OK finishes without writing the edits. The entity saved in onCreate is deleted here. The
     * negative button only closes the dialog.
     */
    private AlertDialog getAlertDialog() {
        String title = getResString(R.string._CancelBrewingPrint);
        String message = getResString(R.string._AreYouSureDeleteThis);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(getResString(R.string.string_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (brewprintEntity.getId() != null) brewprintEntity.delete();
                EventBus.getDefault().post(new UpdateListEvent());
                BrewingToolPourOverShareActivity.this.finish();
            }
        });
        builder.setNegativeButton(getResString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * A value that InputUtils.isTempValid rejects for the shown unit is replaced by 211.97 for "F"
     * or 100.0 for "C". Any other unit string gets only the toast. Valid values are rewritten
     * through String.valueOf, so 93 becomes "93.0".
     */
    public void checkTemprature(float _temp) {
        if (!InputUtils.isTempValid(_temp, tempunit.getText().toString())) {
            ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.invalid_temprature));

            if (tempunit.getText().toString().equals("F")) {
                temp.setText("211.97");
            } else if (tempunit.getText().toString().equals("C")) {
                temp.setText("100.0");
            }
        } else {
            temp.setText(String.valueOf(_temp));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only grantResults[0] is checked. An empty
        // result array is treated as a denial.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        // A permission denied for good shows a dialog that explains the need. An
                        // ordinary denial shows only a toast.
                        if (PermissionUtil.isPermissionForeverDenied(this, Manifest.permission.CAMERA)) {
                            DialogHelper.showRequestPermissionDialog(this, getString(R.string.msg_request_camera));
                        } else {
                            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case PERMISSIONS_REQUEST_STORAGE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPhoto();
                    } else {
                        if (PermissionUtil.isPermissionForeverDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogHelper.showRequestPermissionDialog(this, getString(R.string.msg_request_album));
                        } else {
                            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a chooser dialog each time it is called. Touch listeners highlight a row on down and
     * clear it on move. They return false so the click still fires. Each click either asks for its
     * permission or starts its flow directly, then dismisses the dialog.
     */
    public void showPhotoResourceDialog() {
        dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.choose_photo_resource));
        dialog.setContentView(R.layout.alert_photo_resource);
        ImageView albumIcon = (ImageView) dialog.findViewById(R.id.icon_choose_album);
        ImageView cameraIcon = (ImageView) dialog.findViewById(R.id.icon_choose_camera);
        final RelativeLayout rl_album = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
        rl_camera = (RelativeLayout) dialog.findViewById(R.id.rl_choose_camera);
        albumIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_album.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_album.setBackground(null);
                        break;
                }
                return false;
            }
        });

        albumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path is gated on WRITE_EXTERNAL_STORAGE. When it is missing,
                // pickPhoto runs later from onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(BrewingToolPourOverShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_STORAGE);
                } else {
                    pickPhoto();
                }
                dialog.dismiss();
            }
        });

        cameraIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_camera.setBackground(null);
                        break;
                }
                return false;
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                if (ActivityCompat.checkSelfPermission(BrewingToolPourOverShareActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_CAMERA);
                } else {
                    openCamera();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each capture or pick gets a new timestamp-named JPEG, so an earlier photo file is not
     * overwritten.
     */
    private void createTmpFile() {
        tmpFile = PictureHelper.createImageFile(this,ApplicationUtils.getTimeStamp(),".jpg");
    }

    private void openCamera() {
        createTmpFile();
        takePhoto();
    }

    /**
     * Launches only when some camera app can handle the intent and tmpFile exists. Otherwise
     * nothing happens. The camera writes to the FileProvider URI instead of returning image data.
     */
    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            if (tmpFile != null) {
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tmpFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(cameraIntent, TAKE_PHOTO);
            }
        }
    }

    /**
     * The temp file is created before the picker opens, so onActivityResult has a file to copy the
     * chosen image into.
     */
    private void pickPhoto() {
        createTmpFile();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, PICK_PHOTO);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. It neither flushes nor closes either stream, so
     * the caller must close both.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Shorthand for looking up a string resource by id.
     */
    private String getResString(int id) {
        return getResources().getString(id);
    }

}
