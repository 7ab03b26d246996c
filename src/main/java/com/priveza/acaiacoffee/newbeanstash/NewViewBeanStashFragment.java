/*
 * Shows one stored bean stash record, found by the id passed to newInstance, as a form that opens
 * read-only and becomes editable through the options menu. onCreate loads the entity, onCreateView
 * wires the views and copies the entity into them, and the Done item copies the views back into
 * the same entity, saves it and posts events. Pickers for variety, bean name, roasting and
 * flavors, and the photo flow (camera or gallery into a temp file, then crop, then thumbnail) all
 * report back through onActivityResult. A host can pass a Handler to be told whether at least one
 * bean section is switched on.
 */
package com.priveza.acaiacoffee.newbeanstash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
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

/**
 * Lifecycle order matters: onAttach keeps the context, onCreate loads the entity, onCreateView
 * finds the views, registers with EventBus and fills the fields, and onDestroy unregisters. Every
 * later callback relies on the view fields set in onCreateView.
 */
public class NewViewBeanStashFragment  extends Fragment {
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 75;

    public static final String TAG = "ViewBeanStashFragment ";
    /**
     * Set by the host through setHandler; while it is null, sendIfCanSave sends nothing.
     */
    private Handler mHandler;

    /**
     * Key under which newInstance stores the id and onCreate reads it back.
     */
    public  static final String BEAN_ID = "beanID";
    /**
     * setBeanData compares the stored status against these three values, and getBeanStatus returns
     * the same literals when saving, so both places must stay in step.
     */
    public static final String BEAN_STATUS_GREEN = "GreenBean";
    public static final String BEAN_STATUS_ROASTED = "RoastBean";
    public static final String BEAN_STATUS_GREENANDROASTED = "GreenRoastBean";
    /**
     * Key of the boolean that sendIfCanSave puts into the message for the host.
     */
    public static final String IF_ENABLE_SAVE = "ifenablesave";
    ImageView beanStashPhoto;


    RelativeLayout greenBeanStatusLayout;
    RelativeLayout roastedBeanStatusLayout;

    //green bean part
    EditText bean_farm_name;
    private TextView green_bean_variety;
    EditText green_bean_editprice;
    EditText green_bean_editnotes;

    EditText green_bean_editaltitude;
    EditText green_bean_editweight;
    EditText green_bean_editregion;
    EditText green_bean_editprocess;
    EditText green_bean_editcountry;
    TextView green_bean_status;
    TextView green_bean_state;
    RatingBar beanRatingBar;

    private RelativeLayout flavorContariner;
    private GridView flavorGridView;
    private FlavorGridViewAdapter flavorGridViewAdapter;
    FrameLayout greenBeanSpacingLayout;
    FrameLayout roastBeanSpacingLayout;
    LinearLayout addGreenBeanLayout;
    LinearLayout addRoastedBeanLayout;



    //roast bean part
    EditText roast_bean_rostry;
    TextView roast_bean_roast_date;
    EditText roast_bean_roaster;
    EditText roast_bean_editnotes;
    EditText roast_bean_editorigin;
    EditText roast_bean_editprice;
    EditText roast_bean_editweight;
    TextView roast_bean_roasting;
    TextView roast_bean_status;
    TextView roast_bean_state;
    TextView roast_bean_name_textview;
    /**
     * Holds the roast date chosen in the date picker. saveBeanStash writes its time into
     * roastDate. Until a date is picked it holds the roast date loaded with the stash.
     */
    Calendar myCalendar = Calendar.getInstance();


    ArrayList<String> flavors = new ArrayList<>();
    private Context mContext;
    private String beanStatus = "";

    /**
     * Changed only by the section header clicks in edit mode, never by setBeanData, so if_can_save
     * reports false until the user toggles a header.
     */
    private Boolean if_green_bean = false;
    private Boolean if_roasted_bean = false;
    /**
     * False in view mode. The edit menu item sets it and Done clears it; header clicks, the back
     * handling and the menu items all branch on it.
     */
    private boolean isEditable = false;
    /**
     * Set by the CROP_PHOTO result: true once the crop returned a path, false when it returned
     * none.
     */
    private boolean if_take_picture = false;

    /**
     * Track whether a section is shown. They start false, and the show methods set them when
     * setBeanData reveals a section, so the first click on such a header hides it.
     */
    Boolean if_show_add_green_bean_layout = false;
    Boolean if_show_add_roast_bean_layout = false;

    /**
     * Stays 0 until onCreate reads it from the arguments.
     */
    private long beanID=0;

    private RelativeLayout rl_camera;

    /**
     * Kept so the album and camera click handlers can dismiss the photo source dialog.
     */
    private Dialog dialog;
    /**
     * Loaded in onCreate and edited in place by saveBeanStash and by the crop result, so photo
     * changes reach storage only when saveBeanStash runs.
     */
    private BeanStashEntity beanStashEntity;

