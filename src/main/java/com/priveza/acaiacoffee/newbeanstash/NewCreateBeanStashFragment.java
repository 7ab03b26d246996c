/*
 * Collects a new bean-stash record on a fragment screen. The user switches on a green-bean
 * section, a roasted-bean section or both, fills their fields, and picks variety, bean name, roast
 * level and flavors in separate activities. The user also sets a roast date and attaches a cropped
 * photo. Results from those activities come back through onActivityResult, keyed by request code,
 * and update the views and the pending entity. Camera capture and album pick both fill one shared
 * temp file, which is then handed to the crop activity. Each section toggle reports to the host
 * through a Handler whether saving is possible, and saveBeanStash copies the views into the
 * entity, saves it, posts EventBus events and finishes the activity.
 */
package com.priveza.acaiacoffee.newbeanstash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;
import com.garravio.beanstash.BeanSetting;
import com.garravio.beanstash.FlavorGridViewAdapter;
import com.garravio.beanstash.SelectFlavorActivity;
import com.garravio.beanstash.SelectRoastingActivity;
import com.garravio.beanstash.SelectVarietyActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds both the view references and the pending BeanStashEntity. The views must be bound by
 * init_view before any click handler, result handler or saveBeanStash reads them.
 */
public class NewCreateBeanStashFragment extends Fragment{
    public static final String TAG = "NewCreateBeanstashFragment ";
    /**
     * Status values written to beanStashEntity.status by getBeanStatus. Which one is chosen
     * depends on the two section toggles.
     */
    public static final String BEAN_STATUS_GREEN = "GreenBean";
    public static final String BEAN_STATUS_GREENANDROASTED = "GreenRoastBean";
    public static final String BEAN_STATUS_ROASTED = "RoastBean";
    /**
     * Bundle key under which sendIfCanSave tells the host handler whether at least one bean
     * section is switched on.
     */
    public static final String IF_ENABLE_SAVE = "ifenablesave";


    /**
     * Views for the green and roasted sections, bound in init_view. saveBeanStash reads every one
     * of these fields, whichever sections are switched on.
     */
    TextView green_bean_status, green_bean_state;
    EditText green_bean_editcountry, green_bean_editregion, green_bean_editweight, green_bean_editprice, green_bean_editprocess, green_bean_editaltitude, green_bean_editnotes, bean_farm_name;
     ImageView beanStashPhoto;
    TextView roast_bean_status, roast_bean_state, roast_bean_roast_date, roast_bean_roasting;
    EditText  roast_bean_rostry, roast_bean_roaster, roast_bean_editorigin, roast_bean_editweight, roast_bean_editprice, roast_bean_editnotes;
    RatingBar beanRatingBar;
    TextView roast_bean_name_textview;
    private TextView green_bean_variety;
    /**
     * Starts at today's date. The date picker opens on its value and onDateSet writes the chosen
     * day back, so reopening the picker shows the last choice.
     */
    Calendar myCalendar = Calendar.getInstance();
    private GridView flavorGridView;
    private Switch beanstash_share_switch;
    /**
     * Holds the flavors shown in the grid. getFlavorString reads its items both for saving and for
     * passing to the flavor picker.
     */
    private FlavorGridViewAdapter flavorGridViewAdapter;
     FrameLayout greenBeanSpacingLayout, roastBeanSpacingLayout;
    RelativeLayout greenBeanStatusLayout, roastedBeanStatusLayout;
    LinearLayout addGreenBeanLayout,addRoastedBeanLayout;
    private RelativeLayout flavorContariner;

    private Dialog dialog;
    private RelativeLayout rl_camera;
    /**
     * Record being built. It is created fresh in onCreateView, its photo paths are filled by the
     * crop result, and every other field is copied from the views in saveBeanStash.
     */
    private BeanStashEntity beanStashEntity;
    /**
     * Host-supplied handler that receives the can-save flag. It stays null until setHandler is
     * called, and while null sendIfCanSave sends nothing.
     */
    private Handler mHandler;
    /**
     * Set and cleared by the section toggles in init_view. getBeanStatus and if_can_save both read
     * these two flags.
     */
    private Boolean if_green_bean = false;
    private Boolean if_roasted_bean = false;
    /**
     * Becomes true only after a crop returns a path. A crop result without a path resets it to
     * false.
     */
    public boolean if_take_picture = false;
    public String photo_small=null;

