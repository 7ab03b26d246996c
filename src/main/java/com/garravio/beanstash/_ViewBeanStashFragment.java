/*
 * Shows one bean stash record (photo, farm name, rating, flavours, share switch, and a green-bean
 * section, a roasted-bean section or both) and lets the user edit it and write it back. The record
 * arrives as a sticky BeanStashLocalStickyEvent read in onCreateView, is converted to a BeanStash
 * and copied into the views by setBeanData, which needs init_view to have found the views and
 * built the flavour adapter first. Fields start disabled; the edit menu item enables them, and
 * done disables them and calls saveBeanStash, which copies the views into a new BeanStash and
 * hands it to BeanStashFactory to update the loaded ParseObject. Variety, bean name, roasting,
 * flavour and photo pickers are started with startActivityForResult and answered in
 * onActivityResult by request code. The if_green_bean and if_roasted_bean flags, shared by the
 * section toggles, setBeanData and saveBeanStash, decide the saved status and the can-save message
 * sent to the host's Handler.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.priveza.acaiaobjects.BeanStash;
import com.priveza.acaiaobjects.BeanStashDao;
import com.priveza.acaiaobjects.DaoMaster;
import com.priveza.acaiaobjects.DaoSession;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.datasync.LocalBeanStashAdapter;
import com.parse.ParseObject;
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
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class _ViewBeanStashFragment extends Fragment {

	/**
	 * Record taken from the sticky event. setBeanData and setRoastBeanLayout read its local_photo
	 * and roastDate keys, and saveBeanStash writes the edited values back into it. It stays null
	 * when no sticky event was present.
	 */
	private ParseObject beanParseObject;

	/**
	 * Roast date being edited. It starts at the current time, is replaced by the loaded roastDate
	 * when one exists, is changed by the date picker and also seeds it, and saveBeanStash stores
	 * its time.
	 */
	Calendar myCalendar = Calendar.getInstance();

	ArrayList<String> flavors = new ArrayList<String>();

	private Context mContext;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private BeanStashDao beanStashDao;
	private SQLiteDatabase db;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	static final int PICK_FLAVOR = 1;
	static final int PICK_VARIETY = 2;
	static final int PICK_BEAN_NAME = 3;
	static final int PICK_ROASTING = 4;
	static final int TAKE_PHOTO = 5;
	static final int PICK_PHOTO = 6;
	static final int CROP_PHOTO = 7;
	/**
	 * Bundle key of the boolean that sendIfCanSave posts to mHandler.
	 */
	public static final String IF_ENABLE_SAVE = "ifenablesave";

	/**
	 * Handler supplied by the host through setHandler. While it is null, sendIfCanSave sends
	 * nothing.
	 */
	private Handler mHandler;

	private GridView flavorGridView;
	private FlavorGridViewAdapter flavorGridViewAdapter;

	private Switch switcher;

	private RelativeLayout flavorContariner;

	/**
	 * Gates the output of logcat; the other Log calls in this class ignore it.
	 */
	private static final Boolean
			if_log = true;

	public static final String TAG = "ViewBeanStashFragment ";

	ImageView beanStashPhoto;

	EditText bean_farm_name;

	RatingBar beanRatingBar;

	FrameLayout greenBeanSpacingLayout;

	FrameLayout roastBeanSpacingLayout;

	LinearLayout addGreenBeanLayout;
	LinearLayout addRoastedBeanLayout;

	RelativeLayout greenBeanStatusLayout;
	TextView green_bean_status;
	TextView green_bean_state;

	private TextView green_bean_variety;

	EditText green_bean_editcountry;

	EditText green_bean_editregion;

	EditText green_bean_editweight;

	EditText green_bean_editprice;

	EditText green_bean_editprocess;

	EditText green_bean_editaltitude;

	EditText green_bean_editnotes;

	RelativeLayout roastedBeanStatusLayout;
	TextView roast_bean_status;
	TextView roast_bean_state;

	EditText roast_bean_editnotes;

	/**
	 * Taken once per onCreateView. saveBeanStash names the saved photo and its icon after it, so
	 * each photo saved during one view's life reuses the same name.
	 */
	private String timeStamp;

	/**
	 * Working image file for the photo flow. createTmpFile makes it before the album pick or
	 * camera launch, the pick copies into it or the camera writes it, cropImage passes its path to
	 * the crop activity, and CROP_PHOTO decodes it.
	 */
	private File tmpFile;

	TextView roast_bean_name_textview;

	EditText roast_bean_rostry;

	EditText roast_bean_roaster;

	TextView roast_bean_roast_date;

	EditText roast_bean_editorigin;

	EditText roast_bean_editweight;

	EditText roast_bean_editprice;

	TextView roast_bean_roasting;

	/**
	 * Cropped photo decoded in CROP_PHOTO; saveBeanStash writes it out only when if_take_picture
	 * is true.
	 */
	private Bitmap bmp;

	private String beanStatus = "";

	/**
	 * True between the edit and done menu actions. It picks which of the two menu items is visible
	 * and sends back navigation to the quit dialog.
	 */
	private boolean isEditable = false;

	/**
	 * Set only after the crop activity returns an image path. When false, saveBeanStash stores
	 * empty photo paths.
	 */
	private boolean if_take_picture = false;

	/**
	 * Whether each section is expanded. The status-row click handlers toggle on these, and the
	 * show* methods set them when a record is loaded.
	 */
	Boolean if_show_add_green_bean_layout = false;

	Boolean if_show_add_roast_bean_layout = false;

	/**
	 * Absolute paths of the saved photo and its icon, filled in by saveBeanStash.
	 */
	private String
			mCurrentPhotoPath = "";
	private String
			mCurrentPhotoIconPath = "";

	private BeanStash currBeanStash = null;

	private long beanID = 0;

	/**
	 * Fragments are normally recreated by the framework through the no-argument constructor, which
	 * leaves beanID at 0. The constructor that takes an id sets beanID only when the code creates
	 * the fragment itself.
	 */
	public _ViewBeanStashFragment () {
	}

	public _ViewBeanStashFragment (long id) {
		this.beanID = id;
	}

	/**
	 * Keeps the Context for saveBeanStash, which passes it to PictureHelper.
	 */
	@Override
	public void onAttach(@NonNull @NotNull Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the framework would not call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Pairs with onCreateView, which opens a new writable database each time the view is built.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (db != null) {
			db.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup
		container, Bundle
			savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_create_bean_stash,
				container, false);

		// Opens the "priveza-dbs" database on every onCreateView. The DAO fields are filled here,
		// but the shown code never reads through them; saving goes through BeanStashFactory
		// instead.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper
				(getActivity(), "priveza-dbs", null);
		// The photo name used by a later save is fixed here, when the view is created.
		timeStamp = ApplicationUtils.getTimeStamp();
		db= helper.getWritableDatabase();
		daoMaster=new DaoMaster(db);
		daoSession=daoMaster.newSession();
		beanStashDao = daoSession.getBeanStashDao();
		// Must run before setBeanData, which writes into the views and the flavour adapter that
		// init_view creates.
		init_view(rootView);

		// A sticky event is kept by EventBus after posting, so the record is still there when this
		// fragment is created later.
		BeanStashLocalStickyEvent beanStashLocalStickyEvent =
				EventBus.getDefault().getStickyEvent(BeanStashLocalStickyEvent.class);


		if (beanStashLocalStickyEvent != null) {

			ParseObject parseObject = beanStashLocalStickyEvent.beanStashParseObject;


			Log.i(TAG, "Got sticky beanstash");
			if (parseObject != null) {
				BeanStash beanStash = LocalBeanStashAdapter.convertParseToBeanstash(parseObject);
				beanParseObject = parseObject;
				setBeanData(beanStash);
			}

			// Removed after use so that a later onCreateView does not load the same record again;
			// on such a recreation the views stay empty.
			EventBus.getDefault().removeStickyEvent(beanStashLocalStickyEvent);

		} else {

			Log.i(TAG, "no sticky beanstash");
		}


		return rootView;
	}

	/**
	 * Fills every view from beanStash; the photo and the roast date are read from beanParseObject
	 * instead, so that field must already be set.
	 */
	private void setBeanData(BeanStash beanStash) {
		Log.i(TAG, "Setting bean stash...");
		Log.i(TAG, "Bean status:" + beanStash.getStatus());
		bean_farm_name.setText(beanStash.getFarmName());
		Log.i(TAG, "beanStash.getPhoto() " + beanStash.getPhoto());
		// The picture comes from the ParseObject's local_photo file path, not from
		// beanStash.getPhoto(). The logo is shown while loading and if the file can't be decoded.
		if (beanParseObject.containsKey("local_photo")) {
			Picasso.with(getActivity())
					.load(new File(beanParseObject.getString("local_photo")))
					.placeholder(R.drawable.priveza_big_logo)
					.error(R.drawable.priveza_big_logo)
					.into(beanStashPhoto);
		}
		beanRatingBar.setRating(beanStash.getRate());


		// A status that matches none of the three constants leaves both sections collapsed and
		// both flags false, so if_can_save reports false.
		if (beanStash.getStatus().equals(BEAN_STATUS_GREEN)) {
			showGreenBeanLayout();
			setGreenBeanLayout(beanStash);
		} else if (beanStash.getStatus().equals(BEAN_STATUS_ROASTED)) {

			showRoastBeanLayout();
			setRoastBeanLayout(beanStash);

		} else if (beanStash.getStatus().equals(BEAN_STATUS_GREENANDROASTED)) {

			// The show* methods change visibility and colour and also set if_green_bean,
			// if_roasted_bean and the if_show_* flags, so a loaded record keeps its sections.
			showGreenBeanLayout();
			showRoastBeanLayout();
			setGreenBeanLayout(beanStash);
			setRoastBeanLayout(beanStash);
		}
		logcat("flavours : " + beanStash.getFlavor());
		ArrayList<String> flavours = new ArrayList<>();
		// Splitting "Fruity,Nutty" gives two entries. An empty flavour string gives one empty
		// entry, so setFlavor takes its non-empty branch rather than adding the placeholder.
		String[] flavourStringArray = beanStash.getFlavor().split(",");
		for (int k = 0; k != flavourStringArray.length; k++) {
			flavours.add(flavourStringArray[k]);
		}

		setFlavor(flavours);

		// check share status
		if (beanStash.getShareTime() != null) {
			// The switch shows checked exactly when the record has a share time.
			switcher.setChecked(true);
		} else {
			switcher.setChecked(false);
		}

	}

	/**
	 * Fills the green-bean fields; the process and altitude fields are left unchanged.
	 */
	private void setGreenBeanLayout(BeanStash beanStash) {
		green_bean_variety.setText(beanStash.getVariety());
		green_bean_editcountry.setText(beanStash.getCountry());
		green_bean_editregion.setText(beanStash.getRegion());
		green_bean_editweight.setText(String.valueOf(beanStash.getGreenWeight()));
		green_bean_editprice.setText(String.valueOf(beanStash.getGreenPrice()));
		green_bean_editnotes.setText(beanStash.getGreenNote());
	}

	private void setRoastBeanLayout(BeanStash beanStash) {
		roast_bean_name_textview.setText(beanStash.getBeanName());
		roast_bean_rostry.setText(beanStash.getRoastery());
		roast_bean_roast_date.setText(beanStash.getRoastDate());
		// The label text comes from BeanStash, but the calendar is seeded from the ParseObject's
		// Date so the picker opens on that day and a save keeps it.
		if (beanParseObject.getDate("roastDate") != null) {
			myCalendar.setTime(beanParseObject.getDate("roastDate"));
		}
		roast_bean_roaster.setText(beanStash.getRoaster());
		roast_bean_editorigin.setText(beanStash.getRoastOrigin());
		roast_bean_editweight.setText(String.valueOf(beanStash.getWeight()));
		roast_bean_editprice.setText(String.valueOf(beanStash.getPrice()));
		roast_bean_roasting.setText(beanStash.getRoasting());
		roast_bean_editnotes.setText(beanStash.getNote());
	}

	/**
	 * Does the same as the expand branch of the green status-row click handler, without posting
	 * the can-save message.
	 */
	private void showGreenBeanLayout() {

		if_green_bean = true;
		if_show_add_green_bean_layout = true;
		greenBeanSpacingLayout.setVisibility(View.GONE);
		addGreenBeanLayout.setVisibility(View.VISIBLE);
		green_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
		green_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));

	}

	private void showRoastBeanLayout() {

		if_roasted_bean = true;
		if_show_add_roast_bean_layout = true;
		roastBeanSpacingLayout.setVisibility(View.GONE);
		addRoastedBeanLayout.setVisibility(View.VISIBLE);
		roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color.white));
		roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color.white));

	}

	/**
	 * Builds a new BeanStash from the current field values and writes it into beanParseObject. Any
	 * exception is printed and an unsaved-changes toast is shown instead of the success toast.
	 */
	public void saveBeanStash() {

		try {

			BeanStash beanStash = new BeanStash();
			// saveImage and createImageFile get the same timeStamp, and the icon file name comes
			// from getIconName(timeStamp), so the stored paths follow that one name.
			if (if_take_picture) {
				PictureHelper.saveImage(mContext, bmp, timeStamp);
				File f = PictureHelper.createImageFile(mContext, timeStamp, ".jpg");
				File icon_f = PictureHelper.createImageFile(mContext, PictureHelper.getIconName
						(timeStamp), ".jpg");
				mCurrentPhotoPath = f.getAbsolutePath();
				mCurrentPhotoIconPath = icon_f.getAbsolutePath();

				beanStash.setPhoto(mCurrentPhotoPath);
				beanStash.setSmallPhoto(mCurrentPhotoIconPath);
			} else {
				beanStash.setPhoto("");
				beanStash.setSmallPhoto("");
			}
			beanStash.setFarmName(getStringFromEditText(bean_farm_name));
			beanStash.setRate(beanRatingBar.getRating());
			beanStash.setFlavor(getFlavorString());

			beanStash.setCountry(getStringFromEditText(green_bean_editcountry));
			beanStash.setVariety(getStringFromTextView(green_bean_variety));

			double priceDouble = 0;
			try {
				priceDouble = Double.valueOf(getStringFromEditText(green_bean_editprice)
						.replace(",", "."));
			} catch (Exception e) {
				priceDouble = 0;
			}
			beanStash.setWeight(priceDouble);
			beanStash.setGreenNote(getStringFromEditText(green_bean_editnotes));
			beanStash.setRegion(getStringFromEditText(green_bean_editregion));

			beanStash.setWeight(getDoubleFromEditText(green_bean_editweight));
			beanStash.setNote(getStringFromEditText(roast_bean_editnotes));
			beanStash.setRoastName(getStringFromTextView(roast_bean_name_textview));
			beanStash.setRoastery(getStringFromEditText(roast_bean_rostry));
			// Without a pick, myCalendar holds the roast date loaded with the stash (or "now"
			// when it had none).
			if (myCalendar != null) {
				beanStash.setDate(myCalendar.getTime());
			}
			beanStash.setRoaster(getStringFromEditText(roast_bean_roaster));
			beanStash.setRoasting(getStringFromTextView(roast_bean_roasting));
			beanStash.setRoastOrigin(getStringFromEditText(roast_bean_editorigin));

			// Swapping ',' for '.' lets a decimal-comma entry such as "12,5" parse as 12.5; empty
			// or non-numeric text throws and the value falls back to 0.
			double weight = 0;
			try {
				weight = Double.valueOf(getStringFromEditText(roast_bean_editweight).replace(",",
						"."));
			} catch (Exception e) {
				weight = 0;
			}

			beanStash.setWeight(weight);
			double price = 0;
			try {
				price = Double.valueOf(getStringFromEditText(roast_bean_editprice).replace(",",
						"."));
			} catch (Exception e) {
				price = 0;
			}
			beanStash.setPrice(price);
			double greenPrice = 0;
			try {
				greenPrice = Double.valueOf(getStringFromEditText(green_bean_editprice).replace(",",
						"."));
			} catch (Exception e) {
				greenPrice = 0;
			}
			beanStash.setGreenPrice(greenPrice);

			double greenWeight = 0;
			try {
				greenWeight = Double.valueOf(getStringFromEditText(green_bean_editweight)
						.replace(",", "."));
			} catch (Exception e) {
				greenWeight = 0;
			}
			beanStash.setGreenWeight(greenWeight);

			// Status follows the section flags at save time, not the status the record was loaded
			// with.
			beanStash.setStatus(getBeanStatus());
			BeanStashFactory factory = new BeanStashFactory(getActivity());

			// The new BeanStash is only a carrier; BeanStashFactory copies it into the existing
			// beanParseObject rather than creating a new record.
			factory.updateParseObject(beanStash, beanParseObject);

			ApplicationUtils.toaster(getActivity(), getActivity().getResources().getString(R
					.string.saved_changes_successfully));

		} catch (Exception e) {

			e.printStackTrace();
			ApplicationUtils.toaster(getActivity(), getActivity().getResources().getString(R
					.string.msg_unsaved));

		}

	}

	public static final String
			BEAN_STATUS_ROASTED = "RoastBean";

	public static final String
			BEAN_STATUS_GREEN = "GreenBean";

	public static final String
			BEAN_STATUS_GREENANDROASTED = "GreenRoastBean";

	/**
	 * Maps the two section flags to a status: both true gives GreenRoastBean, only green gives
	 * GreenBean, only roasted gives RoastBean, and neither gives an empty string.
	 */
	private String getBeanStatus() {
		if (if_green_bean && if_roasted_bean) {
			return BEAN_STATUS_GREENANDROASTED;
		} else if (if_green_bean && !if_roasted_bean) {
			return BEAN_STATUS_GREEN;
		} else if (if_roasted_bean && !if_green_bean) {

			return BEAN_STATUS_ROASTED;
		}

		return "";

	}

	/**
	 * Returns 0 for a null view or unparsable text. No comma replacement is done here, so "12,5"
	 * gives 0 while "12.5" gives 12.5.
	 */
	private double getDoubleFromEditText(EditText et) {
		double result = 0;
		if (et != null) {
			try {
				result = Double.valueOf(et.getText().toString());
			} catch (Exception e) {
				result = 0;
			}
		}

		return result;
	}

	private String getStringFromTextView(TextView et) {
		return et != null ? et.getText().toString() : "";
	}

	private Boolean if_green_bean = false;
	private Boolean if_roasted_bean = false;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}


	/**
	 * Posts whether at least one section is selected, under IF_ENABLE_SAVE. The status-row click
	 * handlers call it after each toggle; any exception while sending is ignored.
	 */
	public void sendIfCanSave() {
		if (mHandler != null) {
			try {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putBoolean(IF_ENABLE_SAVE,
						if_can_save());
				msg.setData(b);
				mHandler.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	}

	private String getStringFromEditText(EditText et) {
		return et != null ? et.getText().toString() : "";
	}

	/**
	 * Joins the adapter's items with commas, for example "Fruity" and "Nutty" give "Fruity,Nutty".
	 * The "Flavor" placeholder counts as an item, and an empty first item means the next one is
	 * appended without a leading comma.
	 */
	private String getFlavorString() {
		String result = "";

		for (int i = 0; i != flavorGridViewAdapter.getCount(); i++) {

			if (result.equals("")) {
				result += flavorGridViewAdapter.getItem(i);
			} else {
				result += "," + flavorGridViewAdapter.getItem(i);
			}

		}
		return result;

	}

	/**
	 * Scales dp by the screen density and truncates: 33 dp is 66 px at density 2.0, and 49.5
	 * becomes 49 px at density 1.5.
	 */
	public static int convertDpToPixels(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return (int) px;
	}

	/**
	 * An empty list only appends the "Flavor" placeholder without clearing existing items.
	 * Otherwise the adapter is refilled and the grid sized to the number of rows of three.
	 */
	private void setFlavor(ArrayList<String> arrayList) {

		if (arrayList.size() == 0) {
			flavorGridViewAdapter.add("Flavor");
			flavorGridViewAdapter.notifyDataSetChanged();
		} else {
			flavorGridViewAdapter.clear();
			for (int i = 0; i != arrayList.size(); i++) {
				flavorGridViewAdapter.add(arrayList.get(i));
			}
			flavorGridViewAdapter.notifyDataSetChanged();

			ViewGroup.LayoutParams params = flavorGridView.getLayoutParams();
			Log.i("", "pixels" + String.valueOf(convertDpToPixels((arrayList.size() / 3 + 1) *
					33, getActivity())));

			// Height is 33 dp per row of three, rounded up: 4 flavours give 4/3+1 = 2 rows, or 66
			// dp; 6 flavours give exactly 6/3 = 2 rows, also 66 dp.
			if (arrayList.size() % 3 != 0) {
				params.height = convertDpToPixels((arrayList.size() / 3 + 1) * 33, getActivity());
			} else {
				params.height = convertDpToPixels((arrayList.size() / 3) * 33, getActivity());

			}

			flavorGridView.setLayoutParams(params);

			flavorGridView.setAdapter(flavorGridViewAdapter);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		getActivity();

		// Cancelled or failed results are ignored, so the views and if_take_picture keep their
		// previous values.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				case PICK_FLAVOR:

					if (data.getExtras().getStringArrayList("selected") != null) {

						ArrayList<String> arrayList = data.getExtras().getStringArrayList
								("selected");

						for (int i = 0; i < arrayList.size(); i++) {
							setFlavor(arrayList);
						}
					}
					break;

				case PICK_VARIETY:
					green_bean_variety.setText(data.getExtras().getString("RESULT_VARIETY"));
					break;
				case PICK_BEAN_NAME:
					roast_bean_name_textview.setText(data.getExtras().getString("RESULT_BEANNAME"));
					break;
				case PICK_ROASTING:
					roast_bean_roasting.setText(data.getExtras().getString("roasting"));
					break;
				// The camera already wrote the full-size image into tmpFile through EXTRA_OUTPUT,
				// so it goes straight to cropping.
				case TAKE_PHOTO:
					cropImage();
					break;
				case PICK_PHOTO:
					// The picker returns a content Uri, while the crop activity is given a file
					// path, so the picked image is first copied into tmpFile.
					try {

						// copy the picked image into the temp file
						try (InputStream in = getActivity().getContentResolver()
								.openInputStream(data.getData());
								FileOutputStream out = new FileOutputStream(tmpFile)) {
							copyStream(in, out);
						}
						cropImage();

					} catch (Exception e) {
						Log.e(TAG, "Error while creating temp file", e);
						// Any failure while opening or copying the image ends the flow here with a
						// toast, without starting the crop.
						ApplicationUtils.toaster(getActivity(), R.string.msg_picture_unreadable);
					}

					break;
				case CROP_PHOTO:
					// no image chosen

					if (data.getStringExtra("image-path") == null) {
						if_take_picture = false;
						return;
					}

					if_take_picture = true;

					// Loads from tmpFile, the path passed to the crop activity. RGB_565 stores 2
					// bytes per pixel instead of 4 for ARGB_8888.
					Picasso.with(getActivity()).load(tmpFile).config(Bitmap.Config.RGB_565)
							.into(beanStashPhoto);

					bmp = BitmapFactory.decodeFile(tmpFile.getPath());

					break;
			}
		}
	}

	/**
	 * True when at least one of the green or roasted sections is selected.
	 */
	private Boolean if_can_save() {
		if (if_green_bean || if_roasted_bean) {
			return true;
		}

		return false;
	}

	/**
	 * Finds every view and wires the picker and toggle listeners. It ends by disabling the fields,
	 * so the fragment always opens read-only.
	 */
	public void init_view(View VIEW) {

		bean_farm_name = (EditText) VIEW.findViewById(R.id.beanstash_edit_farm_product);

		beanRatingBar = (RatingBar) VIEW.findViewById(R.id.beanstash_ratingbar);

		green_bean_status = (TextView) VIEW.findViewById(R.id.fragment_create_bean_stash_greenstatus);
		green_bean_state = (TextView) VIEW.findViewById(R.id.fragment_create_bean_stash_greenbeen);

		green_bean_variety = (TextView) VIEW.findViewById(R.id.variety_text);

		green_bean_variety.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectVarietyActivity.class);
				startActivityForResult(intent, PICK_VARIETY);
			}
		});

		green_bean_editcountry = (EditText) VIEW.findViewById(R.id.green_bean_editcountry);

		green_bean_editregion = (EditText) VIEW.findViewById(R.id.green_bean_editregion);

		green_bean_editweight = (EditText) VIEW.findViewById(R.id.green_bean_editweight);

		green_bean_editprice = (EditText) VIEW.findViewById(R.id.green_bean_editprice);

		green_bean_editprocess = (EditText) VIEW.findViewById(R.id.green_bean_editprocess);

		green_bean_editaltitude = (EditText) VIEW.findViewById(R.id.green_bean_editaltitude);

		green_bean_editnotes = (EditText) VIEW.findViewById(R.id.green_bean_editnotes);

		roast_bean_status = (TextView) VIEW.findViewById(R.id.fragment_create_bean_stash_roastedstatus);
		roast_bean_state = (TextView) VIEW.findViewById(R.id.fragment_create_bean_stash_roastedbean);

		roast_bean_editnotes = (EditText) VIEW.findViewById(R.id.roasted_bean_notes);

		roast_bean_name_textview = (TextView) VIEW.findViewById(R.id.bean_name_textView);
		roast_bean_name_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), BeanSetting.class);
				startActivityForResult(intent, PICK_BEAN_NAME);
			}
		});

		roast_bean_rostry = (EditText) VIEW.findViewById(R.id.roasted_bean_roastry);

		roast_bean_roaster = (EditText) VIEW.findViewById(R.id.roasted_bean_roaster);

		roast_bean_editorigin = (EditText) VIEW.findViewById(R.id.roasted_bean_origin);

		roast_bean_roast_date = (TextView) VIEW.findViewById(R.id.roasted_bean_roast_date);

		roast_bean_roast_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog starts on myCalendar's date, so it shows the loaded roast date or the
				// last one picked.
				new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		roast_bean_editweight = (EditText) VIEW.findViewById(R.id.roasted_bean_weight);

		roast_bean_editprice = (EditText) VIEW.findViewById(R.id.roasted_bean_price);

		roast_bean_roasting = (TextView) VIEW.findViewById(R.id.roasted_bean_roasting_textview);

		roast_bean_roasting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectRoastingActivity.class);
				startActivityForResult(intent, PICK_ROASTING);
			}
		});

		beanStashPhoto = (ImageView) VIEW.findViewById(R.id.bean_stash_photo);
		beanStashPhoto.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						showPhotoResourceDialog();

					}
				});

		flavorContariner = (RelativeLayout) VIEW.findViewById(R.id.flavour_container);
		flavorContariner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectFlavorActivity.class);
				startActivityForResult(intent, PICK_FLAVOR);
			}
		});

		ArrayList<String> gridArray = new ArrayList<String>();

		flavorGridView = (GridView) VIEW.findViewById(R.id.flavour_grid);

		// The adapter wraps gridArray; setFlavor later adds to and clears the adapter rather than
		// this list.
		flavorGridViewAdapter = new FlavorGridViewAdapter(getActivity(), R.layout.flavor_element,
				gridArray);

		//flavours is empty

		flavorGridView.getHeight();

		ViewGroup.LayoutParams params = flavorGridView.getLayoutParams();
		Log.i("", "pixels" + String.valueOf(convertDpToPixels((gridArray.size() / 3 + 1) * 33,
				getActivity())));
		// With no flavours yet, 0/3+1 = 1 row, so the grid starts 33 dp tall.
		params.height = convertDpToPixels((gridArray.size() / 3 + 1) * 33, getActivity());

		flavorGridView.setLayoutParams(params);

		flavorGridView.setAdapter(flavorGridViewAdapter);

		greenBeanSpacingLayout = (FrameLayout) VIEW.findViewById(R.id
				.layout_add_green_bean_spacing);
		roastBeanSpacingLayout = (FrameLayout) VIEW.findViewById(R.id
				.layout_add_roast_bean_spacing);
		addGreenBeanLayout = (LinearLayout) VIEW.findViewById(R.id.layout_add_green_bean);
		addRoastedBeanLayout = (LinearLayout) VIEW.findViewById(R.id.layout_add_roasted_bean);

		greenBeanStatusLayout = (RelativeLayout) VIEW.findViewById(R.id.layout_greenbeanstatus);

		greenBeanStatusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "greenBeanStatusLayout click ");
				// Collapsing a section also clears its flag, so its fields stay in the views but
				// no longer count toward the saved status or the can-save check.
				if (if_show_add_green_bean_layout) {
					green_bean_status.setTextColor(getActivity().getResources().getColor(R.color
							.grey));
					green_bean_state.setTextColor(getActivity().getResources().getColor(R.color
							.grey));
					greenBeanSpacingLayout.setVisibility(View.VISIBLE);
					addGreenBeanLayout.setVisibility(View.GONE);
					if_show_add_green_bean_layout = false;
					if_green_bean = false;
				} else {
					if_green_bean = true;
					green_bean_status.setTextColor(getActivity().getResources().getColor(R.color
							.white));
					green_bean_state.setTextColor(getActivity().getResources().getColor(R.color
							.white));
					greenBeanSpacingLayout.setVisibility(View.GONE);
					addGreenBeanLayout.setVisibility(View.VISIBLE);
					if_show_add_green_bean_layout = true;
				}

				sendIfCanSave();
			}
		});

		roastedBeanStatusLayout = (RelativeLayout) VIEW.findViewById(R.id.layout_statusroastedbean);

		roastedBeanStatusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same toggle as the green row, applied to the roasted section and its flag.
				if (if_show_add_roast_bean_layout) {
					if_roasted_bean = false;
					// set the color to @color/grey
					roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color
							.grey));
					roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color
							.grey));
					roastBeanSpacingLayout.setVisibility(View.VISIBLE);
					addRoastedBeanLayout.setVisibility(View.GONE);
					if_show_add_roast_bean_layout = false;

				} else {
					if_roasted_bean = true;
					// set the color to white
					roast_bean_status.setTextColor(getActivity().getResources().getColor(R.color
							.white));
					roast_bean_state.setTextColor(getActivity().getResources().getColor(R.color
							.white));
					roastBeanSpacingLayout.setVisibility(View.GONE);
					addRoastedBeanLayout.setVisibility(View.VISIBLE);
					if_show_add_roast_bean_layout = true;
				}
				sendIfCanSave();
			}
		});

		switcher = (Switch) VIEW.findViewById(R.id.beanstash_switch);

		// Must follow the listener setup: setOnClickListener makes a view clickable again, so
		// disabling earlier would be undone.
		disableLayout();

	}

	// create an OnDateSetListener
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// DatePicker months are zero-based like Calendar.MONTH, so they can be copied
			// directly; the time of day already in myCalendar is kept.
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	/**
	 * Locale.US keeps the digits and separators of "yyyy/MM/dd" the same whatever the device
	 * locale.
	 */
	private void updateLabel() {

		String myFormat = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		roast_bean_roast_date.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * EditTexts and the rating bar and switch are disabled, while the picker views are made
	 * unclickable so their listeners can't fire. enableLayout mirrors this list and the two must
	 * be kept in step.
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
	 * Undoes disableLayout field by field. setClickable(true) restores the listeners set in
	 * init_view.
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

	private void logcat(String s) {

		if (if_log) {
			Log.i(TAG, "Debug:" + s);
		}

	}

	/**
	 * While editing, the quit dialog is shown instead of handing the back press to the activity.
	 */
	public void onBackPressed() {

		if (isEditable) {
			showQuitDialog();
		} else {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Both buttons only close the dialog; neither changes isEditable or saves.
	 */
	public void showQuitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(R.string
				.msg_discard_beanstash));
		builder.setMessage(getActivity().getResources().getString(R.string.msg_unsaved));

		builder.setPositiveButton(getActivity().getResources().getString(R.string.string_ok),
				new DialogInterface
						.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// nothing to do
					}
				});

		builder.setNegativeButton(getActivity().getResources().getString(R.string.string_cancel),
				new DialogInterface
						.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						//nothing to do
					}
				});

		builder.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The activity's inflater is used, and only one of done or edit is made visible depending
		// on isEditable.
		getActivity().getMenuInflater().inflate(R.menu.bean_stash_detail, menu);

		if (isEditable) {
			menu.findItem(R.id.bean_stash_detail_action_done).setVisible(true);
			menu.findItem(R.id.bean_stash_detail_action_edit).setVisible(false);
		} else {
			menu.findItem(R.id.bean_stash_detail_action_done).setVisible(false);
			menu.findItem(R.id.bean_stash_detail_action_edit).setVisible(true);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.bean_stash_detail_action_edit:
				isEditable = true;
				enableLayout();
				break;
			case R.id.bean_stash_detail_action_done:
				isEditable = false;
				// Fields are disabled before saving, so they become read-only even when the save
				// fails.
				disableLayout();
				saveBeanStash();

				break;
			case android.R.id.home:
				if (isEditable) {
					showQuitDialog();
				} else {
					// Outside edit mode the Up button closes the whole activity.
					getActivity().finish();
				}
				break;
		}

		// refresh the done/edit menu items
		getActivity().invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	public void showPhotoResourceDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(getActivity().getResources().getString(R.string.choose_photo_resource));
		dialog.setContentView(R.layout.alert_photo_resource);

		final ImageView albumIcon = (ImageView) dialog.findViewById(R.id.icon_choose_album);
		final ImageView icon_camera = (ImageView) dialog.findViewById(R.id.icon_choose_camera);


		final RelativeLayout rl_album = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
		final RelativeLayout rl_camera = (RelativeLayout) dialog.findViewById(R.id
				.rl_choose_camera);

		// Highlights the album row on touch-down and clears it on move. Returning false leaves the
		// event unconsumed, so the click listener still fires.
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
			public void onClick(View arg0) {

				// tmpFile must exist before the picker returns, because PICK_PHOTO copies into it.
				createTmpFile();

				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, PICK_PHOTO);
				dialog.dismiss();
			}
		});

		icon_camera.setOnTouchListener(new View.OnTouchListener() {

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

		icon_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));

				takePhoto();
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	private void createTmpFile() {
		tmpFile = PictureHelper.createImageFile(getActivity(),
				ApplicationUtils.getTimeStamp(), ".jpg");
	}

	/**
	 * Makes a fresh tmpFile and asks the camera to write the full image there. If no camera
	 * activity exists or the file is null, nothing is launched.
	 */
	private void takePhoto() {

		createTmpFile();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent and a file to write to
		if (intent.resolveActivity(getActivity().getPackageManager()) != null && tmpFile != null) {
            // The authority is the package name plus ".fileprovider", which has to match a
            // FileProvider declared for the app. The read-permission flag travels with the content
            // Uri.
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".fileprovider",
                    tmpFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, TAKE_PHOTO);
		}

	}

	/**
	 * Sends tmpFile's path for a square crop (aspect 1 by 1) with scaling off; the result comes
	 * back as CROP_PHOTO.
	 */
	private void cropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", tmpFile.getPath());
		intent.putExtra("scale", false);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		startActivityForResult(intent, CROP_PHOTO);

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Only bytesRead bytes are written each
	 * time, so 2500 bytes go out as 1024, 1024 and 452. Neither stream is closed here.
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
