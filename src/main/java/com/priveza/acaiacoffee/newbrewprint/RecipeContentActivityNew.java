/*
 * Shows one stored brewprint (bean, weights, ratio, grind, temperature, time, rating, note and
 * share status) with its replayed weight graph and optional photo, and lets the user edit,
 * photograph and share it. onCreate loads the entity by id. init_views then fills every field in
 * the user's units, reads the weight file through convert_and_draw, places a BrewprintFragmentNew
 * in the large or small container, and locks all inputs. The Edit action unlocks them. Done works
 * only after a ReplayDoneEvent; it snapshots the screen, saves the entity and posts reload and
 * create events. The photo path runs from a source dialog through the camera or album into
 * tmpFile, then through CropImage, and onActivityResult stores the result. Sharing captures a view
 * into an image file and sends it through a FileProvider chooser.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.misc.TextViewDoubleHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BeanSetting;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.newrecipe.ReloadBrewingPrintEvent;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Must be started with a long under brewpint_entity_id. Every later member relies on
 * brewprintEntity being non-null, and onCreate finishes early when it is not.
 */
public class RecipeContentActivityNew extends FragmentActivity
{
    /**
     * Default EventBus. It is registered at the end of onCreate so the two onEvent handlers
     * receive ReplayDoneEvent and GetBeanNameEvent, and it is unregistered in onDestroy.
     */
    private EventBus bus = EventBus.getDefault();
    private FrameLayout brewprintFragmentLayout;
    private BrewingToolFileHelper fileHelper;
    private ConvertedBrewprintData convertedBrewprintData;

    /**
     * Last positive sample of the recorded weight list, found in convert_and_draw. It is passed
     * with targetWeightVal to every BrewprintFragmentNew this activity creates.
     */
    private double waterWeightVal;
    /**
     * Set in convert_and_draw to bean weight times ratio, e.g. 15 × 16 = 240.0. It stays null
     * until that method reaches the assignment.
     */
    private Double targetWeightVal;

    static final int SHARE_PHOTO = 4;
    String TAG = RecipeContentActivityNew.class.getSimpleName();
    static final int TAKE_PHOTO = 1; //camera photo request
    static final int PICK_PHOTO = 2; //album photo request
    static final int CROP_PHOTO = 3; //crop photo request
    /**
     * Intent extra key for the entity id read in onCreate. Bundle.getLong returns 0 when the key
     * is absent.
     */
    public static final String brewpint_entity_id = "brewpint_entity_id";
    /**
     * Bean weight parsed back from the formatted text, so it is in the display unit and already
     * rounded. If parsing fails it stays 0, and every recomputed water weight is then 0.
     */
    private float bWeight = 0;
    /**
     * Planned water recomputed by the ratio watcher as bWeight × chooseRatio.
     */
    private float wWeight = 0;
    private float chooseRatio = 1;
    private EditText grind; //display grind number
    private EditText temp; //display temperature number
    private FrameLayout brewprint_fragment_container;
    private FrameLayout brewprint_fragment_container_small;

    private RelativeLayout graph_container; //graph container for taking photo if not a photo
    private TextView totalTime; //display total time text
    private ImageView picture; //display recipe photo
    private ImageView picButton; //go to camera app button
    private TextView bWeightUnit; //bean weight unit text
    private ImageView logo; //company logo
    private TextView beanWeight; //bean weight text
    private TextView actual_water_weight; //water weight text
    private EditText beanWaterRatio; //bean to water ratio
    private TextView beanName; //display bean name
    private EditText note; //bean note
    private RatingBar rating; //ratingbar
    private SettingPreference setting; //setting preference object
    private Switch switcher; //sharing status
    private TextView targetText; //target text
    private RelativeLayout container;
    private ImageView type;
    private BrewprintEntity brewprintEntity;
    private int total_time = 0;
    /**
     * Set by the ReplayDoneEvent handler and cleared by loadImage. While it is false, the Done
     * action and saveGraphPhoto do nothing.
     */
    private boolean isReplayDone = false;
    /**
     * True between the Edit and Done actions. It decides which menu items show and whether back or
     * Up asks before discarding.
     */
    private boolean isEditable = false;
    private TextView tempUnit;
    private TextView wWaterUnit;
    private TextView waterWeight;
    private File photoFile;
    /**
     * Fixed at creation from the first time stamp and used as the base of every share image and
     * graph file name. Repeated shares or saves in one visit therefore write to the same names.
     */
    private String store_pic_name = "";
    /**
     * Refreshed each time the photo dialog opens, so each new temp photo file gets its own name
     * while store_pic_name stays put.
     */
    private String timeStamp;
    private Dialog photoDialog;
    private RelativeLayout rl_camera;
    /**
     * Square of a seventh of the screen width with 35 px top and left margins, e.g. a 1080 px
     * screen gives 154 × 154. It is applied to picButton only when sharing a recipe that has a
     * photo.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Target for camera output and album copies. It is created just before either is launched and
     * later handed to the cropper.
     */
    private File tmpFile;
    private int screenWidth;
    private RelativeLayout graph;

    public static final int CAMERA = 0;
    public static final int ALBUM = 1;