    /**
     * Track whether each section's detail layout is expanded. Each tap on a section header flips
     * its flag together with if_green_bean or if_roasted_bean.
     */
    Boolean if_show_add_green_bean_layout = false;
    Boolean if_show_add_roast_bean_layout = false;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 75;

    /**
     * A fragment created this way starts with a null flavor list, which onCreateView replaces with
     * an empty one.
     */
    public NewCreateBeanStashFragment() {

    }
   /**
    * Presets the flavors shown in the grid. The list is read only in onCreateView, so it has to be
    * given before the view is created.
    */
   public NewCreateBeanStashFragment(ArrayList<String> flavors) {

        this.flavors = flavors;
    }
    ArrayList<String> flavors;

    /**
     * Inflates the layout and binds the views before calling setFlavor, because setFlavor writes
     * to the adapter and grid that init_view creates. A new entity is made on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_bean_stash, container, false);

        // An empty list makes setFlavor show a single placeholder entry.
        if(flavors == null) {
            flavors = new ArrayList<>();
        }
        beanStashEntity = new BeanStashEntity();
        init_view(rootView);
        setFlavor(flavors);
        return rootView;
    }
    /**
     * Copies every view into the entity, stores it and closes the host activity. An exception
     * outside the inner save block is only printed, which leaves the screen open with the entity
     * partly filled.
     */
    @SuppressLint("LongLogTag")
    public void saveBeanStash() {

        // Numeric fields default to 0.0 and keep that value when the text is empty or does not
        // parse. A blank price is therefore saved as 0.0 instead of failing.
        Double greenprice, greenweight, roastprice, roastweight;
        greenprice = Double.valueOf(0.0);
        greenweight = Double.valueOf(0.0);
        roastprice = Double.valueOf(0.0);
        roastweight = Double.valueOf(0.0);




        try {
            beanStashEntity.farmName = getStringFromEditText(bean_farm_name);

            // Photo paths are set only by a crop result. Without one, empty strings are stored
            // instead of null.
            if (beanStashEntity.photo == null){
                beanStashEntity.photo ="";
            }
            if (beanStashEntity.smallPhoto ==null){
                beanStashEntity.smallPhoto ="";
            }


            // The rating is truncated to a whole number, so 3.5 stars is saved as 3.
            beanStashEntity.rate = (int) beanRatingBar.getRating();
            // Derived from the two section toggles. With neither section on, the status is an
            // empty string.
            beanStashEntity.status = getBeanStatus();
            // Flavors are saved as one comma-joined string of the adapter's items, for example
            // Berry,Citrus.
            beanStashEntity.flavor = getFlavorString();

            beanStashEntity.flavorColor = "";

            beanStashEntity.variety = getStringFromTextView(green_bean_variety);
            beanStashEntity.country = getStringFromEditText(green_bean_editcountry);
            beanStashEntity.region = getStringFromEditText(green_bean_editregion);
            beanStashEntity.greenNote = getStringFromEditText(green_bean_editnotes);
            beanStashEntity.beanname = roast_bean_name_textview.getText().toString();

            beanStashEntity.roastery = getStringFromEditText(roast_bean_rostry);

            try {
                // The label text has to parse with DateDatHelper.beanDateFormatter. An empty label
                // or any text the formatter rejects lands in the catch.
                beanStashEntity.roastDate = DateDatHelper.beanDateFormatter.parse(roast_bean_roast_date.getText().toString());
            } catch (Exception e) {
                //使用者沒有輸入烘培日，把dummy的烘培日存到DB裡面去。
                beanStashEntity.roastDate = DateDatHelper.getDummyDate();
            }
            beanStashEntity.roastName = getStringFromEditText(roast_bean_roaster);
            beanStashEntity.roastOrigin = getStringFromEditText(roast_bean_editorigin);
            // roasting holds the raw value returned by the roasting picker. When none was chosen,
            // the entity's own roasting value is left unchanged.
            if(roasting.length() > 0) {
                beanStashEntity.roasting = roasting;
            }
            beanStashEntity.note = getStringFromEditText(roast_bean_editnotes);

            // Green price and weight parse the text as it is, so a decimal comma such as 12,5
            // fails and leaves 0.0. The roast fields below swap commas for dots first.
            try {
                greenprice = Double.valueOf(getStringFromEditText(green_bean_editprice));
            } catch (Exception e) {

            }
            beanStashEntity.greenPrice = greenprice;

            try {
                greenweight = Double.valueOf(getStringFromEditText(green_bean_editweight));
            } catch (Exception e) {

            }

            // Sharing stamps the current time. When the switch is off, the dummy date is stored
            // instead of null.
            if (beanstash_share_switch.isChecked()){
                beanStashEntity.shareTime = new Date();
            } else {
                beanStashEntity.shareTime = DateDatHelper.getDummyDate();
            }
            beanStashEntity.greenWeight = greenweight;


            try {
                // Replacing the comma lets input such as 250,5 parse as 250.5.
                roastweight = Double.valueOf(getStringFromEditText(roast_bean_editweight).replace(",", "."));
            } catch (Exception e) {

            }

            try {
                roastprice = Double.valueOf(getStringFromEditText(roast_bean_editprice).replace(",", "."));
            } catch (Exception e) {

            }

            beanStashEntity.price = roastprice;
            beanStashEntity.weight = roastweight;
            // A new stash starts with nothing used.
            beanStashEntity.useWeight = Double.valueOf(0);
            beanStashEntity.time = new Date();
            // The owner is taken from the account that GlobalSettings returns for the current
            // activity.
            beanStashEntity.userid = GlobalSettings.getAccount(getActivity()).first;


            // Each save gets a new random UUID and is marked with operation CREATE and a local
            // update time.
            beanStashEntity.uuid = UUID.randomUUID().toString();
            beanStashEntity.operation = "CREATE";
            beanStashEntity.lastlocalupdated = new Date();


            // If saving throws, no events are posted and the screen stays open.
            try {
                beanStashEntity.save();

                // The event carries the id read from the entity after save has returned.
                EventBus.getDefault().post(new CreateBeanstashEvent(beanStashEntity.getId()));
            } catch (Exception e) {
                Log.i(TAG, "Error saving beanstash!!");
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error saving beanstash", Toast.LENGTH_SHORT).show();
                return;
            }

            //reload the list
            EventBus.getDefault().post(new UpdateListEvent());
            // List and stash views are told to reload only once the row has been stored.
            EventBus.getDefault().post(new ReloadBeanstashEvent());


            // Sets MainActivity's shared current-fragment field before finishing the host
            // activity.
            MainActivity.mCurrentFragment = 106;
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads text without failing on a missing view: a null view yields an empty string.
     */
    private String getStringFromTextView(TextView textView) {
        if(textView != null) {
            return textView.getText().toString();
        }else {
            return "";
        }
    }

    /**
     * Supplies the handler used by sendIfCanSave. Toggles made before this is called are not
     * reported to the host.
     */
    public void setHandler(Handler h) {
        mHandler = h;
    }

    /**
     * Sends one message whose data bundle holds IF_ENABLE_SAVE set to the result of if_can_save().
     * It is called after every section toggle so the host can turn its save action on or off. Any
     * failure while sending is ignored.
     */
    public void sendIfCanSave() {
        if(mHandler != null) {
            try {

                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();

                b.putBoolean(IF_ENABLE_SAVE, if_can_save());
                msg.setData(b);
                mHandler.sendMessage(msg);
            } catch (Exception e) {

            }
        }
    }
    /**
     * Same null handling as getStringFromTextView, applied to edit fields.
     */
    private String getStringFromEditText(EditText editText) {
        if(editText != null) {
            return editText.getText().toString();
        }else {
            return "";
        }
    }

    /**
     * Walks the adapter in order, appending the first item bare and each later item with a leading
     * comma. Items A, B and C give A,B,C, and an empty adapter gives an empty string.
     */
    private String getFlavorString() {
        String res = "";
        for (int i = 0; i != flavorGridViewAdapter.getCount(); i++) {
            if (res.equals("")){
                res += flavorGridViewAdapter.getItem(i);
            } else {
                res += ("," +  flavorGridViewAdapter.getItem(i));
            }
        }

        return res;
    }

    /**
     * Scales dp by the display density and truncates the result. At density 1.5, 33 dp gives 49.5
     * pixels, which is cast to 49.
     */
    public static int convertDpToPixels(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Fills the flavor grid and sizes it to fit. An empty list appends the placeholder Flavor to
     * whatever the adapter already holds, while a non-empty list replaces the adapter's content.
     */
    private void setFlavor(ArrayList<String> flavors) {
        if(flavors.size() == 0) {
            flavorGridViewAdapter.add("Flavor");
            flavorGridViewAdapter.notifyDataSetChanged();
        }else{
            // Clearing first makes repeated calls replace the items instead of appending, so the
            // grid ends up matching the given list.
            flavorGridViewAdapter.clear();

            for(int i = 0; i!=flavors.size(); i++){
                flavorGridViewAdapter.add(flavors.get(i));
            }

            flavorGridViewAdapter.notifyDataSetChanged();
            ViewGroup.LayoutParams params = flavorGridView.getLayoutParams();
            // The grid shows three flavors per row, each row 33 dp high, and a partial row still
            // takes a full row. For example, 4 flavors give 4/3+1 = 2 rows, which is 66 dp, and 6
            // flavors give 6/3 = 2 rows, also 66 dp.
            if (flavors.size()%3 != 0){
                params.height = convertDpToPixels(((flavors.size()/3+1)*33), getActivity());
            } else {
                params.height = convertDpToPixels(((flavors.size()/3)*33), getActivity());
            }

            flavorGridView.setLayoutParams(params);
            // Setting the adapter again makes the grid rebuild with the new items and height.
            flavorGridView.setAdapter(flavorGridViewAdapter);
        }
    }

    /**
     * Request codes for startActivityForResult. onActivityResult routes results by these values,
     * so each one must stay distinct.
     */
    static final int PICK_FLAVOR = 1;
    static final int PICK_VARIETY = 2;
    static final int PICK_BEAN_NAME = 3;
    static final int PICK_ROASTING = 4;
    static final int TAKE_PHOTO=5;
    static final int PICK_PHOTO=6;
    static final int CROP_PHOTO=7;
    /**
     * Handles the results of every child activity started here. Each branch acts only on
     * RESULT_OK, so a cancelled picker leaves the screen unchanged.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result can arrive after the fragment is detached, and without an activity there
            // are no resources or views to update.
            if (getActivity() == null)
                return;
            switch (requestCode) {
                case PICK_FLAVOR:
                    //flavor
                    if (resultCode == getActivity().RESULT_OK) {
                        // The flavor picker returns its choice under the key selected, and
                        // setFlavor replaces the grid's flavors with it.
                        if (data.getExtras().getStringArrayList("selected") != null){
                            ArrayList<String> selectedFlavor = data.getExtras().getStringArrayList("selected");
                            for (int i=0; i < selectedFlavor.size(); i++){
                                setFlavor(selectedFlavor);
                            }

                        }

                    }
                    break;
                case PICK_VARIETY:
                    //variety
                    if (resultCode == getActivity().RESULT_OK) {
                        // Variety and bean name are shown in their text views and read back from
                        // there by saveBeanStash.
                        green_bean_variety.setText(data.getExtras().getString("RESULT_VARIETY"));
                    }
                    break;
                case PICK_BEAN_NAME:
                    //bean name
                    if (resultCode == getActivity().RESULT_OK) {

                        roast_bean_name_textview.setText(data.getExtras().getString("RESULT_BEANNAME"));

                    }
                    break;
                case PICK_ROASTING:
                    //roasting
                    if (resultCode == getActivity().RESULT_OK) {

                        // The returned value is kept as it is for saving and is also looked up in
                        // _arry_roasting. The display text comes from arry_roasting at the same
                        // index, so the two arrays must list their entries in the same order. A
                        // value with no match is still saved, but the label stays unchanged.
                        roasting = data.getExtras().getString("roasting");
                        ApplicationUtils.logcat(TAG, "roasting : " + roasting);
                        for (int i = 0; i < getResources().getStringArray(R.array._arry_roasting).length; i++) {
                            if (roasting.equals(getResources().getStringArray(R.array._arry_roasting)[i])) {
                                ApplicationUtils.logcat(TAG, "roasting trans: " + getResources().getStringArray(R.array.arry_roasting)[i]);
                                roast_bean_roasting.setText(getResources().getStringArray(R.array.arry_roasting)[i]);
                                break;
                            }
                        }
                    }
                    break;
                case TAKE_PHOTO:
                    // The camera has already written into tmpFile through EXTRA_OUTPUT, so the
                    // crop step reads the photo from there.
                    if (resultCode == getActivity().RESULT_OK) {
                        cropImage();
                    }
                    break;

                case PICK_PHOTO:
                    if (resultCode == getActivity().RESULT_OK) {
                        try {
                            // The picked image is copied into tmpFile because CropImage takes a
                            // file path, not a content URI. If the copy fails, it is logged, the user is told
                            // and no crop starts.
                            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                                 FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                                copyStream(inputStream, fileOutputStream);
                            }
                            cropImage();
                        } catch (Exception e) {
                            Log.e(TAG, "Error while creating temp file", e);
                            ApplicationUtils.toaster(getActivity(), R.string.msg_picture_unreadable);
                        }
                    }

                    break;
                case CROP_PHOTO:
                    if (resultCode == getActivity().RESULT_OK) {
                        // CropImage returns the cropped file's path under the same IMAGE_PATH key
                        // that was used to start it.
                        String photofile = data.getStringExtra(CropImage.IMAGE_PATH);
                        if (photofile == null) {
                            if_take_picture = false;
                            return;
                        }else {
                            if_take_picture = true;
                        }
                        Log.i(TAG,"Photo:"+ photofile);
                        beanStashEntity.photo=photofile;

                        // The thumbnail path is the photo path with .jpg replaced by _thumb.jpg,
                        // so /pics/IMG_1.jpg becomes /pics/IMG_1_thumb.jpg. The same replacement
                        // sets smallPhoto below, so both refer to one file.
                        ThumbnailHelper.saveThumbNail(photofile,photofile.replace(".jpg","_thumb.jpg"));

                        beanStashEntity.smallPhoto=photofile.replace(".jpg","_thumb.jpg");
                        // RGB_565 decoding uses two bytes per pixel instead of four, halving the
                        // memory used by the preview bitmap.
                        Picasso.with(getActivity()).load(tmpFile).config(Bitmap.Config.RGB_565).into(beanStashPhoto);
                    }

                    break;
            }
    }

    /**
     * Raw roasting value from the roasting picker. It is empty until a roast is chosen, and
     * saveBeanStash copies it only when it is not empty.
     */
    String roasting = "";

    /**
     * Maps the two section flags to a status. Both on gives BEAN_STATUS_GREENANDROASTED, only
     * green gives BEAN_STATUS_GREEN, only roasted gives BEAN_STATUS_ROASTED, and neither gives an
     * empty string.
     */
    private String getBeanStatus() {
        if (if_green_bean && if_roasted_bean) {
            return BEAN_STATUS_GREENANDROASTED;
        } else if (if_green_bean && !if_roasted_bean) {
            return BEAN_STATUS_GREEN;
        } else if (if_roasted_bean && !if_green_bean) {
            return BEAN_STATUS_ROASTED;
        } else {
            return "";
        }
    }

    /**
     * Saving is allowed when at least one of the two bean sections is switched on.
     */
    private Boolean if_can_save() {


        if (if_green_bean == false && if_roasted_bean == false) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Binds every view and attaches the click handlers that open the pickers, the date dialog and
     * the photo dialog. It also creates the flavor adapter. It must run before setFlavor,
     * saveBeanStash or any result handling, since all of them use the fields set here.
     */
    public void init_view(View v) {

        bean_farm_name = (EditText) v.findViewById(R.id.beanstash_edit_farm_product);
        beanRatingBar = (RatingBar) v.findViewById(R.id.beanstash_ratingbar);
        //green bean status
        green_bean_status = (TextView) v.findViewById(R.id.fragment_create_bean_stash_greenstatus);
        green_bean_state = (TextView) v.findViewById(R.id.fragment_create_bean_stash_greenbeen);
        green_bean_variety = (TextView) v.findViewById(R.id.variety_text);
        // Variety, bean name, roasting and flavors are each chosen in a separate activity. Their
        // results come back in onActivityResult under the matching request code.
        green_bean_variety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SelectVarietyActivity.class);
                startActivityForResult(i, PICK_VARIETY);
            }
        });
        green_bean_editcountry = (EditText) v.findViewById(R.id.green_bean_editcountry);
        green_bean_editregion = (EditText) v.findViewById(R.id.green_bean_editregion);
        green_bean_editweight = (EditText) v.findViewById(R.id.green_bean_editweight);
        green_bean_editprice = (EditText) v.findViewById(R.id.green_bean_editprice);
        green_bean_editprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        green_bean_editprocess = (EditText) v.findViewById(R.id.green_bean_editprocess);
        green_bean_editaltitude = (EditText) v.findViewById(R.id.green_bean_editaltitude);
        green_bean_editnotes = (EditText) v.findViewById(R.id.green_bean_editnotes);

        //roasted bean status
        roast_bean_status = (TextView) v.findViewById(R.id.fragment_create_bean_stash_roastedstatus);
        roast_bean_state = (TextView) v.findViewById(R.id.fragment_create_bean_stash_roastedbean);
        roast_bean_name_textview = (TextView) v.findViewById(R.id.bean_name_textView);
        roast_bean_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), BeanSetting.class);
                startActivityForResult(i, PICK_BEAN_NAME);
            }
        });
        roast_bean_rostry = (EditText) v.findViewById(R.id.roasted_bean_roastry);
        roast_bean_roaster = (EditText) v.findViewById(R.id.roasted_bean_roaster);
        roast_bean_editorigin = (EditText) v.findViewById(R.id.roasted_bean_origin);
        roast_bean_roast_date = (TextView) v.findViewById(R.id.roasted_bean_roast_date);
        roast_bean_roast_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on myCalendar's date and reports back through the date
                // listener, which updates the label.
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();


            }
        });
        roast_bean_editweight = (EditText) v.findViewById(R.id.roasted_bean_weight);
        roast_bean_editprice = (EditText) v.findViewById(R.id.roasted_bean_price);
        roast_bean_roasting = (TextView) v.findViewById(R.id.roasted_bean_roasting_textview);
        roast_bean_roasting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SelectRoastingActivity.class);
                startActivityForResult(i, PICK_ROASTING);
            }
        });


        beanstash_share_switch=(Switch) v.findViewById(R.id.beanstash_switch);
        roast_bean_editnotes = (EditText) v.findViewById(R.id.roasted_bean_notes);
        beanStashPhoto=(ImageView) v.findViewById(R.id.bean_stash_photo);
        // Tapping the photo offers the album or the camera as the image source.
        beanStashPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoResourceDialog();
            }
        });


        flavorContariner = (RelativeLayout) v.findViewById(R.id.flavour_container);
        flavorContariner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SelectFlavorActivity.class);

                Bundle bundle = new Bundle();

                // The current selection is passed to the flavor picker as the same comma-joined
                // string that is saved.
                bundle.putString("flavors", getFlavorString());

                i.putExtras(bundle);

                startActivityForResult(i, PICK_FLAVOR);
            }
        });

        // The adapter starts from its own empty list, separate from the fragment's flavors field,
        // and setFlavor fills it later.
        ArrayList<String> flavors = new ArrayList<>();

        flavorGridView = (GridView) v.findViewById(R.id.flavour_grid);
        flavorGridViewAdapter = new FlavorGridViewAdapter(getActivity(), R.layout.flavor_element, flavors);

        int height = flavorGridView.getHeight();

        ViewGroup.LayoutParams params = flavorGridView.getLayoutParams();
        Log.i("", "pixels" + String.valueOf(convertDpToPixels((((flavors.size()/3)+1)*33), getActivity())));
        // With the empty list the height is one row: (0/3+1)*33 = 33 dp.
        params.height = convertDpToPixels( (((flavors.size()/3)+1)*33), getActivity());
        flavorGridView.setLayoutParams(params);
        flavorGridView.setAdapter(flavorGridViewAdapter);


        //find bean or not rel lay
        greenBeanSpacingLayout = (FrameLayout) v.findViewById(R.id.layout_add_green_bean_spacing);
        roastBeanSpacingLayout = (FrameLayout) v.findViewById(R.id.layout_add_roast_bean_spacing);
        addGreenBeanLayout = (LinearLayout) v.findViewById(R.id.layout_add_green_bean);
        addRoastedBeanLayout = (LinearLayout) v.findViewById(R.id.layout_add_roasted_bean);

        greenBeanStatusLayout = (RelativeLayout) v.findViewById(R.id.layout_greenbeanstatus);
        // Each tap flips the green section. Showing it turns the header white, expands the detail
        // layout and sets if_green_bean, and hiding it reverses all three. The host is then told
        // whether saving is possible.
        greenBeanStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (if_show_add_green_bean_layout) {
                    //hide
                    green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.grey));

                    greenBeanSpacingLayout.setVisibility(View.VISIBLE);
                    addGreenBeanLayout.setVisibility(View.GONE);
                    if_show_add_green_bean_layout = false;
                    if_green_bean = false;
                } else {
                    //show
                    green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
                    green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));

                    if_green_bean = true;
                    greenBeanSpacingLayout.setVisibility(View.GONE);
                    addGreenBeanLayout.setVisibility(View.VISIBLE);
                    if_show_add_green_bean_layout = true;
                }
                sendIfCanSave();



            }
        });

        roastedBeanStatusLayout = (RelativeLayout) v.findViewById(R.id.layout_statusroastedbean);
        // Works like the green toggle, but drives if_roasted_bean and the roasted detail layout.
        roastedBeanStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (if_show_add_roast_bean_layout) {
                    //hide
                    if_roasted_bean = false;
                    roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    roastBeanSpacingLayout.setVisibility(View.VISIBLE);
                    addRoastedBeanLayout.setVisibility(View.GONE);
                    if_show_add_roast_bean_layout = false;
                } else {
                    //show
                    if_roasted_bean = true;
                    roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
                    roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));
                    roastBeanSpacingLayout.setVisibility(View.GONE);
                    addRoastedBeanLayout.setVisibility(View.VISIBLE);
                    if_show_add_roast_bean_layout = true;
                }
                sendIfCanSave();
            }
        });



    }
    /**
     * Writes myCalendar's date to the roast date label as year/month/day in the default locale.
     * saveBeanStash parses this label back and stores the dummy date if the parse fails.
     */
    private void updateLabel() {

        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        roast_bean_roast_date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Only year, month and day are set, so the time of day stays as it was when myCalendar was
     * created.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Shared target file for both photo sources. It is created before the camera or album activity
     * starts, then filled by the camera or by the album copy, then passed to the crop activity. It
     * must exist before cropImage runs.
     */
    private File tmpFile;

    /**
     * Shows a dialog with album and camera choices. Each choice checks its permission first and
     * requests it when missing. The grant arrives in onRequestPermissionsResult, which continues
     * with the same action. The dialog and the camera row are kept in fields because openCamera
     * uses them later.
     */
    public void showPhotoResourceDialog()  {
        dialog = new Dialog(getActivity());
        dialog.setTitle(ApplicationUtils.getResStr(getActivity(), R.string.choose_photo_resource));
        dialog.setContentView(R.layout.alert_photo_resource);
        ImageView choose_album = (ImageView) dialog.findViewById(R.id.icon_choose_album);
        ImageView choose_camera = (ImageView) dialog.findViewById(R.id.icon_choose_camera);
        final RelativeLayout albumLayout = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
        rl_camera = (RelativeLayout) dialog.findViewById(R.id.rl_choose_camera);

        // Gives the album row a pressed look on touch down and clears it once the finger moves.
        // Returning false lets the click listener still fire.
        choose_album.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        albumLayout.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));

                        break;

                    }

                    case MotionEvent.ACTION_MOVE: {
                        albumLayout.setBackground(null);

                        break;
                    }


                }

                return false;
            }
        });
        choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check permission
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //set Request permission here
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE);
                }else {
                    pickPhoto();
                }
                // The album choice closes the dialog straight away, whether or not a permission
                // request was started.
                dialog.dismiss();
            }
        });
        choose_camera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;

                    }

                    case MotionEvent.ACTION_MOVE: {
                        rl_camera.setBackground(null);
                        break;
                    }


                }

                return false;
            }
        });
        // The camera choice leaves the dialog open. openCamera dismisses it, either directly here
        // or once the permission is granted.
        choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check permission
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //set Request permission here
                    requestPermissions(new String[]{Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
                } else {
                    openCamera();
                }

            }
        });
        dialog.show();

    }
    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the camera or
     * album action.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    private final int PERMISSIONS_REQUEST_STORAGE =11;

    /**
     * Only the first result is checked, since each request asks for one permission. A denial that
     * PermissionUtil reports as permanent shows a dialog about that permission. Any other denial,
     * or an empty result array, shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else
                    if (PermissionUtil.isPermissionForeverDenied(getActivity(), Manifest.permission.CAMERA)) {
                        DialogHelper.showRequestPermissionDialog(getActivity(), getString(R.string.msg_request_camera));
                    } else {
                        Toast.makeText(getActivity(), "You denied the permission", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case PERMISSIONS_REQUEST_STORAGE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPhoto();
                    } else if (PermissionUtil.isPermissionForeverDenied(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        DialogHelper.showRequestPermissionDialog(getActivity(), getString(R.string.msg_request_album));

                    } else {
                        Toast.makeText(getActivity(), "You denied the permission", Toast.LENGTH_SHORT).show();

                    }
                    break;
            }
        }else {
            Toast.makeText(getActivity(), "You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on rl_camera and dialog, which showPhotoResourceDialog sets, so it can only run after
     * that dialog has been shown.
     */
    private void openCamera() {
        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
        takePhoto();
        dialog.dismiss();
    }

    /**
     * Creates tmpFile and asks a camera app to write the full-size photo into it through a
     * FileProvider URI, granting read access on that URI. If no app can handle the intent, or no
     * file was created, nothing starts.
     */
    private void takePhoto(){

        createTmpFile();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            if (tmpFile != null) {
                // The authority is the package name plus .fileprovider, and FileProvider only
                // resolves it when it matches the provider authority declared for the app.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getContext().getPackageName() + ".fileprovider",
                        tmpFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, TAKE_PHOTO);

            }
        }
    }

    /**
     * tmpFile is created first, because the picked image is copied into it when the result comes
     * back.
     */
    private void pickPhoto() {
        createTmpFile();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }
    /**
     * Each call creates a new timestamped .jpg file through PictureHelper and replaces the
     * previous reference.
     */
    private void createTmpFile() {
        tmpFile = PictureHelper.createImageFile(getActivity(), ApplicationUtils.getTimeStamp(), ".jpg");
    }

    /**
     * Sends tmpFile's path to the crop activity with the crop fixed to a 1:1 aspect ratio and no
     * scaling. The result comes back under CROP_PHOTO.
     */
    private void cropImage() {
        // create explicit intent
        Intent intent = new Intent(getActivity(), CropImage.class);

        // tell CropImage activity to look for image to crop
        intent.putExtra(CropImage.IMAGE_PATH, tmpFile.getPath());

        // do not let CropImage activity rescale the image
        intent.putExtra(CropImage.SCALE, false);

        // fix the aspect ratio to 1:1
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);

        // start activity CropImage with certain request code and listen
        // for result
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing only the
     * bytes actually read. Neither stream is closed here, so the caller owns both.
     */
    public void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }




}