    /**
     * Request codes for child activities. Each is distinct so onActivityResult can tell which one
     * returned; TAKE_PHOTO and PICK_PHOTO both lead on to CROP_PHOTO.
     */
    static final int PICK_BEAN_NAME = 3;
    static final int PICK_ROASTING = 4;
    static final int TAKE_PHOTO = 5;
    static final int PICK_PHOTO = 6;
    static final int CROP_PHOTO = 7;
    /**
     * Matched in onRequestPermissionsResult to continue the camera flow after the permission
     * prompt.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Fixed once in onCreateView and passed to createTempFile each time a temp image file is made.
     */
    private String timeStamp;
    /**
     * Shared by the camera, gallery, crop and preview steps; it must be created before the camera
     * or gallery is launched, since their results write into it.
     */
    private File tmpFile;


    private static final int PICK_FLAVOR = 1;
    static final int PICK_VARIETY = 2;

    private Switch switcher;

    public  NewViewBeanStashFragment()
    {

    }

    /**
     * The entity is looked up by this id in onCreate, so the fragment must be created here with
     * the id of an existing record.
     */
    public static NewViewBeanStashFragment newInstance( long beanID) {
        Bundle args = new Bundle();
        args.putLong(BEAN_ID, beanID);
        NewViewBeanStashFragment fragment = new NewViewBeanStashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments beanID stays 0 and the entity stays null.
        if (getArguments() != null) {
            beanID = getArguments().getLong(BEAN_ID);
            beanStashEntity = BeanStashEntity.findById(BeanStashEntity.class ,beanID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // createTempFile and takePhoto use this context instead of getActivity.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_bean_stash, container, false);
        timeStamp = ApplicationUtils.getTimeStamp();
        // init_view must run first so every view field exists before setBeanData writes into it;
        // init_view also leaves the form disabled.
        init_view(view);


        //register eventbus
        EventBus.getDefault().register(this);
        setBeanData(beanStashEntity);
        return view;

    }

    @Override
    public void onDestroy() {
        try {
            // A failure to unregister is only logged, so the fragment is destroyed either way.
            EventBus.getDefault().unregister(this);
        }catch(Exception e)
        {
            ApplicationUtils.logError(TAG,e.getMessage());
        }
        super.onDestroy();
    }



    /**
     * Copies one entity into the form: shared fields first, then both bean sections, then section
     * visibility, flavors, the share switch and a default variety.
     */
    private void setBeanData( BeanStashEntity beanStashEntity)
    {
        bean_farm_name.setText(beanStashEntity.farmName);

        // An empty photo string means no photo; any other value is handed to ImageAdapter to load
        // the small image.
        if(!beanStashEntity.photo.equals(""))
        {
            ImageAdapter.displayBeanstashSmallImageIntoImageview(getActivity(),beanStashEntity.photo ,beanStashPhoto);
        }
        beanRatingBar.setRating(beanStashEntity.rate);
        Log.i(TAG, "beanstatus:" + beanStashEntity.status);

        // Both sections are always filled; the status only decides which of them are shown. An
        // empty or unknown status runs neither show method.
        setGreenBeanLayout(beanStashEntity);
        setRoastBeanLayout(beanStashEntity);
        if(beanStashEntity.status.equals(BEAN_STATUS_GREEN))
        {
            showGreenBeanLayout();
        }
        else if(beanStashEntity.status.equals(BEAN_STATUS_ROASTED))
        {
            showRoastBeanLayout();
        }
        else if (beanStashEntity.status.equals(BEAN_STATUS_GREENANDROASTED))
        {
            showGreenBeanLayout();
            showRoastBeanLayout();
        }


        String flavour_str = beanStashEntity.flavor;
        ApplicationUtils.logcat(TAG, "flavours : " + beanStashEntity.flavor);
        ArrayList<String> flavour_list = new ArrayList<>();
        // Example: "fruity,nutty" splits into ["fruity","nutty"]; an empty string splits into
        // [""], which setFlavor turns into the single "Flavor" placeholder.
        String[] flavours = flavour_str.split(",");

        for (int i = 0; i != flavours.length; i++) {
            flavour_list.add(flavours[i]);
        }
        setFlavor(flavour_list);




        // A real share time means the record was shared, so the switch starts on; the dummy date
        // written by saveBeanStash reads back as off.
        if(!DateDatHelper.if_dummy_date(beanStashEntity.shareTime))
        {
            switcher.setChecked(true);
        }else
        {
            switcher.setChecked(false);
        }


        // An empty variety is shown as "SL34", and saveBeanStash then stores whatever the label
        // shows.
        if(green_bean_variety.getText().toString().equals(""))
        {
            green_bean_variety.setText("SL34");
        }
    }

    private void setGreenBeanLayout(BeanStashEntity beanStashEntity)
    {
        green_bean_variety.setText(beanStashEntity.variety);
        green_bean_editcountry.setText(beanStashEntity.country);
        green_bean_editregion.setText(beanStashEntity.region);
        green_bean_editweight.setText(String.valueOf(beanStashEntity.greenWeight));
        green_bean_editprice.setText(String.valueOf(beanStashEntity.greenPrice));
        green_bean_editnotes.setText(beanStashEntity.greenNote);
    }


    private void setRoastBeanLayout(BeanStashEntity beanStashEntity)
    {


        // replace removes every underscore, not just the first: "_my_bean" is shown as "mybean".
        if(beanStashEntity.beanname.startsWith("_"))
        {
            roast_bean_name_textview.setText(beanStashEntity.beanname.replace("_",""));
        }else
        {
            roast_bean_name_textview.setText(beanStashEntity.beanname);
        }

        roast_bean_rostry.setText(beanStashEntity.roastery);
        roast_bean_roast_date.setText(DateDatHelper.getBeanDate(beanStashEntity.roastDate));
        // Keeps the date picker and saveBeanStash in step with the loaded roast date.
        myCalendar.setTime(beanStashEntity.roastDate);

        roast_bean_roaster.setText(beanStashEntity.roastName);
        roast_bean_editorigin.setText(beanStashEntity.roastOrigin);
        roast_bean_editweight.setText(String.valueOf(beanStashEntity.weight));
        roast_bean_editprice.setText(String.valueOf(beanStashEntity.price));

        ApplicationUtils.logcat(TAG,"roasting : "+beanStashEntity.roasting );
        // The stored roasting is looked up in _arry_roasting and the entry at the same index of
        // arry_roasting is shown, so the two arrays must be parallel. Example: a match at k = 2
        // shows arry_roasting[2]. Without a match the label keeps its current text.
        if(beanStashEntity.roasting!=null&&beanStashEntity.roasting.length()>0)
        {
            for(int k=0;k<getResources().getStringArray(R.array._arry_roasting).length;k++) {

                if (beanStashEntity.roasting.equals(getResources().getStringArray(R.array._arry_roasting)[k])) {
                    ApplicationUtils.logcat(TAG,"roasting trans: "+getResources().getStringArray(R.array.arry_roasting)[k] );
                    roast_bean_roasting.setText(getResources().getStringArray(R.array.arry_roasting)[k]);
                    break;
                }
            }
        }else
        {
            roast_bean_roasting.setText("");
        }

        roast_bean_editnotes.setText(beanStashEntity.note);
    }

    /**
     * Only the visibility set here is read back by getBeanStatus. The header flag
     * if_show_add_green_bean_layout is updated so the next header click hides the section.
     */
    private void showGreenBeanLayout() {
        greenBeanSpacingLayout.setVisibility(View.GONE);
        addGreenBeanLayout.setVisibility(View.VISIBLE);
        if_show_add_green_bean_layout = true;
        // White header text marks a shown section; the header click handlers turn it grey when the
        // section is hidden.
        green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
        green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Same as showGreenBeanLayout for the roasted section; its flag makes the next roasted header
     * click hide it.
     */
    private void showRoastBeanLayout() {
        roastBeanSpacingLayout.setVisibility(View.GONE);
        addRoastedBeanLayout.setVisibility(View.VISIBLE);
        if_show_add_roast_bean_layout = true;
        roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
        roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));
    }



    /**
     * Copies every form field back into the loaded entity, saves it and posts events. The whole
     * body is one try, so an exception at any step skips all later steps, including save and the
     * events, and only a stack trace is printed.
     */
    public void saveBeanStash() {
        try {
            beanStashEntity.variety = green_bean_variety.getText().toString();

            beanStashEntity.farmName = getStringFromEditText(bean_farm_name);
            // The rating is cast to int, so 3.5 stars is stored as 3.
            beanStashEntity.rate = (int) beanRatingBar.getRating();
            // The placeholder counts as an item here, so a stash with no chosen flavors is stored
            // as "Flavor".
            beanStashEntity.flavor = getFlavorString();

            beanStashEntity.country = getStringFromEditText(green_bean_editcountry);

            // This value is replaced by the parse of the green weight field below, so that later
            // block decides the stored greenWeight.
            try{
                beanStashEntity.greenWeight = Double.valueOf(getStringFromEditText(green_bean_editprice).replace(",", "."));
            }catch (Exception e)
            {beanStashEntity.greenWeight = 0;}

            beanStashEntity.greenNote = getStringFromEditText(green_bean_editnotes);
            beanStashEntity.region = getStringFromEditText(green_bean_editregion);
            // This value is replaced by the parse of the roasted weight field below, so that later
            // block decides the stored weight.
            beanStashEntity.weight  = getDoubleFromEditText(green_bean_editweight);

            //RoastBean
            beanStashEntity.note = getStringFromEditText(roast_bean_editnotes);
            beanStashEntity.beanname = getStringFromTextView(roast_bean_name_textview);
            beanStashEntity.roastery = getStringFromEditText(roast_bean_rostry);

            // myCalendar is never reassigned, so the roast date is always written. Without a pick
            // it is the date loaded with the stash.
            if(myCalendar!=null) {
                beanStashEntity.roastDate = myCalendar.getTime();
            }
            beanStashEntity.roastName =getStringFromEditText(roast_bean_roaster);
            // roasting is filled only when SelectRoastingActivity returns to this instance.
            // Otherwise the roasting loaded with the stash is kept.
            if(roasting.length()>0) {
                beanStashEntity.roasting = roasting;
            }
            beanStashEntity.roastOrigin = getStringFromEditText(roast_bean_editorigin);

            try{
                // A decimal comma is turned into a point before parsing, so "12,5" is stored as
                // 12.5; empty or unparsable text stores 0.
                beanStashEntity.weight = Double.valueOf(getStringFromEditText(roast_bean_editweight).replace(",", "."));
            }catch (Exception e)
            {beanStashEntity.weight =  0;}


            try{
                beanStashEntity.price = Double.valueOf(getStringFromEditText(roast_bean_editprice).replace(",", "."));
            }catch (Exception e)
            {beanStashEntity.price =  0;}

            //GreenBean
            beanStashEntity.greenPrice = 0;

            try{
                beanStashEntity.greenPrice = Double.valueOf(getStringFromEditText(green_bean_editprice).replace(",", "."));
            }catch (Exception e1)
            {}


            try{
                beanStashEntity.greenWeight = Double.valueOf(getStringFromEditText(green_bean_editweight).replace(",", "."));
            }catch (Exception e)
            {beanStashEntity.greenWeight =  0;}

            // The status comes from which sections are visible, not from the flags.
            beanStashEntity.status = getBeanStatus();
            beanStashEntity.lastlocalupdated = new Date();
            beanStashEntity.operation  = "UPDATE";


            // Sharing stamps the current time; not sharing writes the dummy date that setBeanData
            // reads back as switched off.
            if (switcher.isChecked()) {
                beanStashEntity.shareTime =  new Date();

            }else
            {
                beanStashEntity.shareTime = DateDatHelper.getDummyDate();
            }
            // The record is saved before CreateBeanstashEvent is posted with its id.
            beanStashEntity.save();

            EventBus.getDefault().post(new CreateBeanstashEvent(beanStashEntity.getId()));
            if(switcher.isChecked()) {
                ApplicationUtils.toaster(getActivity(), R.string._ShareToFeed);

            }else
            {
                ApplicationUtils.toaster(getActivity(), R.string.saved_changes_successfully);
            }
            // Posted after the toast, as the last step of a save that did not throw.
            EventBus.getDefault().post(new ReloadBeanstashEvent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps section visibility to a status: both visible gives "GreenRoastBean", only green gives
     * "GreenBean", only roasted gives "RoastBean", and any other case, including both hidden,
     * gives "".
     */
    private String getBeanStatus() {
        if (addRoastedBeanLayout.getVisibility() == View.VISIBLE && addGreenBeanLayout.getVisibility() == View.VISIBLE) {
            return "GreenRoastBean";

        } else if (addRoastedBeanLayout.getVisibility() == View.GONE && addGreenBeanLayout.getVisibility() == View.VISIBLE) {
            return "GreenBean";

        } else if (addRoastedBeanLayout.getVisibility() == View.VISIBLE && addGreenBeanLayout.getVisibility() == View.GONE) {
            return "RoastBean";

        } else {
            return "";

        }

    }

    /**
     * Parses the text as is, with no comma replacement, so "12,5" gives 0; a null view or
     * unparsable text also gives 0.
     */
    private double getDoubleFromEditText(EditText editText)
    {
        double result = 0;
        if(editText!=null)
        {
            try {
                result = Double.valueOf(editText.getText().toString());
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * A null view yields an empty string.
     */
    private String getStringFromTextView(TextView editText)
    {
        String result = "";
        if(editText!=null)
        {
            result = editText.getText().toString();
        }

        return result;
    }



    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Called after each header toggle to tell the host whether saving is allowed, as the value of
     * if_can_save under IF_ENABLE_SAVE. Any exception while sending is swallowed.
     */
    public void sendIfCanSave()
    {
        if(mHandler!=null)
        {
            try {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean(IF_ENABLE_SAVE, if_can_save());
                msg.setData(b);
                mHandler.sendMessage(msg);
            }catch (Exception e)
            {}
        }

    }
    /**
     * A null view yields an empty string.
     */
    private String getStringFromEditText(EditText editText)
    {
        String result = "";
        if(editText!=null)
        {
            result = editText.getText().toString();
        }

        return result;
    }


    /**
     * Joins the adapter items with commas: ["fruity","nutty"] gives "fruity,nutty" and an empty
     * adapter gives "". The result round-trips through the split in setBeanData and is also passed
     * to SelectFlavorActivity as the current selection.
     */
    private String getFlavorString()
    {
        String result =  "";
        for(int i=0;i!=this.flavorGridViewAdapter.getCount();i++)
        {
            if(result.equals(""))
            {
                result+= flavorGridViewAdapter.getItem(i);
            }else
            {
                result+=","+flavorGridViewAdapter.getItem(i);
            }
        }

        return result;
    }

    /**
     * The pixel value is truncated: 35dp at density 1.5 is 52.5px and returns 52.
     */
    public static int convertDpToPixels(float dp, Context context){
        float px =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }
    /**
     * A non-empty list clears the adapter and refills it; an empty entry adds "Flavor" and stops,
     * dropping any items after it. An empty list appends the placeholder without clearing the
     * adapter.
     */
    private void setFlavor(ArrayList<String> flavor)
    {

        ApplicationUtils.logcat(TAG,"flavor number "+String.valueOf(flavor.size()));

        if(flavor.size()!=0) {

            flavorGridViewAdapter.clear();

            for(int i=0;i!=flavor.size();i++)
            {
                if(flavor.get(i).equals(""))
                {
                    flavorGridViewAdapter.add("Flavor");
                    break;
                }
                flavorGridViewAdapter.add(flavor.get(i));



            }

            flavorGridViewAdapter.notifyDataSetChanged();
            ViewGroup.LayoutParams layoutParams = flavorGridView.getLayoutParams();

            // three flavors per row, 35dp per row
            if(flavor.size()%3!=0)
            {
                layoutParams.height = convertDpToPixels((flavor.size()/3+1)*35,getActivity());
            }else
            {
                layoutParams.height = convertDpToPixels(flavor.size()/3*35,getActivity());

            }
            flavorGridView.setLayoutParams(layoutParams);
            flavorGridView.setAdapter(flavorGridViewAdapter);
        }
        else
        {
            flavorGridViewAdapter.add("Flavor");
            flavorGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; a cancelled child activity leaves the form and the entity
        // unchanged.
        Context activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_FLAVOR:
                    // The flavor picker returns its choice under the key "selected".
                    if(intent.getExtras().getStringArrayList("selected")!=null) {
                        ArrayList<String> selected_flavors = intent.getExtras().getStringArrayList("selected");
                        for(int i=0;i!=selected_flavors.size();i++)
                        setFlavor(selected_flavors);

                    }

                    break;

                case PICK_VARIETY:
                    String strvariety = intent.getExtras().getString("RESULT_VARIETY");
                    green_bean_variety.setText(strvariety);
                    break;

                case PICK_BEAN_NAME:
                    String strbeanname = intent.getExtras().getString("RESULT_BEANNAME");
                    roast_bean_name_textview.setText(strbeanname);
                    break;

                case PICK_ROASTING:
                    // The raw value is kept in roasting for saveBeanStash, while the label shows
                    // its translation from the parallel arrays.
                    roasting = intent.getExtras().getString("roasting");
                    ApplicationUtils.logcat(TAG,"roasting : "+roasting );

                    for(int k=0;k<getResources().getStringArray(R.array._arry_roasting).length;k++) {

                        if (roasting.equals(getResources().getStringArray(R.array._arry_roasting)[k]) ) {
                            ApplicationUtils.logcat(TAG,"roasting trans: "+getResources().getStringArray(R.array.arry_roasting)[k] );
                            roast_bean_roasting.setText(getResources().getStringArray(R.array.arry_roasting)[k]);
                            break;
                        }
                    }
                    break;
                case TAKE_PHOTO:
                    // The camera wrote into tmpFile through EXTRA_OUTPUT, so that file is cropped
                    // next.
                    cropImage();
                    break;
                case PICK_PHOTO:
                    try {
                        // The gallery returns a content URI; its bytes are copied into tmpFile so
                        // the crop activity can work on a file path. Both streams are closed
                        // before cropping starts, and any failure logs, shows a toast and skips
                        // the crop.
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(intent.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        cropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                        ApplicationUtils.toaster(getActivity(), R.string.msg_picture_unreadable);
                    }
                    break;
                case CROP_PHOTO:
                    // No path from the crop means no new photo: the flag is cleared and the entity
                    // is left as it was.
                    String filepath = intent.getStringExtra(CropImage.IMAGE_PATH);
                    if(filepath==null)
                    {
                        if_take_picture = false;
                        return;
                    }
                    if_take_picture = true;
                    beanStashEntity.photo = filepath;

                    // The thumbnail sits next to the photo: "/x/img.jpg" gets "/x/img_thumb.jpg",
                    // and that path is stored in smallPhoto.
                    ThumbnailHelper.saveThumbNail(filepath, filepath.replace(".jpg", "_thumb.jpg"));
                    beanStashEntity.smallPhoto = filepath.replace(".jpg", "_thumb.jpg");
                    // The preview is loaded from tmpFile with RGB_565, two bytes per pixel.
                    Picasso.with(getActivity()).load(tmpFile).config(Bitmap.Config.RGB_565).into(beanStashPhoto);
                    break;

            }
        }

    }

    /**
     * True once either section has been switched on by a header click in this session.
     */
    private Boolean if_can_save()
    {
        return if_green_bean||if_roasted_bean;
    }

    /**
     * Finds every view and attaches the listeners that start the picker activities, sets up the
     * flavor grid and the two section headers, and finally locks the form.
     */
    public void init_view(final View view)
    {
        bean_farm_name = (EditText)view.findViewById(R.id.beanstash_edit_farm_product);

        beanRatingBar = (RatingBar)view.findViewById(R.id.beanstash_ratingbar);

        green_bean_status = (TextView)view.findViewById(R.id.fragment_create_bean_stash_greenstatus);
        green_bean_state =  (TextView)view.findViewById(R.id.fragment_create_bean_stash_greenbeen);
        green_bean_variety = (TextView)view.findViewById(R.id.variety_text);
        green_bean_variety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SelectVarietyActivity.class);
                // The chosen variety comes back as PICK_VARIETY in onActivityResult.
                startActivityForResult(intent, PICK_VARIETY);
            }
        });

        green_bean_editcountry = (EditText) view.findViewById(R.id.green_bean_editcountry);
        green_bean_editregion = (EditText) view.findViewById(R.id.green_bean_editregion);
        green_bean_editweight = (EditText) view.findViewById(R.id.green_bean_editweight);
        green_bean_editprice = (EditText)view.findViewById(R.id.green_bean_editprice);
        green_bean_editprocess = (EditText)view.findViewById(R.id.green_bean_editprocess);
        green_bean_editaltitude = (EditText)view.findViewById(R.id.green_bean_editaltitude);
        green_bean_editnotes = (EditText)view.findViewById(R.id.green_bean_editnotes);

        roast_bean_status = (TextView)view.findViewById(R.id.fragment_create_bean_stash_roastedstatus);
        roast_bean_state = (TextView)view.findViewById(R.id.fragment_create_bean_stash_roastedbean);

        roast_bean_editnotes = (EditText)view.findViewById(R.id.roasted_bean_notes);

        roast_bean_name_textview = (TextView)view.findViewById(R.id.bean_name_textView);
        roast_bean_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BeanSetting.class);
                // The chosen bean name comes back as PICK_BEAN_NAME in onActivityResult.
                startActivityForResult(i, PICK_BEAN_NAME);
            }

        });

