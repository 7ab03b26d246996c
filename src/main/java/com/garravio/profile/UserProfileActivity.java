/*
 * Shows another user's profile, fills its fields first from intent extras and then from a
 * background profile fetch, and lets the viewer follow or unfollow that user. The follow state
 * starts from the locally stored following list. Each tap on the follow icon changes the state and
 * the icon at once, then sends the request. The request's result is only logged. When the user
 * leaves by the up button or back, the final state is posted as a FollowingUpdateEvent on
 * EventBus, so other screens can catch up.
 */
package com.garravio.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.UserFollowObject;
import com.priveza.acaiauseractivity.onUserFollowObjectsDownloadCompleted;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.acaiauseractivity.onUserUnfollowSucceed;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ProfileDownLoadAsyncTask;
import com.priveza.coffeescale.asynctask.onProfileDownLoadCompleted;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserProfileActivity extends Activity {
	private static final String TAG = UserProfileActivity.class.getSimpleName();
	
	/**
	 * Keys for the intent extras read in onCreate; a missing key leaves the matching field at its
	 * empty-string default.
	 */
	public static final String ID = "id";
	public static final String LOCATION = "location";
	public static final String NAME = "name";
	public static final String ABOUT = "about";

	private AccountPreference account;
	private CircleImageView imvHead;
	private EditText userName;
	private EditText location;
	private EditText website;
	private EditText aboutMe;
	private LinearLayout rl_website;
	private ImageView imvFollow;
	private ProfileObject profile;
	private String user_id = "";
	private String user_name = "";
	private String user_location = "";
	private String user_url = "";
	private String user_about = "";
	/**
	 * Current follow state as the icon shows it: set from the stored following list, flipped on
	 * each accepted tap, and posted with the user id when the screen closes.
	 */
	private boolean isFollow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		// Each extra is read only if its key is present, so absent keys keep "" and later equals
		// calls on user_id do not meet a null from a missing key.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(ID))
				user_id = getIntent().getExtras().getString(ID);
			if (getIntent().getExtras().containsKey(NAME))
				user_name = getIntent().getExtras().getString(NAME);
			if (getIntent().getExtras().containsKey(LOCATION))
				user_location = getIntent().getExtras().getString(LOCATION);
			if (getIntent().getExtras().containsKey(ABOUT))
				user_about = getIntent().getExtras().getString(ABOUT);
		}

		// setupActionBar reads user_name, so the extras must be read before it runs.
		setupActionBar();
		initViews();
	}

	private void setupActionBar() {
		getActionBar().setTitle(user_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.iconempty);
		invalidateOptionsMenu();
	}

	private void initViews() {
		account = new AccountPreference(this);

		imvHead = (CircleImageView) findViewById(R.id.activity_setting_profile_head);

		userName = (EditText) findViewById(R.id.activity_setting_profile_tv_username);
		userName.setText(user_name);
		
		location = (EditText) findViewById(R.id.activity_setting_profile_tv_location);
		location.setText(user_location);
		
		rl_website = (LinearLayout) findViewById(R.id.activity_setting_profile_rl_website);
		website = (EditText) findViewById(R.id.activity_setting_profile_tv_website);
		// user_url is never filled from the extras, so the website field stays empty until
		// refreshProfile sets it from the fetched profile.
		website.setText(user_url);
		
		aboutMe = (EditText) findViewById(R.id.activity_setting_profile_tv_aboutme);
		aboutMe.setText(user_about);
		
		imvFollow = (ImageView) findViewById(R.id.activity_feed_profile_follow);
		imvFollow.setVisibility(View.VISIBLE);
		
		ArrayList<String> listFollowing = new ArrayList<String>();
		// The id list built from the stored following value replaces the empty list created on the
		// line above.
		listFollowing = ParseHandler.getFollowingList(account.getFollowingList());
		
		// On the viewer's own profile the follow icon is hidden. Otherwise a linear search sets
		// the state: user_id "b" against ["a","b"] sets isFollow true and shows icon_following.
		if(!user_id.equals(account.getUserId())){
			for(int i=0;i<listFollowing.size();i++){
				if(user_id.equals(listFollowing.get(i))){
					// in following state
					isFollow = true;
					break;
				}
			}
			if(isFollow)
				imvFollow.setImageResource(R.drawable.icon_following);
			else
				imvFollow.setImageResource(R.drawable.icon_unfollow);
		} else {
			imvFollow.setVisibility(View.GONE);
		}
		
		imvFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State and icon change before the request is sent, and the request's callback
				// does not change them back, so the UI shows the requested state whatever the
				// server answers.
				if(isFollow) {
					try{
						// The account whose id is Constants.priveza_id can never be unfollowed here;
						// the tap does nothing.
						if(!user_id.equals(Constants.priveza_id)){
							isFollow = false;
							imvFollow.setImageResource(R.drawable.icon_unfollow);
							setUnfollowUser(user_id);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					try{
						isFollow = true;
						imvFollow.setImageResource(R.drawable.icon_following);
						setFollowUser(user_id);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		
		// Without a network only a toast appears, and the fields keep the values from the extras;
		// with one, the fetch gets the user id and the stored token as its two parameters.
		if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
			new GetProfileAsync(new onGetProfileCompleted() {

				@Override
				public void onTaskCompleted(ProfileObject result) {
					// A null result is treated as a failed load and shown as a toast; the fields
					// then keep their earlier text.
					profile = result;
					if (profile != null) {
						refreshProfile(profile);
					} else
						ApplicationUtils.toaster(getApplicationContext(),
								getResources().getString(R.string.lodaing_data_failed));
				}
			}).execute(new String[] { user_id, account.get("token") });
		} else {
			ApplicationUtils.toaster(getApplicationContext(),
					getResources().getString(R.string.no_network));
		}
	}
	
	private void refreshProfile(ProfileObject profile) {
		// The avatar is downloaded only when the profile has a non-empty icon value, and the
		// bitmap is set later from the task's callback.
		if (!profile.icon.equals("")) {
			new ProfileDownLoadAsyncTask(new onProfileDownLoadCompleted() {
				@Override
				public void onTaskCompleted(Bitmap result) {
					imvHead.setImageBitmap(result);
				}
			}).execute(new String[] { profile.icon });
		}

		location.setText(profile.location);
		website.setText(profile.website);
		// The about-me field is filled from the profile's adventurer value.
		aboutMe.setText(profile.adventurer);
		
		// The website row and the website field both open the browser, and these listeners exist
		// only after a profile has loaded.
		rl_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBrowser();
			}
		});
		website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBrowser();
			}
		});
	}
	
	public void openBrowser() {
		String url = website.getText().toString();
		if (url != "" ) {
			if ((url).startsWith("http://")){
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(intent);
    		}
    	}
	}
	
	/**
	 * Sends the follow request with the account pair from GlobalSettings; the callback only writes
	 * the result to the log.
	 */
	private void setFollowUser(String obj_id){
		UserFollowHelper followHelper = new UserFollowHelper(new onUserFollowSucceed() {
	    	
            @Override
            public void taskCompleted(Boolean result) {
				ApplicationUtils.logcat(TAG, "unfollow " + result);
            }
        }, GlobalSettings.getAccount(getApplicationContext()).first, GlobalSettings.getAccount(getApplicationContext()).second);
		
		followHelper.followUser(obj_id);
	}
	
	/**
	 * Once the unfollow completes, the follow list is fetched again and each followed name is only
	 * logged; no field of this activity is updated from it.
	 */
	private void setUnfollowUser(String obj_id){
		UserFollowHelper unFollowHelper = new UserFollowHelper(new onUserUnfollowSucceed() {
	    	
            @Override
            public void taskCompleted(Boolean result) {
            	UserFollowHelper followHelper = new UserFollowHelper(new onUserFollowObjectsDownloadCompleted() {
    				
	    			@Override
	    			public void taskComplete(ArrayList<UserFollowObject> list) {
	    				for(int i =0 ;i!=list.size(); ++i)
	    					ApplicationUtils.logcat(TAG, "following " + list.get(i).profileObject.name);
	    			}
	    		}, GlobalSettings.getAccount(getApplicationContext()).first, GlobalSettings.getAccount(getApplicationContext()).second);
	    		
	    		followHelper.getListOfUserFollowObjectInBackground();
				
            }
        }, GlobalSettings.getAccount(getApplicationContext()).first, GlobalSettings.getAccount(getApplicationContext()).second);
		
		unFollowHelper.unFollowUser(obj_id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the bar shows only the home/up button handled
		// below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The event is posted before finish so subscribers get the final follow state for this
			// user id.
			EventBus.getDefault().post(new FollowingUpdateEvent(user_id, isFollow));
			finish();
			break;
		}

		// Runs for every item, including after finish for the home item.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as up: it posts the follow state and finishes without calling
		// super.
		EventBus.getDefault().post(new FollowingUpdateEvent(user_id, isFollow));
		finish();
	}

}
