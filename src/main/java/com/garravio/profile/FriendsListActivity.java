/*
 * Shows profiles for either the accounts the user follows or the user's followers, depending on
 * which intent extra is present. onCreate reads the ID list, sets the action bar title from the
 * chosen type, registers on EventBus, reads the stored token and calls getDetailList.
 * getDetailList starts one GetProfileAsync per ID and rebuilds the list adapter each time a
 * profile arrives. A following list of exactly one entry, or an empty followers list, is rebuilt
 * from Parse "Activity" rows of type "follow" and fetched again. onEvent follows or unfollows the
 * user named by a FollowingUpdateEvent, and onDestroy drops the EventBus registration made in
 * onCreate.
 */
package com.garravio.profile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.UserFollowObject;
import com.priveza.acaiauseractivity.onUserFollowObjectsDownloadCompleted;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.acaiauseractivity.onUserUnfollowSucceed;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.adapter.FriendsListAdapter;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.utility.GlobalSettings;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends Activity {
	private FriendsListAdapter adapter;
	private AccountPreference account;
	private ListView listView;
	private String token;
    private String TAG = "FriendsListActivity";
    /**
     * Starts empty and is replaced by the intent's list, so it is non-empty only when an extra
     * supplied IDs.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Stays empty unless an extra is found; it becomes the action bar title and selects which
     * refresh branch below runs.
     */
    private String type="";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		// The "following" key is checked first, so if both keys are present the following list
		// wins.
		if(null != getIntent().getExtras()){
			if( getIntent().getExtras().containsKey("following")){
				type = getResources().getString(R.string._Following);
				list = getIntent().getExtras().getStringArrayList("following");
			}
			else if(getIntent().getExtras().containsKey("follower")){
				type = getResources().getString(R.string._Followers);
				list = getIntent().getExtras().getStringArrayList("follower");
			}
		}
		// Must run after type is set, because the title is read from it.
		setupActionBar();
		EventBus.getDefault().register(this);
		account = new AccountPreference(this);
		account.printData();
		// This token is passed with each ID to every GetProfileAsync call in getDetailList.
		token = account.get("token");
		listView = (ListView) findViewById(R.id.activity_friends_list_listview);
		// Fetches profiles for the intent's IDs before any refresh query runs; both refresh
		// branches call getDetailList again with the rebuilt list.
		getDetailList(list);
		ApplicationUtils.logcat(TAG, "onCreate() "+list.size());
		// A following list with exactly one entry is cleared and rebuilt from "Activity" rows
		// where the current user is fromUser.
		if(type.equals(ApplicationUtils.getResStr(getApplicationContext(), R.string._Following)) && list.size()==1){
			list.clear();
			try{
		    	ApplicationUtils.logcat(TAG, "onCreate() try to get the following");
		    	ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		    	query.whereEqualTo("type", "follow");
		    	query.whereEqualTo("fromUser", account.getUserId());
		    	query.findInBackground(new FindCallback<ParseObject>() {
		    	    public void done(List<ParseObject> following, ParseException e) {
		    	        // On an error or an empty result, the list stays cleared and the stored
		    	        // following count is left unchanged.
		    	        if (e == null && following.size()!=0) {
		    	        	// The stored count is the row count, including rows without "toUser",
		    	        	// so it can exceed the list size: 5 rows with 1 lacking toUser store
		    	        	// "5" but add 4 IDs.
		    	        	account.setFollowing(String.valueOf(following.size()));
		    	    		for(int i=0;i<following.size();i++){
		    	    			// Entries without "toUser" are skipped, so list indexes can fall
		    	    			// behind following indexes; the log line names the entry just added.
		    	    			if(following.get(i).containsKey("toUser")){
		    	    			list.add(following.get(i).get("toUser").toString());
		    	    			ApplicationUtils.logcat(TAG, "onCreate() try to get the following id "+list.get(list.size()-1));
		    	    			}
		    	    		}
		    	    		getDetailList(list);
		    	    		// The following list is serialized and saved on a separate thread once
		    	    		// the loop has filled the list.
		    	    		new Thread(){
		    					public void run(){
		    						account.setFollowingList(ParseHandler.setFollowingString(list));
		    					}
		    				}.start();
		    	        } 
		    	    }
		    	});
			}catch(Exception e){
				ApplicationUtils.logError(TAG, e.getMessage());
			}
		}
		else if(type.equals(ApplicationUtils.getResStr(getApplicationContext(), R.string._Followers)) && list.size()==0){
			try{
		    	ApplicationUtils.logcat(TAG, "onCreate() try to get the followers");
		    	ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		    	query.whereEqualTo("type", "follow");
		    	query.whereEqualTo("toUser", account.getUserId());
		    	query.findInBackground(new FindCallback<ParseObject>() {
		    	    public void done(List<ParseObject> followers, ParseException e) {
		    	        // Unlike the following branch, an empty result still stores the count "0"
		    	        // and calls getDetailList with no IDs.
		    	        if (e == null) {
		    	        	account.setFollowers(String.valueOf(followers.size()));
		    	    		for(int i=0;i<followers.size();i++){
		    	    			ApplicationUtils.logcat(TAG, "onCreate() try to get the follower id "+followers.get(i).get("fromUser").toString());
		    	    			list.add(followers.get(i).get("fromUser").toString());
		    	    		}
		    	    		getDetailList(list);
		    	        } 
		    	    }
		    	});
			}catch(Exception e){
				ApplicationUtils.logError(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Home-as-up is enabled so that the home item reaches onOptionsItemSelected, which goes back.
	 */
	private void setupActionBar(){
		getActionBar().setTitle(type);
		getActionBar().setIcon(R.drawable.iconempty);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items this switch does not handle.
        switch(item.getItemId()) {
            case android.R.id.home:
            	super.onBackPressed();
                break;
        }
        return true;
    }
	
	public void onDestroy(){
		super.onDestroy();
		// Removes the subscription made in onCreate; any exception from unregister is swallowed.
		try{
			EventBus.getDefault().unregister(this);
		}catch(Exception e){
			//not registered
		}
	}
	
	/**
	 * Fires one GetProfileAsync per ID; results go into a shared list in completion order, not ID
	 * order. Each non-null result rebuilds the adapter on the UI thread with every profile
	 * received so far and the current following set. For example, 3 IDs create up to 3 adapters,
	 * and the last one shows all three. A null result shows a toast and adds nothing.
	 */
	private void getDetailList(ArrayList<String> list){

		// A new list is made for each call, so a second call starts its display from nothing.
		final List<ProfileObject> _listProfiles = new ArrayList<ProfileObject>(); 
		for(int i=0;i<list.size();i++){
			new GetProfileAsync(new onGetProfileCompleted() {
				@Override
				public void onTaskCompleted(ProfileObject apObject) {
					if(null != apObject){
						_listProfiles.add(apObject);
						runOnUiThread(new Runnable() {
						       public void run() {
									adapter = new FriendsListAdapter(getLayoutInflater(),_listProfiles,ParseHandler.getFollowingList(account.getFollowingList()));
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
						       }
						});
					}
					else{
						ApplicationUtils.toaster(FriendsListActivity.this, R.string._GetProfileError);
					}
				}
			}).execute(list.get(i),token);
		}
	}
	
	/**
	 * A true event.following unfollows the user and then downloads and logs the follow objects;
	 * false follows the user and logs the result.
	 */
	public void onEvent(FollowingUpdateEvent event){
		ApplicationUtils.logcat(TAG, "FollowUpdateEvent "+event.userid);
		ApplicationUtils.logcat(TAG, "FollowUpdateEvent "+event.following);
		if(event.following){
			UserFollowHelper followHelper = new UserFollowHelper(new onUserUnfollowSucceed() {
				@Override
				public void taskCompleted(Boolean result) {
					UserFollowHelper followHelper = new UserFollowHelper(
							new onUserFollowObjectsDownloadCompleted() {
								@Override
								public void taskComplete(ArrayList<UserFollowObject> list) {
									for(int i=0;i!=list.size();i++){
										Log.i(TAG,"following "+list.get(i).profileObject.name);
									}
								}
							},GlobalSettings.getAccount(FriendsListActivity.this.getApplicationContext()).first,
							GlobalSettings.getAccount(FriendsListActivity.this.getApplicationContext()).second
							);
					followHelper.getListOfUserFollowObjectInBackground();
				}
			},GlobalSettings.getAccount(getApplicationContext()).first,
			GlobalSettings.getAccount(getApplicationContext()).second
    						);
			followHelper.unFollowUser(event.userid);
		}
		else{
			UserFollowHelper followHelper = new UserFollowHelper(new onUserFollowSucceed() {
				@Override
				public void taskCompleted(Boolean result) {
					Log.i(TAG,"unfollow "+result);
				}
			},GlobalSettings.getAccount(getApplicationContext()).first,
			GlobalSettings.getAccount(getApplicationContext()).second
						);
			followHelper.followUser(event.userid);
		}
	}
}