        roast_bean_rostry = (EditText)view.findViewById(R.id.roasted_bean_roastry);
        roast_bean_roaster = (EditText)view.findViewById(R.id.roasted_bean_roaster);
        roast_bean_editorigin = (EditText)view.findViewById(R.id.roasted_bean_origin);
        roast_bean_roast_date = (TextView)view.findViewById(R.id.roasted_bean_roast_date);
        roast_bean_roast_date.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in myCalendar, and the chosen date goes to the
                // date listener.
                new DatePickerDialog(getActivity(), date,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        roast_bean_editweight = (EditText)view.findViewById(R.id.roasted_bean_weight);
        roast_bean_editprice = (EditText)view.findViewById(R.id.roasted_bean_price);
        roast_bean_roasting = (TextView)view.findViewById(R.id.roasted_bean_roasting_textview);
        roast_bean_roasting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SelectRoastingActivity.class);
                // The chosen roasting comes back as PICK_ROASTING in onActivityResult.
                startActivityForResult(i, PICK_ROASTING);
            }

        });

        beanStashPhoto = (ImageView)view.findViewById(R.id.bean_stash_photo);
        beanStashPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source dialog opens only while no photo is set ("" or "photo"), so an
                // existing photo is not replaced from here.
                if(beanStashEntity.photo.equals("")||beanStashEntity.photo.equals("photo"))
                {
                    showPhotoResourceDialog();
                }
            }
        });

        flavorContariner = (RelativeLayout) view.findViewById(R.id.flavour_container);
        flavorContariner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectFlavorActivity.class);
                Bundle bundle = new Bundle();
                // Sends the current flavors as a comma string so the picker receives the existing
                // selection.
                bundle.putString("flavors",getFlavorString());
                intent.putExtras(bundle);

                startActivityForResult(intent, PICK_FLAVOR);
            }
        });


        ArrayList<String> flavour_selected_arr = new ArrayList<>();

        flavorGridView = (GridView)view.findViewById(R.id.flavour_grid);

        flavorGridViewAdapter = new FlavorGridViewAdapter(getActivity(), R.layout.flavor_element, flavour_selected_arr);
        int height = flavorGridView.getHeight();

        ViewGroup.LayoutParams layoutParams = flavorGridView.getLayoutParams();

        Log.i("", "pixels" + String.valueOf(convertDpToPixels((flavour_selected_arr.size() / 3+1) * 33, getActivity())));
        // The list is empty at this point, so the grid starts at (0/3+1)*33 = 33dp; setFlavor
        // resizes it later.
        layoutParams.height = convertDpToPixels((flavour_selected_arr.size() / 3 + 1) * 33, getActivity());
        flavorGridView.setLayoutParams(layoutParams);
        flavorGridView.setAdapter(flavorGridViewAdapter);

        greenBeanSpacingLayout = (FrameLayout) view.findViewById(R.id.layout_add_green_bean_spacing);
        roastBeanSpacingLayout = (FrameLayout) view.findViewById(R.id.layout_add_roast_bean_spacing);

        addGreenBeanLayout =  (LinearLayout)view.findViewById(R.id.layout_add_green_bean);
        addRoastedBeanLayout = (LinearLayout)view.findViewById(R.id.layout_add_roasted_bean);

        greenBeanStatusLayout = (RelativeLayout)view.findViewById(R.id.layout_greenbeanstatus);

        greenBeanStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Header clicks do nothing outside edit mode.
                if(isEditable)
                {
                    //hidden
                    if(if_show_add_green_bean_layout) {

                        green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        greenBeanSpacingLayout.setVisibility(View.VISIBLE);
                        addGreenBeanLayout.setVisibility(View.GONE);
                        if_show_add_green_bean_layout = false;

                        if_green_bean = false;
                    }
                    //show
                    else{
                        if_green_bean = true;
                        green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
                        green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));
                        greenBeanSpacingLayout.setVisibility(View.GONE);
                        addGreenBeanLayout.setVisibility(View.VISIBLE);
                        if_show_add_green_bean_layout=true;


                    }
                    sendIfCanSave();
                }
            }
        });


        roastedBeanStatusLayout = (RelativeLayout)view.findViewById(R.id.layout_statusroastedbean);
        roastedBeanStatusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(isEditable) {
                    // Same toggle as the green header, for the roasted section and
                    // if_roasted_bean.
                    if (if_show_add_roast_bean_layout) {
                        //hidden
                        if_roasted_bean = false;
                        roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        roastBeanSpacingLayout.setVisibility(View.VISIBLE);
                        addRoastedBeanLayout.setVisibility(View.GONE);
                        if_show_add_roast_bean_layout = false;
                    } else
                    {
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
            }
        });

        switcher = (Switch) view.findViewById(R.id.beanstash_switch);

        // Must come after the listeners are attached, because setOnClickListener makes a view
        // clickable again and would undo the lock.
        disableLayout();
    }

    /**
     * Writes the chosen date as year/month/day with a four-digit year; Locale.US keeps the digits
     * Latin.
     */
    private void updateLabel() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
        roast_bean_roast_date.setText(simpleDateFormat.format(myCalendar.getTime()));
    }

    /**
     * EditTexts are disabled and the picker labels made non-clickable so their listeners cannot
     * fire in view mode. The section headers are not touched here; their listeners check
     * isEditable instead.
     */
    private void disableLayout() {
        bean_farm_name.setEnabled(false);
        beanStashPhoto.setClickable(false);
        beanRatingBar.setEnabled(false);
        green_bean_variety.setClickable(false);
        green_bean_editcountry.setEnabled(false);
        green_bean_editregion.setEnabled(false);
        green_bean_editweight.setEnabled(false);
        green_bean_editprice.setEnabled(false);
        green_bean_editprocess.setEnabled(false);
        green_bean_editaltitude.setEnabled(false);
        green_bean_editnotes.setEnabled(false);
        roast_bean_rostry.setEnabled(false);
        roast_bean_roaster.setEnabled(false);
        roast_bean_editorigin.setEnabled(false);
        roast_bean_editweight.setEnabled(false);
        roast_bean_editprice.setEnabled(false);
        roast_bean_roast_date.setClickable(false);
        roast_bean_editnotes.setEnabled(false);
        roast_bean_name_textview.setClickable(false);
        roast_bean_roasting.setClickable(false);
        flavorGridView.setClickable(false);
        flavorContariner.setClickable(false);
        switcher.setEnabled(false);


    }

    /**
     * Mirror of disableLayout, applied when the edit menu item is chosen.
     */
    private void enableLayout() {
        bean_farm_name.setEnabled(true);
        beanStashPhoto.setClickable(true);
        beanRatingBar.setEnabled(true);
        green_bean_variety.setClickable(true);
        green_bean_editcountry.setEnabled(true);
        green_bean_editregion.setEnabled(true);
        green_bean_editweight.setEnabled(true);
        green_bean_editprice.setEnabled(true);
        green_bean_editprocess.setEnabled(true);
        green_bean_editaltitude.setEnabled(true);
        green_bean_editnotes.setEnabled(true);
        roast_bean_rostry.setEnabled(true);
        roast_bean_roaster.setEnabled(true);
        roast_bean_editorigin.setEnabled(true);
        roast_bean_editweight.setEnabled(true);
        roast_bean_editprice.setEnabled(true);
        roast_bean_roast_date.setClickable(true);
        roast_bean_editnotes.setEnabled(true);
        roast_bean_name_textview.setClickable(true);
        roast_bean_roasting.setClickable(true);
        flavorGridView.setClickable(true);
        flavorContariner.setClickable(true);
        switcher.setEnabled(true);

    }






    /**
     * EventBus calls this for each posted BackToBeanstashListEvent while the fragment is
     * registered. In edit mode the user is asked before leaving; otherwise the activity finishes.
     */
    public void onEvent(BackToBeanstashListEvent event)
    {
        ApplicationUtils.logcat(TAG,"BackToBeanstashListEvent");
        //check if edit mode
        if(isEditable)
        {
            showQuitDialog();
        }else
        {
            getActivity().finish();
        }
    }

    /**
     * OK finishes the activity without saving; Cancel only closes the dialog and stays in edit
     * mode.
     */
    public void showQuitDialog() {
        // Builds Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(ApplicationUtils.getResStr(getActivity(), R.string.msg_discard_beanstash));
        dialogBuilder.setMessage(ApplicationUtils.getResStr(getActivity(), R.string.msg_unsaved));

        // When click on the 'OK' button.
        dialogBuilder.setPositiveButton(ApplicationUtils.getResStr(getActivity(), R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Finish activity
                getActivity().finish();
            }
        });

        dialogBuilder.setNegativeButton(ApplicationUtils.getResStr(getActivity(), R.string.string_cancel), new DialogInterface.OnClickListener() {
            // When click on the 'Cancel' button.
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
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
     * Raw roasting value from SelectRoastingActivity; it stays empty until that activity returns.
     */
    String roasting = "";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Rebuilt each time the menu is invalidated, so the Done and Edit items follow isEditable.
        getActivity().getMenuInflater().inflate(R.menu.bean_stash_detail, menu);

        if(isEditable) {
            menu.findItem(R.id.bean_stash_detail_action_done).setVisible(true);
            menu.findItem(R.id.bean_stash_detail_action_edit).setVisible(false);
        }else
        {
            menu.findItem(R.id.bean_stash_detail_action_done).setVisible(false);
            menu.findItem(R.id.bean_stash_detail_action_edit).setVisible(true);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.bean_stash_detail_action_done:
                // Leaves edit mode and locks the form before saving; saveBeanStash reads the views
                // whether or not they are enabled.
                isEditable = false;
                disableLayout();
                saveBeanStash();
                break;

            case R.id.bean_stash_detail_action_edit:
                isEditable = true;
                enableLayout();
                break;
        }

        // The up button follows the same rule as the back event: confirm in edit mode, finish
        // otherwise.
        if (id == android.R.id.home) {
            if(isEditable) {
                showQuitDialog();
            }else
            {
                getActivity().finish();
            }

        }
        // Rebuilds the menu after any selection so the swap between Done and Edit appears at once.
        getActivity().invalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers gallery or camera as the photo source; both paths end in the crop activity.
     */
    public void showPhotoResourceDialog() {

        dialog = new Dialog(getActivity());
        dialog.setTitle(ApplicationUtils.getResStr(getActivity(), R.string.choose_photo_resource));
        dialog.setContentView(R.layout.alert_photo_resource);

        ImageView icon_choose_album = (ImageView) dialog.findViewById(R.id.icon_choose_album);
        ImageView icon_choose_camera = (ImageView) dialog.findViewById(R.id.icon_choose_camera);

        final RelativeLayout rl_album = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
        rl_camera = (RelativeLayout) dialog.findViewById(R.id.rl_choose_camera);

        icon_choose_album.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gives touch feedback only; returning false lets the click listener still receive
                // the tap.
                int action=event.getAction();

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        rl_album.setBackgroundColor(getResources().getColor(
                                R.color.priveza_bg_grey));
                        break;

                    case MotionEvent.ACTION_MOVE:
                        rl_album.setBackground(null);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        icon_choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp file is created before picking because the PICK_PHOTO result copies the
                // image into it.
                createTempFile();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
                dialog.dismiss();
            }
        });


        icon_choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_camera.setBackgroundColor(getResources().getColor(
                        R.color.priveza_bg_grey));

                // Without the camera permission it is requested, and onRequestPermissionsResult
                // opens the camera once it is granted. The dialog is dismissed in either case.
                int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},PERMISSIONS_REQUEST_CAMERA);
                }else {
                    openCamera();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, which is treated as a denial.
        if(grantResults.length>0){
            switch (requestCode){
                case PERMISSIONS_REQUEST_CAMERA:
                    if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        openCamera();
                    }else {
                        // When the user has blocked the prompt for good, a dialog is shown instead
                        // of a toast.
                        if(PermissionUtil.isPermissionForeverDenied(getActivity(),Manifest.permission.CAMERA)){
                            DialogHelper.showRequestPermissionDialog(getActivity(),getString(R.string.msg_request_camera));
                        }else {
                            Toast.makeText(getActivity(),"You denied the permission", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
            }
        }else{
            Toast.makeText(getActivity(),"You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file name is built from the fixed timeStamp and the .jpg suffix.
     */
    private void createTempFile() {
        tmpFile = PictureHelper.createImageFile(mContext,timeStamp,".jpg");
    }

    private void openCamera(){
        createTempFile();
        takePhoto();
    }

    /**
     * Nothing happens when no app handles image capture or no temp file exists. Otherwise the
     * camera writes straight into tmpFile.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(mContext.getPackageManager())!=null){
            if(tmpFile!=null){
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for the app.
                Uri uri = FileProvider.getUriForFile(mContext,mContext.getPackageName() + ".fileprovider",tmpFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent,TAKE_PHOTO);
            }
        }
    }

    /**
     * Crops tmpFile to a 1:1 square; the crop activity returns its file path under IMAGE_PATH as
     * CROP_PHOTO.
     */
    private void cropImage(){
        Intent intent = new Intent(getActivity(), CropImage.class);

        intent.putExtra(CropImage.IMAGE_PATH, tmpFile.getPath());
        intent.putExtra(CropImage.SCALE, false);//是否缩放
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);

        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
     * caller's try-with-resources closes them.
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