    private Bitmap bmp;
    private String path;
    String key;
    /**
     * Set true once a cropped photo is stored. check_if_take_pic then recaptures the whole
     * container rather than keeping the old snapshot.
     */
    public boolean if_take_picture = false;
    private boolean if_allow_fragment_change = false;
    /**
     * Current weight unit string. "g" selects one decimal place; any other unit selects three.
     */
    private String strUnit = "g";

    /**
     * Matched in onRequestPermissionsResult to resume opening the camera after the user answers.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 75;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_content);
        // Keeps the screen awake while this window is shown, so the graph replay is not cut off by
        // the display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // store_pic_name copies this first stamp and keeps it; only timeStamp is refreshed later
        // for photos.
        timeStamp = ApplicationUtils.getTimeStamp();
        store_pic_name = timeStamp;

        screenWidth = ApplicationUtils.getScreenWidth(this);

        setting = new SettingPreference(this); //initialize setting preference object
        // The main screen's current-fragment marker is updated only for logged-in users.
        if (GlobalSettings.check_if_logged_in(getApplicationContext()))
            MainActivity.mCurrentFragment = 105;
        //get the selected brew print
        Bundle extras = getIntent().getExtras();
        // A missing extra reads as 0 and is looked up like any other id.
        long id = extras.getLong(brewpint_entity_id);
        brewprintEntity = BrewprintEntity.findById(BrewprintEntity.class, id);
        // When the record is gone, the list is told to reload and the activity closes before any
        // view is bound or the bus is registered. The return keeps init_views from running on a
        // null entity.
        if (brewprintEntity == null)
        {
            EventBus.getDefault().post(new ReloadBrewingPrintEvent());
            Toast.makeText(this, "Recipe is not found...", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Views are bound before the bus is registered, because the GetBeanNameEvent handler
        // writes to beanName.
        init_views();

        setupActionBar();

        bus.register(this);
    }

    /**
     * Sizes both graph containers from the display width in a 620:360 shape. For example, 1080 px
     * wide gives 1080 × 360 / 620 = 627 px high after integer division. Used while no photo is
     * shown.
     */
    private void resizeBrewprintNoPic()
    {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = (360 * width) / 620;
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();

        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Used once a photo is shown: both graph containers become a third of the display width high,
     * e.g. 1080 px gives 360 px.
     */
    private void resizeBrewprintPic()
    {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = (1 * width) / 3;
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();

        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Marks that the graph replay has finished, which unlocks the Done action and saveGraphPhoto.
     */
    public void onEvent(ReplayDoneEvent event)
    {
        Log.i(TAG, "Replay done!");
        isReplayDone = true;
    }

    /**
     * Captures only after the replay has finished. With a new photo it captures the whole
     * container with the logo shown; otherwise it captures only the graph area on grey. The File
     * that createImageFile returns for the matching share name is stored as graphphoto, and the
     * entity is saved.
     */
    private void saveGraphPhoto()
    {
        if (isReplayDone)
        {
            if (if_take_picture)
            {
                picButton.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                // The drawing cache is on only around the capture. Turning it off afterwards drops
                // the cached bitmap instead of keeping it alive.
                container.setDrawingCacheEnabled(true);
                container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
                container.setDrawingCacheEnabled(false);
                File myFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareName(store_pic_name),
                        ".jpg");
                brewprintEntity.graphphoto = myFile.getAbsolutePath();
                brewprintEntity.save();
            } else
            {
                // The grey background gives the captured graph an opaque backdrop in the saved
                // image.
                graph_container
                        .setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph_container.setDrawingCacheEnabled(true);
                graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(), store_pic_name);
                graph_container.setDrawingCacheEnabled(false);
                File myFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareGraphName(store_pic_name),
                        ".jpg");
                brewprintEntity.graphphoto = myFile.getAbsolutePath();
                brewprintEntity.save();
            }
        }
    }

    /**
     * Binds each view, fills it from brewprintEntity in the user's units, wires the edit
     * listeners, loads and draws the graph, and finally locks every input for view-only mode.
     */
    private void init_views()
    {
        brewprint_fragment_container = findViewById(R.id.brewprint_fragment_container);
        brewprint_fragment_container_small = findViewById(
                R.id.brewprint_fragment_container_small);
        graph_container = findViewById(R.id.recipe_graph_container);
        // Starts with the no-photo size; initPicture shrinks it when a photo exists.
        resizeBrewprintNoPic();

        type = findViewById(R.id.brewing_print_review_type_icon);
        //set icon to brewing method
        for (int i = 0; i != getResources().getStringArray(R.array._brewing_tool_method).length; ++i)
        {
            // Index i of the method-name array must line up with index i of
            // BrewingToolConstants.BrewingToolBlackIconArry. The woodneck test sits inside the
            // loop, so it is made on the first pass that finds no match. An empty array or an
            // unknown method leaves the layout's default icon.
            if (brewprintEntity.method.equals(getResources()
                    .getStringArray(R.array._brewing_tool_method)[i]))
            {
                type.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[i]);
                break;
            }
            if (brewprintEntity.method.equals(BrewingToolConstants.WOODNECT))
            {
                type.setImageResource(R.drawable.icon_black_woodneck);
                break;
            }
        }

        actual_water_weight = (TextView) findViewById(R.id.brewing_print_review_actual_water);

        //display bean name
        beanName = (TextView) findViewById(R.id.brewing_print_review_bean_name);
        // Names starting with "_" are turned into display text by ApplicationUtils.getOriginStr;
        // all other names are shown as stored.
        if (brewprintEntity.beanmame.startsWith("_"))
        {
            beanName.setText(ApplicationUtils.getOriginStr(this, 4, brewprintEntity.beanmame));
        } else
        {
            beanName.setText(brewprintEntity.beanmame);
        }
        // Opens BeanSetting. The GetBeanNameEvent handler below updates this view. The click only
        // fires in edit mode, because disableLayout turns clickability off.
        beanName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent();
                i.setClass(RecipeContentActivityNew.this, BeanSetting.class);
                startActivity(i);
            }
        });
        //display bean and water weight
        beanWeight = (TextView) findViewById(R.id.brewing_tool_share_beanweight);
        bWeightUnit = (TextView) findViewById(R.id.recipe_content_beanunit);
        waterWeight = (TextView) findViewById(R.id.brewing_tool_water_weight);
        wWaterUnit = (TextView) findViewById(R.id.recipe_content_waterunit);

        strUnit = CurrentUnitHelper.get_current_metric_string(getApplicationContext());
        bWeightUnit.setText(strUnit);
        wWaterUnit.setText(strUnit);
        // Planned water comes from bean weight times ratio, not from the stored water weight. For
        // example, 15 × 16 = 240 in storage units, which CurrentUnitHelper then converts to the
        // display unit.
        double bW = CurrentUnitHelper.get_weight_value_from_storage(brewprintEntity.beanweight, getApplicationContext());
        double wW = CurrentUnitHelper
                .get_weight_value_from_storage(brewprintEntity.beanweight * brewprintEntity.ratio, getApplicationContext());

        if (strUnit.equals("g"))
        {
            beanWeight.setText(String.format(java.util.Locale.US, "%.1f", bW));
            waterWeight.setText(String.format(java.util.Locale.US, "%.1f", wW));
        } else
        {
            beanWeight.setText(String.format(java.util.Locale.US, "%.3f", bW));
            waterWeight.setText(String.format(java.util.Locale.US, "%.3f", wW));
        }
        try
        {
            // bWeight is read back from the formatted text, e.g. "15.0", so ratio edits work in
            // the displayed unit. A parse failure leaves it at 0.
            bWeight = Float.parseFloat(beanWeight.getText().toString());
        } catch (Exception e)
        {
        }
        // Shows the stored measured water with the unit appended. It is kept separate from the
        // planned water above and does not change with ratio edits.
        actual_water_weight.setText(CurrentUnitHelper
                .get_current_value_to_string(brewprintEntity.waterweight, getApplicationContext()) + CurrentUnitHelper
                .get_current_metric_string(getApplicationContext()));

        //calculate bean/water ratio
        beanWaterRatio = (EditText) findViewById(R.id.brewing_print_review_beanwater_ratio);
        beanWaterRatio.setText(CurrentUnitHelper.format_ratio(brewprintEntity.ratio));
        // Recomputes planned water as the ratio is typed. Commas become dots, so "16,5" parses as
        // 16.5, and with bWeight 18.0 the field shows "297.0" in grams. An empty field falls back
        // to a ratio of 15. Text such as "." throws, is printed, and leaves the previous water
        // text.
        beanWaterRatio.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    if (s.length() > 0)
                    {
                        chooseRatio = Float.valueOf(beanWaterRatio.getText().toString()
                                .replace(",", "."));

                    } else
                    {
                        chooseRatio = 15;
                    }
                    wWeight = bWeight * chooseRatio;
                    if (strUnit.equals("g"))
                    {
                        waterWeight.setText(String.format(java.util.Locale.US, "%.1f", wWeight));
                    } else
                    {
                        waterWeight.setText(String.format(java.util.Locale.US, "%.3f", wWeight));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        //display grind value
        grind = (EditText) findViewById(R.id.brewing_print_review_grind);

        grind.setText(CurrentUnitHelper.format_grind(brewprintEntity.grind));
        //display total time in XX:XX format
        totalTime = (TextView) findViewById(R.id.brewing_print_review_total_time);
        // Seconds are split into minutes and seconds: 125 gives 125 / 60 = 2 and 125 % 60 = 5,
        // each passed through InputUtils.timeFormat and joined by a colon.
        total_time = brewprintEntity.totaltime;
        totalTime.setText(
                (InputUtils.timeFormat(total_time / 60) + ":" + InputUtils.timeFormat(total_time % 60)));

        //display temperature
        temp = (EditText) findViewById(R.id.brewing_print_review_temp);
        tempUnit = (TextView) findViewById(R.id.recipe_content_temp);
        tempUnit.setText(setting.getTemperature());
        // The stored value is shown unchanged for C and converted through
        // InputUtils.transferFarVal for F. Any other setting leaves the field empty.
        if (setting.getTemperature().equals("C"))
        {
            temp.setText(String.format(java.util.Locale.US, "%.1f", brewprintEntity.temp));
        } else if (setting.getTemperature().equals("F"))
        {
            temp.setText(String.format(java.util.Locale.US, "%.1f",
                    InputUtils.transferFarVal(brewprintEntity.temp)));
        }
        // On Done, an empty or non-numeric entry becomes "0"; otherwise checkTemprature validates
        // and rewrites it. Returning false lets the keyboard's default Done handling continue.
        temp.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try
                    {
                        if (temp.getText().toString().equals("") ||
                                !InputUtils.isFloat(temp.getText().toString()))
                        {
                            temp.setText("0");
                        } else
                        {
                            float val = Float.parseFloat(temp.getText().toString());
                            checkTemprature(val);
                        }
                    } catch (Exception e)
                    {
                        temp.setText("0");
                    }
                }
                return false;
            }
        });
        // Clearing the field runs checkTemprature(0f), which writes either a fixed per-unit value
        // or "0.0". That text is non-empty, so the nested change does not re-enter this branch.
        temp.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (temp.getText().toString().equals(""))
                {
                    checkTemprature(0f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        //privacy setting
        switcher = (Switch) findViewById(R.id.brewprint_share_privacy_switch);
        // Sharing shows as off only when sharetime equals the parsed 2011-1-1 date exactly, to the
        // millisecond in the default time zone; any other time shows it as on. Parsing accepts the
        // single-digit month and day. A ParseException leaves the switch at its layout default.
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyy-MM-dd");
        try
        {
            if (brewprintEntity.sharetime.compareTo(formatter.parse("2011-1-1")) == 0)
            {
                switcher.setChecked(false);
            } else
            {
                switcher.setChecked(true);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        //display rating value
        rating = (RatingBar) findViewById(R.id.brewing_print_review_rating_bar);
        rating.setRating(brewprintEntity.rating);

        //display notes
        note = (EditText) findViewById(R.id.brewing_print_review_edit_note);
        note.setText(brewprintEntity.note);

        //display photo
        picture = (ImageView) findViewById(R.id.recipe_content_pic);

        logo = (ImageView) findViewById(R.id.recipe_content_logo);
        picButton = (ImageView) findViewById(R.id.recipe_content_button);
        // Stays unclickable until enableLayout turns it on, and that happens only for recipes
        // without a photo.
        picButton.setClickable(false);

        targetText = (TextView) findViewById(R.id.brewprint_target_text);
        // Same product as the planned water: bean weight times ratio, converted and suffixed with
        // the current unit.
        targetText.setText(getResources().getString(R.string.string_target) +
                CurrentUnitHelper.get_current_value_to_string(
                        brewprintEntity.beanweight * brewprintEntity.ratio,
                        getApplicationContext()) +
                CurrentUnitHelper.get_current_metric_string(getApplicationContext()));
        // graph and graph_container are found by the same id, so they refer to the same view.
        graph = findViewById(R.id.recipe_graph_container);
        container = (RelativeLayout) findViewById(R.id.recipe_content_container_up);

        //set button
        picButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //pop up picture edit dialog
                showPhotoResourceDialog();
            }
        });

        // photoFile is only tested for existence, in disableLayout. The logo shows when the file
        // is there; otherwise the photo button is hidden.
        path = brewprintEntity.photo;
        photoFile = new File(path);

        layoutParams = new RelativeLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
        layoutParams.setMargins(35, 35, 0, 0);

        // A failure while reading the weight file or parsing the skip list is printed before any
        // fragment is placed. The screen still ends locked by the disableLayout call below.
        try
        {
            convert_and_draw();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        disableLayout();
    }

    /**
     * Builds convertedBrewprintData from the recipe's weight file. Local files go through
     * DirtyBrewprintHandler.convertToWeightXml; remote ones are wrapped with the skip list parsed
     * from brewprintEntity.skip as JSON. It then derives waterWeightVal and targetWeightVal and
     * places the graph. Read errors and a malformed skip string propagate to init_views.
     */
    private void convert_and_draw() 
            throws JSONException, IOException
    {
        fileHelper = new BrewingToolFileHelper(this);
        if (!DetailHelper.if_remote_weightcsv(brewprintEntity.fileweightcsv))
        {
            fileHelper.init_file_read(brewprintEntity.fileweightcsv);
            convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(fileHelper.readDataAsString());
        } else
        {
            fileHelper.init_file_read(brewprintEntity.fileweightcsv);
            convertedBrewprintData = new ConvertedBrewprintData(new String(fileHelper.readData()),
                    new JSONArray(brewprintEntity.skip));
        }
        // Reading is finished after either branch, before the data is used.
        fileHelper.finish_reading_data();

        // A null conversion result leaves the graph, the weights and the picture untouched.
        if (convertedBrewprintData != null)
        {
            waterWeightVal = 0;
            ArrayList<Double> waterList = new ArrayList<Double>();
            try
            {
                // A conversion failure is printed and leaves the empty list, so waterWeightVal
                // stays 0.
                waterList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(convertedBrewprintData.rawFileWeight.getBytes());
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Scans from the end for the last positive sample, stopping before index 0. For
            // example, [0, 5.2, 180.4, 0] skips index 3 and takes 180.4.
            for (int i = waterList.size() - 1; i > 0; --i)
            {
                if (waterList.get(i) > 0)
                {
                    waterWeightVal = waterList.get(i);
                    break;
                }
            }

            // Defaults to 0.0 before the product is attempted.
            targetWeightVal = 0.0;

            try
            {
                targetWeightVal = brewprintEntity.beanweight * brewprintEntity.ratio;
            } catch (Exception e)
            {
            }

            //if there is no photo, draw the graph in the large container
            if (brewprintEntity.photo.equals(""))
            {
                // Without a photo the graph goes into the large container here. With a photo,
                // initPicture places it in the small one instead. commitAllowingStateLoss lets the
                // commit go through even after state has been saved.
                BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                        waterWeightVal, targetWeightVal);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.brewprint_fragment_container, brewprintFragmentNew)
                        .commitAllowingStateLoss();
            }
            initPicture();
        }
    }

    /**
     * With a photo, hides the large container, shrinks and shows the small one with a fresh graph
     * fragment, shows the logo, and loads the photo. Without a photo it only reveals the photo
     * button. It relies on convert_and_draw having set the data and weights it passes on.
     */
    public void initPicture()
    {
        ApplicationUtils.logcat(TAG, "initPicture() " + brewprintEntity.photo);
        //if there is photo
        if (!brewprintEntity.photo.equals(""))
        {
            resizeBrewprintPic();
            brewprint_fragment_container.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                    waterWeightVal, targetWeightVal);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.brewprint_fragment_container_small, brewprintFragmentNew)
                    .commitAllowingStateLoss();

            brewprint_fragment_container_small.setVisibility(View.VISIBLE);

            ImageAdapter.displayBrewprintPhotoImageIntoImageviewNoPreview(getApplicationContext(),
                    brewprintEntity.photo, picture);
            picture.setVisibility(View.VISIBLE);
        } else
        {
            picButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides which snapshot becomes graphphoto before sharing or saving. A photo with no stored
     * snapshot captures the whole container. Otherwise a newly cropped photo recaptures the
     * container and stamps lastlocalupdated, and a missing snapshot is made from the graph area
     * alone. An existing snapshot with no new photo is kept as is.
     */
    private void check_if_take_pic()
    {
        Log.i(TAG, "Checking photo");
        Log.i(TAG, "graph photo=" + brewprintEntity.graphphoto);
        Log.i(TAG, "photo=" + brewprintEntity.photo);
        if (brewprintEntity.graphphoto.equals("") && !brewprintEntity.photo.equals(""))
        {
            Log.i(TAG, "from 1.2");
            picButton.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Capture time is logged in seconds: elapsed nanoseconds divided by 1e9.
            long m_from_nano_time = System.nanoTime();
            PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
            long m_from_nano_delta2 = System.nanoTime() - m_from_nano_time;
            Log.i(TAG, "Graph Took: " + String.valueOf(m_from_nano_delta2 / 1000000000.0));
            container.setDrawingCacheEnabled(false);
            File myFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareName(store_pic_name), ".jpg");
            brewprintEntity.graphphoto = myFile.getAbsolutePath();
            brewprintEntity.save();
        } else
        {
            if (if_take_picture)
            {
                picButton.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                container.invalidate();
                container.setDrawingCacheEnabled(true);
                container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
                container.setDrawingCacheEnabled(false);
                File myFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareName(store_pic_name),
                        ".jpg");
                brewprintEntity.graphphoto = myFile.getAbsolutePath();
                brewprintEntity.lastlocalupdated = new Date();
                brewprintEntity.save();
                Log.i(TAG, "Saved with new graph photo");
            } else if (brewprintEntity.graphphoto.equals(""))
            {
                // No photo and no snapshot yet: only the graph area is captured, on grey.
                graph_container
                        .setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph_container.setDrawingCacheEnabled(true);
                graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(), store_pic_name);
                graph_container.setDrawingCacheEnabled(false);
                File myFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareGraphName(store_pic_name),
                        ".jpg");
                brewprintEntity.graphphoto = myFile.getAbsolutePath();
                brewprintEntity.lastlocalupdated = new Date();
                brewprintEntity.save();
                Log.i(TAG, "Saved withithout pic");
            }
        }
    }

    /**
     * After every selection the menu is invalidated, so the visible actions follow the new edit
     * state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
        // Up behaves like back: in edit mode it asks before discarding.
        case android.R.id.home:
            if (isEditable)
            {
                showQuitDialog();
            } else
            {
                super.onBackPressed();
            }
            break;
        // The snapshot is taken first, so the graph file that shareRecipeInfo looks for may
        // already exist.
        case R.id.recipe_content_action_share:
            //open recipe share page
            check_if_take_pic();
            shareRecipeInfo();
            break;
        case R.id.recipe_content_action_edit:
            isEditable = true;
            enableLayout();
            break;
        // Done is ignored until the replay has finished. The worker thread only posts back to the
        // UI thread. There the layout is locked and the logo shown, a 200 ms sleep runs, and then
        // the recipe and snapshot are saved.
        case R.id.recipe_content_action_done:
            if (isReplayDone)
            {
                setLogo();
                isEditable = false;
                new Thread()
                {
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                disableLayout();
                                setLogo();
                                try
                                {
                                    Thread.sleep(200);
                                } catch (Exception e)
                                {
                                }
                                saveRecipeInfo();
                            }
                        });
                    }
                }.start();
            }
            break;
        }
        // Rebuilds the menu so onCreateOptionsMenu shows Edit and Share, or Done, for the new
        // isEditable.
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back in edit mode asks before leaving; otherwise it closes normally.
     */
    @Override
    public void onBackPressed()
    {
        if (isEditable)
        {
            showQuitDialog();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Shows the pending bitmap once, then clears the flag and the reference so it is
                // neither shown again nor retained.
                if (if_allow_fragment_change)
                {
                    if_allow_fragment_change = false;
                    picture.setImageBitmap(bmp);
                    bmp = null;
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Any exception from unregister is ignored. That covers the early finish in onCreate,
        // where registration never happened.
        super.onDestroy();
        try
        {
            bus.unregister(this);
        } catch (Exception e)
        {
        }
    }

    //-------------------------------------
    // Bar Method
    //-------------------------------------
    private void setupActionBar()
    {
        // getActionBar must be non-null here, so the activity theme has to provide an action bar.
        // The home button is shown and enabled as Up.
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.string_brewing_print));
        invalidateOptionsMenu();
    }

    //Get New Bean Name Event Handler
    public void onEvent(GetBeanNameEvent event)
    {
        // A null name is ignored; otherwise it replaces the shown name, which saveBrewprint later
        // stores.
        if (event.name != null)
        {
            beanName.setText(event.name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recipe_content, menu);
        // Done shows only in edit mode; Edit and Share show only outside it.
        if (isEditable)
        {
            menu.findItem(R.id.recipe_content_action_done).setVisible(true);
            menu.findItem(R.id.recipe_content_action_edit).setVisible(false);
            menu.findItem(R.id.recipe_content_action_share).setVisible(false);
        } else
        {
            menu.findItem(R.id.recipe_content_action_done).setVisible(false);
            menu.findItem(R.id.recipe_content_action_edit).setVisible(true);
            menu.findItem(R.id.recipe_content_action_share).setVisible(true);
        }
        return true;
    }

    /**
     * OK finishes the activity without saving, dropping every edit. Cancel just closes the dialog
     * and stays in edit mode.
     */
    public void showQuitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ApplicationUtils.getResStr(this, R.string._DiscardBrewingPrint));
        builder.setMessage(ApplicationUtils.getResStr(this, R.string.msg_unsaved));
        builder.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        finish();
                    }
                });
        builder.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {

                    }
                });
        builder.show();
    }

    //-------------------------------------
    // Photo Method
    //-------------------------------------

    /**
     * Handles camera, album and crop results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so if_take_picture and the stored
        // photo keep their values.
        if (resultCode == Activity.RESULT_OK) switch (requestCode)
        {
        // The camera wrote straight into tmpFile through EXTRA_OUTPUT, so that file goes to the
        // cropper as is.
        case TAKE_PHOTO: //camera
            cropImage();

            break;
        case PICK_PHOTO: //album
            // Album content is copied into tmpFile first, so the cropper always gets a local file
            // path. Both streams close before cropping starts. Any failure is logged and shown as
            // a toast, and no crop is started.
            try
            {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(tmpFile))
                {
                    copyStream(in, out);
                }
                //crop
                cropImage();
            } catch (Exception e)
            {
                Log.e(TAG, "Error while creating temp file", e);
                ApplicationUtils.toaster(this, R.string.msg_picture_unreadable);
            }
            break;
        case CROP_PHOTO: //crop
            // A missing path means nothing was cropped; the photo flag is cleared and no entity
            // field changes.
            String path = data.getStringExtra("image-path");
            if (path == null)
            {
                if_take_picture = false;
                return;
            }

            // The thumbnail sits next to the photo, so /x/p.jpg gives /x/p_thumb.jpg. Both paths
            // are saved at once, before Done, and loadImage redraws the screen around the new
            // photo.
            ThumbnailHelper.saveThumbNail(path, path.replace(".jpg", "_thumb.jpg"));
            if_take_picture = true;
            brewprintEntity.smallphoto = path.replace(".jpg", "_thumb.jpg");
            brewprintEntity.photo = path;
            brewprintEntity.save();
            loadImage(path);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denial. Only the camera request is acted on. If granted, the camera opens. If denied
        // with "don't ask again", DialogHelper's permission dialog is shown; otherwise a toast.
        if (grantResults.length > 0)
        {
            if (requestCode == PERMISSIONS_REQUEST_CAMERA)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openCamera();
                } else
                {
                    boolean foreverDenied = PermissionUtil.isPermissionForeverDenied(this, Manifest.permission.CAMERA);
                    if (foreverDenied)
                    {
                        DialogHelper.showRequestPermissionDialog(this, "Would you like to allow priveza Coffee to use camera");
                    } else
                    {
                        Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else
        {
            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same layout switch as initPicture's photo branch, but the file is loaded from disk with
     * Picasso in RGB_565, two bytes per pixel instead of four. A fresh graph fragment replays from
     * the start.
     */
    private void loadImage(String path)
    {
        brewprint_fragment_container.setVisibility(View.GONE);
        // Cleared so Done stays inert until the new fragment's replay brings the next
        // ReplayDoneEvent.
        isReplayDone = false;
        resizeBrewprintPic();

        BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                waterWeightVal, targetWeightVal);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.brewprint_fragment_container_small, brewprintFragmentNew)
                .commitAllowingStateLoss();

        brewprint_fragment_container_small.setVisibility(View.VISIBLE);

        picture.setVisibility(View.VISIBLE);
        File imgFile = new File(path);
        Picasso.with(this)
                .load(imgFile)
                .config(Bitmap.Config.RGB_565)
                .into(picture);
    }

    /**
     * After taking photo, rotate and crop image.
     */
    private void cropImage()
    {
        // Sends tmpFile to CropImage with scaling off and a 1:1 aspect, so the result is square.
        // The cropped path comes back under "image-path" as CROP_PHOTO. Without a temp file it
        // only logs.
        if (tmpFile != null)
        {
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("image-path", tmpFile.getPath());
            intent.putExtra("scale", false);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            startActivityForResult(intent, CROP_PHOTO);
        } else
        {
            Log.e(TAG, "Temp file is null");
        }
    }

    /*
     * set the recipe logo
     * */
    private void setLogo()
    {
        // The logo takes the button's place, and the button also loses clickability so it cannot
        // open the photo dialog.
        logo.setVisibility(View.VISIBLE);
        picButton.setVisibility(View.GONE);
        picButton.setClickable(false);
    }

    /*
     * set the recipe off logo
     * */
    private void setOffLogo()
    {
        logo.setVisibility(View.GONE);
    }

    /*
     * disable the layout interaction
     * */
    private void disableLayout()
    {
        // beanName only loses clickability, since it is a TextView used as a button; the input
        // views are disabled outright.
        beanName.setClickable(false);
        beanWaterRatio.setEnabled(false);
        grind.setEnabled(false);
        temp.setEnabled(false);
        note.setEnabled(false);
        rating.setEnabled(false);
        switcher.setEnabled(false);
        // With a photo file on disk the logo replaces the button. Otherwise the button is made
        // INVISIBLE, which still keeps its space in the layout.
        if (!photoFile.exists())
        {
            picButton.setVisibility(View.INVISIBLE);
        } else
        {
            setLogo();
        }
    }

    /*
     * enable the layout interaction
     * */
    private void enableLayout()
    {
        beanName.setClickable(true);
        beanWaterRatio.setEnabled(true);
        grind.setEnabled(true);
        temp.setEnabled(true);
        note.setEnabled(true);
        rating.setEnabled(true);
        switcher.setEnabled(true);
        // Only recipes without a photo get a live photo button, and the logo is hidden so the
        // button takes its place.
        if (brewprintEntity.photo.equals(""))
        {

            picButton.setVisibility(View.VISIBLE);
            picButton.setClickable(true);
            setOffLogo();
        }
    }

    /**
     * Save recipe information
     */
    private void saveRecipeInfo()
    {
        // The snapshot is taken before the fields are written. The toast text depends on the share
        // switch.
        check_if_take_pic();
        saveBrewprint();
        if (switcher.isChecked())
        {
            ApplicationUtils.toaster(RecipeContentActivityNew.this, R.string._ShareToFeed);
        } else
        {
            ApplicationUtils.toaster(RecipeContentActivityNew.this,
                    R.string.saved_changes_successfully);
        }

        // The reload event refreshes listeners of the recipe list, and CreateBrewprintEvent
        // carries this entity's id.
        EventBus.getDefault().post(new ReloadBrewingPrintEvent());
        EventBus.getDefault().post(new CreateBrewprintEvent(brewprintEntity.getId()));
    }

    private void saveBrewprint()
    {
        // The displayed bean name is stored, so a name shown through getOriginStr is saved as its
        // display text.
        brewprintEntity.beanmame = beanName.getText().toString();
        // The rating is truncated to int: 3.5 stars saves as 3.
        brewprintEntity.rating = (int) rating.getRating();
        brewprintEntity.note = note.getText().toString();

        // The text is in the display unit and is converted back to the storage unit by
        // CurrentUnitHelper.
        try
        {
            // An unparsable temperature keeps the previous stored value.
            brewprintEntity.temp = (CurrentUnitHelper
                    .get_current_temp_to_storage(
                            getApplicationContext(), Double.valueOf(temp.getText().toString())));
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        // ratio = water / bean
        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(
                beanWaterRatio.getText().toString(), getApplicationContext());

        // A grind that does not parse is printed and keeps the previous value.
        try
        {
            brewprintEntity.grind = Double.parseDouble(grind.getText().toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Unshared recipes get DateDatHelper's placeholder date rather than null.
        if (switcher.isChecked())
        {
            brewprintEntity.sharetime = new Date();
        } else
        {
            brewprintEntity.sharetime = DateDatHelper.getDummyDate();
        }
        // The database lock brackets the timestamp, the "UPDATE" operation mark and the save.
        GlobalSettings.lock_db(getApplicationContext());
        brewprintEntity.lastlocalupdated = new Date();
        brewprintEntity.operation = "UPDATE";
        brewprintEntity.save();
        GlobalSettings.release_lock_db(getApplicationContext());
    }

    /*
    * share the brewprint image
    * */
    private void shareRecipeInfo()
    {
        // With a photo, captures the whole container and sends it under the share name. Without
        // one, it reuses the graph file if it already exists; otherwise it captures the graph area
        // on grey and then clears the background. Either way the chooser receives a FileProvider
        // URI.
        if (!brewprintEntity.photo.equals(""))
        {

            // Before capture, picButton shows the logo drawable at the layoutParams size, so the
            // logo appears in the shared image.
            picButton.setImageDrawable(getResources().getDrawable(R.drawable.logo));
            picButton.setLayoutParams(layoutParams);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
            container.setDrawingCacheEnabled(false);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File myFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareName(store_pic_name), ".jpg");
            // The URI uses the package's ".fileprovider" authority, and the read flag lets the app
            // the user picks open it.
            Uri bmpUri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider", myFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string._ShareImage)));
        } else
        {
            File myFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareGraphName(store_pic_name), ".jpg");
            if (myFile == null || !myFile.exists())
            {
                graph
                        .setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph.setDrawingCacheEnabled(true);
                graph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareGraph(this, graph.getDrawingCache(), store_pic_name);
                graph.setDrawingCacheEnabled(false);
                // The background is cleared after capture, so the on-screen graph loses the grey
                // again.
                graph.setBackground(null);
                myFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareGraphName(store_pic_name),
                        ".jpg");
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri bmpUri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider",myFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string._ShareImage)));
        }
    }

    /**
     * Check Temperature
     */
    public void checkTemprature(float val)
    {
        // Out-of-range input for the shown unit gives a toast and resets the field to a fixed
        // value for F or for C. Valid input is rewritten with String.valueOf, so 92 becomes
        // "92.0".
        if (!InputUtils.isTempValid(val, tempUnit.getText().toString()))
        {
            ApplicationUtils
                    .toaster(getApplicationContext(), getResources().getString(R.string.invalid_temprature));
            if (tempUnit.getText().toString().equals("F"))
            {
                temp.setText("211.97");
            } else if (tempUnit.getText().toString().equals("C"))
            {
                temp.setText("100.0");
            }
        } else
        {
            temp.setText(String.valueOf(val));
        }
    }

    /**
     * Show photo source dialog (album or camera).
     */
    public void showPhotoResourceDialog()
    {
        // A new stamp gives this photo's temp file a name distinct from earlier ones.
        timeStamp = ApplicationUtils.getTimeStamp();
        photoDialog = new Dialog(this);
        photoDialog.setTitle(ApplicationUtils.getResStr(this, R.string.choose_photo_resource));
        photoDialog.setContentView(R.layout.alert_photo_resource);
        ImageView iconChooseAlbum = (ImageView) photoDialog.findViewById(R.id.icon_choose_album);
        ImageView iconChooseCamera = (ImageView) photoDialog
                .findViewById(R.id.icon_choose_camera);
        final RelativeLayout rl_album = (RelativeLayout) photoDialog
                .findViewById(R.id.rl_choose_album);
        rl_camera = (RelativeLayout) photoDialog
                .findViewById(R.id.rl_choose_camera);
        // The touch listeners only tint the row on press and clear it on move. Returning false
        // lets the click listener still fire.
        iconChooseAlbum.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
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

        iconChooseAlbum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The temp file must exist before the picker opens, because the album result is
                // copied into it.
                createTempFile();
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, PICK_PHOTO);
                photoDialog.dismiss();
            }
        });

        iconChooseCamera.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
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

        iconChooseCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Without camera permission a request is made, and onRequestPermissionsResult
                // opens the camera if it is granted. rl_camera is kept in a field so that later
                // call can tint it.
                if (ActivityCompat.checkSelfPermission(RecipeContentActivityNew.this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                } else
                {
                    openCamera();
                }
            }
        });
        photoDialog.show();
    }

    private void openCamera()
    {
        // tmpFile is created before takePhoto, which does nothing without it.
        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
        createTempFile();
        takePhoto();
        photoDialog.dismiss();
    }

    private void createTempFile()
    {
        tmpFile = PictureHelper.createImageFile(this, timeStamp, ".jpg");
    }

    /**
     * Take Photo.
     */
    private void takePhoto()
    {
        // Nothing happens if no camera app resolves the intent or tmpFile is null. The camera
        // writes the full image to tmpFile through the FileProvider URI, and the TAKE_PHOTO result
        // then crops it.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null)
        {
            if (tmpFile != null)
            {
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tmpFile);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePhotoIntent, TAKE_PHOTO);
            }
        }
    }

    public void copyStream(InputStream input, OutputStream output) throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
        // so the last partial chunk is not padded. Neither stream is closed here; the caller's
        // try-with-resources closes both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
}
