/*
 * Shows one brewprint (a brew recipe) in detail: author, brewing-method icon, bean, weights,
 * grind, temperature, rating, time, note, optional photo, and like and comment counts. onCreate
 * reads the "id", "photo_path" and "like" extras, then takes a BrewprintStickyEvent from EventBus
 * if one is waiting; it supplies brewprintFeed and the ParseObject, fills the views, and is then
 * removed. Separately, init_data fetches the same brewprint by id from Parse, inserts a
 * BrewprintFragmentNew and fills the like and comment counts. Like state lives in if_likes and,
 * when it exists, the local FeedCache row, and the like icon updates both.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.like.LikeUnlikeHelper;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.brewprint.BrewprintParseFactory;
import com.priveza.brewprint.OnGetBrewprintFilesCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.comments.CommentActivity;
import com.priveza.feed.BrewprintFeed;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.utility.GlobalSettings;
import com.priveza.utility.WeightHelper;
import com.garravio.profile.UserProfileActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecipeNewActivity extends FragmentActivity {
	
	/**
	 * Tag used for the error logs written by the profile callback and init_data.
	 */
	public static final String TAG = "RecipeNewActivity";
	/**
	 * Holds the same string as the extra key read in onCreate.
	 */
	public static final String photo_path = "photo_path";
	/**
	 * Formats the Parse createdAt as year/month/day with zero-padded month and day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	private ImageView imvMethod, photo, imvLike, imvComment, logo;
	private TextView beanName, beanWeight, waterWeight, grind, totalTime, temp,
			ratioTextView, tvLikes, tvComments, note, actual_water_weight,
			tempUnit, wWaterUnit, bWeightUnit, brewprint_target_weight;
	private RatingBar rating;
	private CircleImageView imgAuthor;
	private TextView tvName, tvLocation, tvCreatedTime;
	private FrameLayout brewprintFragmentLayout;

	/**
	 * Parse objectId of the brewprint from the "id" extra; init_data queries with it, and it is
	 * the comment target when there is no feed.
	 */
	private String objectID = "";
	private String photoPath = "";
	/**
	 * Current like state: first from the "like" extra, then replaced by FeedCache.if_like when a
	 * cache row is found.
	 */
	private boolean if_likes = false;

	/**
	 * Set only from the sticky event; while it is null, populate_views draws nothing and the typed
	 * getters fall back to 0 or "".
	 */
	private BrewprintFeed brewprintFeed;

	/**
	 * Comes from the sticky event, or else from the first successful init_data result; the like
	 * click handler needs it.
	 */
	private ParseObject brewprintParseObject;

	/**
	 * Locally cached row for this brewprint, keyed by objectId; it may be null, and then like
	 * counts are not kept locally.
	 */
	private FeedCache feedCache;

	private String user_id = "";
	/**
	 * Filled by the GetProfileAsync callback so the author click can pass them on when the feed
	 * has no user object.
	 */
	private String _name = "";
	private String _location = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; called later, it
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_recipe_new);
		setActionBar();
		
		// The starter must put extras on the intent, including "photo_path"; it may be empty.
		Bundle b = getIntent().getExtras();
		objectID = b.getString("id");
		photoPath = b.getString("photo_path");
		if_likes = b.getBoolean("like");
		// EventBus keeps the last posted sticky event for each class, so this picks up a brewprint
		// posted before the activity started.
		BrewprintStickyEvent brewprintStickEvent = EventBus.getDefault()
				.getStickyEvent(BrewprintStickyEvent.class);
		
		// Must run before populate_views, which writes into these views.
		init_views();

		if (brewprintStickEvent != null) {
			brewprintFeed = brewprintStickEvent.brewprintFeed;
			feedCache = FeedCacheHelper
					.getFeedCacheById(brewprintStickEvent.brewprintFeed.brewprintObject.brewprintParseObject
							.getObjectId());
			brewprintParseObject = brewprintStickEvent.brewprintFeed.brewprintObject.brewprintParseObject;
			if (feedCache != null) {
				if_likes = feedCache.if_like;
				imvLike.setBackgroundResource(if_likes ? R.drawable.icon_like_active
						: R.drawable.icon_like_default);
			}
			populate_views();
			// Removing the event stops a later opening of this screen from reusing the same
			// brewprint.
			EventBus.getDefault().removeStickyEvent(brewprintStickEvent);
		}

		// photoPath comes straight from the extras; "" means the brewprint has no photo.
		if (!photoPath.equals("")) {
			loadPicture(photoPath);
		}

		// Runs whether or not sticky data was present; it supplies the fragment and the counts in
		// both cases.
		init_data(objectID);
	}

	/**
	 * Relies on the action bar feature requested in onCreate; the home-as-up press is handled in
	 * onOptionsItemSelected.
	 */
	public void setActionBar() {
		// Action bar配置
		getActionBar().setTitle(getResources().getString(R.string.string_recipe));
		getActionBar().setIcon(R.drawable.iconempty);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Fills every field from brewprintFeed; author details come from the feed's user object, or
	 * else from an async profile lookup by the brewprint's userId.
	 */
	private void populate_views() {
		if (brewprintFeed != null) {
			if (brewprintFeed.feedUserObject != null) {
				Picasso.with(this).load(brewprintFeed.feedUserObject.userIcon)
						.placeholder(R.drawable.profile_head)
						.error(R.drawable.profile_head).into(imgAuthor);
				tvName.setText(brewprintFeed.feedUserObject.userName);
				tvLocation.setText(brewprintFeed.feedUserObject.userOrigin);
			} else {

				// Called with the brewprint's userId and the second element of the stored account
				// pair.
				new GetProfileAsync(new onGetProfileCompleted() {
					
					@Override
					public void onTaskCompleted(ProfileObject profileObject) {
						try {
							if (profileObject.icon != null) {
								Picasso.with(getApplicationContext())
										.load(profileObject.icon)
										.placeholder(R.drawable.profile_head)
										.error(R.drawable.profile_head)
										.into(imgAuthor);
							}
							_name = profileObject.name;
							_location = profileObject.location;
							tvName.setText(_name);
							tvLocation.setText(_location);
						} catch (Exception e) {
							ApplicationUtils.logError(TAG, "ERROR " + e.getMessage());
						}
					}
				}).execute(getStringFromBrewprintParse("userId"),
						GlobalSettings.getAccount(
								getApplicationContext()).second);

			}

			String brewingMethod = getStringFromBrewprintParse("method");
			// The method name's index in the _brewing_tool_method array picks the icon at the same
			// index in BrewingToolBlackIconArry, so the two must stay parallel; with no match, the
			// layout's icon stays.
			if (null != brewingMethod) {
				for (int i = 0; i < getResources().getStringArray(
						R.array._brewing_tool_method).length; ++i) {
					if (brewingMethod.equals(getResources().getStringArray(
							R.array._brewing_tool_method)[i])) {
						imvMethod
								.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[i]);
						break;
					}
				}
			}
			
			beanName.setText(getStringFromBrewprintParse("beanName"));
			imgAuthor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentProfile = new Intent(getApplicationContext(),
							UserProfileActivity.class);
					Bundle b = new Bundle();
					if (brewprintFeed.feedUserObject != null) {
						b.putString(
								"id",
								brewprintFeed.brewprintObject.brewprintParseObject
										.getString("userId"));
						b.putString("name", brewprintFeed.feedUserObject.userName);
						b.putString("location", brewprintFeed.feedUserObject.userOrigin);
					} else {
						b.putString("id", getStringFromBrewprintParse("userId"));
						b.putString("name", _name);
						b.putString("location", _location);
					}
					b.putBoolean("follow", true);
					intentProfile.putExtras(b);
					startActivity(intentProfile);
				}
			});

			tvCreatedTime.setText(sdf.format(brewprintFeed.brewprintObject.brewprintParseObject.getCreatedAt()));
			
			beanWeight.setText(getFormatedDoubleStringFromBrewprintParse("beanWeight"));

			// Shown raw and unconverted, e.g. a stored 5 shows as "5.0".
			grind.setText(String.valueOf(getDoubleFromBrewprintParse("grind")));
			setTemperature();
			rating.setRating(getIntFromBrewprintParse("starCount"));
			note.setText(getStringFromBrewprintParse("note"));
			// Stored in seconds, e.g. 215 gives 3 minutes and 35 seconds, shown as "3:35".
			int totalSeconds = getIntFromBrewprintParse("totalTime");
			int minutes = totalSeconds / 60;
			int seconds = totalSeconds % 60;
			String time = String.format("%d:%02d", minutes, seconds);
			totalTime.setText(time);
			try {
				// Locale.US forces '.' as the decimal mark, e.g. a ratio of 16 shows as "1:16.0".
				ratioTextView.setText("1:" + String.format(java.util.Locale.US,"%.1f", getDoubleFromBrewprintParse("ratio")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Double targetWater = Double.valueOf(0);
			// Target water = ratio × displayed bean weight, e.g. 15 × 20.0 = 300.0; parsing the
			// string back works because the getter formats with Locale.US.
			targetWater = getDoubleFromBrewprintParse("ratio")
					* Double.valueOf(getFormatedDoubleStringFromBrewprintParse("beanWeight"));
			waterWeight.setText(String.format(java.util.Locale.US,"%.1f", targetWater));

			String unitString = CurrentUnitHelper.get_current_metric_string(getApplicationContext());

			bWeightUnit.setText(unitString);
			wWaterUnit.setText(unitString);

			// The actual water value gets the same unit conversion as the bean weight.
			Double actualWater = CurrentUnitHelper.get_weight_value_from_storage(
					brewprintFeed.brewprintObject.brewprintParseObject
					.getDouble("waterWeight"), getApplicationContext());

			// Grams show one decimal and any other unit shows three, because small converted
			// values need more precision.
			if (unitString.equals("g")) {
				waterWeight.setText(String.format(java.util.Locale.US,"%.1f", targetWater));
				actual_water_weight.setText(String.format(java.util.Locale.US,"%.1f", actualWater) + unitString);
				brewprint_target_weight.setText(ApplicationUtils.getResStr(this, R.string.string_target) + String.format(java.util.Locale.US,"%.1f", targetWater) + unitString);
			} else {
				waterWeight.setText(String.format(java.util.Locale.US,"%.3f", targetWater));
				actual_water_weight.setText(String.format(java.util.Locale.US,"%.3f", actualWater) + unitString);
				brewprint_target_weight.setText("Target:" + String.format(java.util.Locale.US,"%.3f", targetWater) + unitString);
			}

		}
	}
	
	/**
	 * Reads a stored weight, converts it to the user's unit through CurrentUnitHelper, and formats
	 * it, e.g. 18.26 g gives "18.3".
	 */
	private String getFormatedDoubleStringFromBrewprintParse(String keyString) {
		DecimalFormat df = new DecimalFormat("0.0##");
		String unitString = CurrentUnitHelper.get_current_metric_string(getApplicationContext());

		double weight = CurrentUnitHelper.get_weight_value_from_storage(
				brewprintFeed.brewprintObject.brewprintParseObject
						.getDouble(keyString), getApplicationContext());

		if (unitString.equals("g")) {
			return String.format(java.util.Locale.US, "%.1f", weight);
		} else {
			return String.format(java.util.Locale.US, "%.3f", weight);
		}
	}

	/**
	 * Any exception, including a null brewprintFeed, yields 0.
	 */
	private int getIntFromBrewprintParse(String string) {
		int result = 0;
		try {
			result = brewprintFeed.brewprintObject.brewprintParseObject
					.getInt(string);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Any exception, including a null brewprintFeed, yields 0.0.
	 */
	private double getDoubleFromBrewprintParse(String string) {
		double result = 0.0;
		try {
			result = brewprintFeed.brewprintObject.brewprintParseObject
					.getDouble(string);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns "" when there is no feed or the read throws.
	 */
	private String getStringFromBrewprintParse(String string) {
		String result = "";
		if (brewprintFeed != null) {
			try {
				result = brewprintFeed.brewprintObject.brewprintParseObject
						.getString(string);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Height without a photo is width × 360 / 620, multiplied first in integer math, e.g. a width
	 * of 1080 gives 627.
	 */
	private void resizeBrewprintNoPic() {

		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		brewprintFragmentLayout.getLayoutParams().height = screenWidth * 360
				/ 620;
		brewprintFragmentLayout.requestLayout();
	}

	/**
	 * Height with a photo is a third of the width, e.g. 1080 gives 360.
	 */
	private void resizeBrewprintPic() {
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		brewprintFragmentLayout.getLayoutParams().height = screenWidth * 1 / 3;
		brewprintFragmentLayout.requestLayout();
	}

	private void init_views() {
		brewprintFragmentLayout = (FrameLayout) findViewById(R.id.brewprint_fragment_container);
		// Starts at the no-photo height; loadPicture shrinks the container if a photo is shown.
		resizeBrewprintNoPic();
		imvMethod = (ImageView) findViewById(R.id.brewing_print_review_icon);
		beanName = (TextView) findViewById(R.id.brewing_print_review_bean_name);
		imgAuthor = (CircleImageView) findViewById(R.id.activity_recipe_new_author_icon);
		tvName = (TextView) findViewById(R.id.activity_recipe_new_author_name);
		tvLocation = (TextView) findViewById(R.id.activity_recipe_new_author_location);
		tvCreatedTime = (TextView) findViewById(R.id.activity_recipe_new_updated_time);
		logo = (ImageView) findViewById(R.id.recipe_content_logo);
		brewprint_target_weight = (TextView) findViewById(R.id.brewprint_target_text);
		photo = (ImageView) findViewById(R.id.recipe_content_pic);
		actual_water_weight = (TextView) findViewById(R.id.brewing_print_review_actual_water);

		beanName = (TextView) findViewById(R.id.brewing_print_review_bean_name);
		ratioTextView = (TextView) findViewById(R.id.brewing_print_review_beanwater_ratio);
		beanWeight = (TextView) findViewById(R.id.brewing_tool_share_beanweight);
		bWeightUnit = (TextView) findViewById(R.id.recipe_content_beanunit);
		waterWeight = (TextView) findViewById(R.id.brewing_tool_water_weight);
		wWaterUnit = (TextView) findViewById(R.id.recipe_content_waterunit);
		grind = (TextView) findViewById(R.id.brewing_print_review_grind);
		totalTime = (TextView) findViewById(R.id.brewing_print_review_total_time);

		temp = (TextView) findViewById(R.id.brewing_print_review_temp);
		tempUnit = (TextView) findViewById(R.id.recipe_content_temp);

		rating = (RatingBar) findViewById(R.id.brewing_print_review_rating_bar);
		// Disabled so the rating is display only.
		rating.setEnabled(false);
		note = (TextView) findViewById(R.id.brewing_print_review_edit_note);

		imvLike = (ImageView) findViewById(R.id.activity_recipe_new_like_icon);

		// if_likes still holds the intent extra here, since init_views runs before the cached
		// value is applied; onCreate repaints this icon once it is.
		if (if_likes) {
			imvLike.setBackgroundResource(R.drawable.icon_like_active);
		} else {
			imvLike.setBackgroundResource(R.drawable.icon_like_default);
		}

		imvLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the sticky event the brewprint is only known once init_data has loaded it.
				if (brewprintParseObject == null) {
					return;
				}
				// Toggles the state. Unlike passes the account pair's first element, while like
				// passes the context.
				if (if_likes == true) {
					imvLike.setBackgroundResource(R.drawable.icon_like_default);
					if_likes = false;
					LikeUnlikeHelper
							.unLike("brewprint",
									brewprintParseObject,
									GlobalSettings
											.getAccount(getApplicationContext()).first);
				} else {
					imvLike.setBackgroundResource(R.drawable.icon_like_active);
					if_likes = true;
					LikeUnlikeHelper.like(brewprintParseObject, "brewprint",getApplicationContext());
				}

				// Keeps the cached count and flag in step with the toggle, e.g. 4 becomes 5 on a
				// like, and saves them; tvLikes is refreshed only on this path.
				if (feedCache != null) {
					feedCache.likecount = feedCache.likecount + (if_likes ? 1 : -1);
					feedCache.if_like = if_likes;
					feedCache.save();
					tvLikes.setText(String.valueOf(feedCache.likecount) + " "
							+ getStr(R.string._Likes));
				}
			}
		});

		imvComment = (ImageView) findViewById(R.id.activity_recipe_new_comment_icon);
		imvComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToCommentActivity();
			}
		});
		tvLikes = (TextView) findViewById(R.id.activity_recipe_new_like_number);
		tvLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToCommentActivity();
			}
		});
		tvComments = (TextView) findViewById(R.id.activity_recipe_new_comment_number);
		tvComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToCommentActivity();
			}
		});

	}

	private String getStr(int id) {
		return getResources().getString(id);
	}

	/**
	 * Shows the stored value as Celsius unless the preference is "F", in which case
	 * InputUtils.transferFar converts it.
	 */
	private void setTemperature() {
		SettingPreference settingPreference = new SettingPreference(this);
		double temperature = getDoubleFromBrewprintParse("temp");

		if (settingPreference.getTemperature().equals("F")) {
			temp.setText(InputUtils.transferFar(temperature));
			tempUnit.setText("F");
		} else {
			temp.setText(String.valueOf(temperature));
			tempUnit.setText("C");
		}
	}

	 /**
	  * Returns true without inflating anything, so the bar shows no menu items.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 return true;
	 }
	
	/**
	 * Fetches the brewprint by id in the background. On success, it keeps any object already set
	 * from the sticky event, then builds the fragment through BrewprintParseFactory; failures are
	 * only logged.
	 */
	private void init_data(String brewprint_id) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
		query.getInBackground(brewprint_id, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				if (e == null) {
					if (brewprintParseObject == null) {
						brewprintParseObject = object;
					}
					new BrewprintParseFactory().getBrewprintWeightOnlyByParseObject(
							new OnGetBrewprintFilesCompleted() {

								@Override
								public void onGetBrewprintFilesCompleted(
										final BrewprintObject brewprintObject) {
									final BrewprintFragmentNew brewprintFragment = new BrewprintFragmentNew(
											brewprintObject);

									// View updates are posted to the UI thread because this
									// callback's thread is not guaranteed to be the main one.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Double targetWater = Double.valueOf(brewprintObject.brewprintParseObject.getDouble("beanWeight")) * Double.valueOf(brewprintObject.brewprintParseObject.getDouble("ratio"));
											
											WeightHelper.getWeightAndMetricNice(getApplication(), targetWater);
											
											Double actualWater = Double.valueOf(brewprintObject.brewprintParseObject.getDouble("waterWeight"));
											
											WeightHelper.getWeightAndMetricNice(getApplication(), actualWater);
	
											// The target label starts hidden and appears only once
											// the fetch succeeds.
											brewprint_target_weight.setVisibility(View.VISIBLE);

											tvComments.setText(brewprintObject.brewprintParseObject.getInt("commentCount")
													+ " " + RecipeNewActivity.this.getResources().getString(R.string._Comments));
											
											tvLikes.setText(brewprintObject.brewprintParseObject.getInt("likeCount")
													+ " " + RecipeNewActivity.this.getResources().getString(R.string._Likes));
											
										}
									});

									// commitAllowingStateLoss avoids an exception if the activity
									// has already saved its state by the time the fetch returns.
									getSupportFragmentManager()
											.beginTransaction()
											.replace(
													R.id.brewprint_fragment_container,
													brewprintFragment)
											.commitAllowingStateLoss();

								}
							}, object);
								
				} else {
					// Query failed: log the error
					ApplicationUtils.logError(TAG, "ERROR " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Opens the comments for this brewprint. Without a feed, the target is objectID and the
	 * comment count is the first token of tvComments, e.g. "4 Comments" gives "4".
	 */
	public void goToCommentActivity() {

		Intent intentToComment = new Intent(this,
				CommentActivity.class);
		Bundle b = new Bundle();

		b.putString("targetid", brewprintFeed != null
				? brewprintFeed.brewprintObject.brewprintParseObject.getObjectId() : objectID);
		b.putString("table", "brewprint");
		b.putString("comments", brewprintFeed != null ? String.valueOf(brewprintFeed.comment_count)
				: tvComments.getText().toString().split(" ")[0]);

		int likes = 0;

		try {
			// Takes the number before the first space of the likes label; if it is not a number,
			// such as before init_data fills it, likes stays 0.
			likes = Integer.valueOf(tvLikes.getText().toString().split(" ")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		b.putBoolean("ifLike", if_likes);
		b.putInt("likes", likes);
		intentToComment.putExtras(b);
		this.startActivity(intentToComment);

	}

	/**
	 * A path containing "http" is loaded as a URL, and any other path as a local file; both paths
	 * show the photo and logo and shrink the container.
	 */
	private void loadPicture(String path) {
		if (path != null) {
			try {
				if (path.contains("http")) {

					Picasso.with(this)
							.load(path)
							.error(R.drawable.priveza_big_logo)
							.into(photo);

					photo.setVisibility(View.VISIBLE);
					logo.setVisibility(View.VISIBLE);
					resizeBrewprintPic();

				} else {
					Picasso.with(this)
							.load(new File(path))
							.error(R.drawable.priveza_big_logo)
							.into(photo);

					photo.setVisibility(View.VISIBLE);
					logo.setVisibility(View.VISIBLE);
					resizeBrewprintPic();
				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * The up button finishes the activity; other items go straight to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onBackPressed() {
    	finish();
    }
}
