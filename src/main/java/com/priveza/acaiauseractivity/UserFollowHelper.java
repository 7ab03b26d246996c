/*
 * Records, removes and lists follow relations between the current user and others, stored as rows
 * of the Parse Activity table whose type is follow, fromUser is self_id and toUser is the other
 * user. Each constructor stores only one of the three callbacks and leaves the other two null, so
 * an instance should only call the method that matches its callback: followUser, unFollowUser or
 * getListOfUserFollowObjectInBackground. Listing runs in two stages: one Parse query for the
 * follow rows, then one GetProfileAsync per row. resultNum and resultUserFollowObjects are shared
 * by all the replies of one load.
 */
package com.priveza.acaiauseractivity;

import android.util.Log;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class UserFollowHelper {
	private static final Boolean if_debug = true;
	
	/**
	 * Counts the profile replies received in the current listing load, whether or not each one
	 * yielded a profile.
	 */
	private int resultNum = 0;
	
	/**
	 * Sent with each profile request as the user token, after the target user id.
	 */
	private String token;

	private String self_id;
	private onUserFollowSucceed onUserFollowSucceedCallback;
	private onUserUnfollowSucceed onUserUnfollowSucceedCallback;
	
	private onUserFollowObjectsDownloadCompleted onUserFollowObjectsDownloadCompletedCallback;
	
	// data for onUserFollowObjectsDownloadCompleted
	private ArrayList<UserFollowObject> resultUserFollowObjects;

	
	public UserFollowHelper(onUserFollowObjectsDownloadCompleted onUserFollowObjectsDownloadCompletedCallback, String self_id, String token) {
		this.onUserFollowObjectsDownloadCompletedCallback = onUserFollowObjectsDownloadCompletedCallback;
		this.self_id = self_id;
		this.token = token;
		
		resultUserFollowObjects = new ArrayList<UserFollowObject>();
	}
	
	public UserFollowHelper(onUserFollowSucceed onUserFollowSucceedCallback, String self_id, String token) {
		this.onUserFollowSucceedCallback = onUserFollowSucceedCallback;
		this.self_id = self_id;
		this.token = token;
	}
	
	
	public UserFollowHelper(onUserUnfollowSucceed onUserUnfollowSucceedCallback, String self_id, String token) {
		this.onUserUnfollowSucceedCallback = onUserUnfollowSucceedCallback;
		this.self_id = self_id;
		this.token = token;
	}
	
	/**
	 * Saves a new follow row and reports the outcome through onUserFollowSucceedCallback. Each
	 * call saves a fresh row, and nothing here looks for an existing follow of the same user.
	 */
	public void followUser(String toUserId) {
		ParseObject newFollowActivityObject = new ParseObject(UserActivity.table_name);
		newFollowActivityObject.put(UserActivity.fromUser, self_id);
		newFollowActivityObject.put(UserActivity.toUser, toUserId);
		newFollowActivityObject.put(UserActivity.type.field_name, UserActivity.type.field_val_follow);
		
		newFollowActivityObject.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				if (e == null) {
					logcat("Saved Follow!");
					onUserFollowSucceedCallback.taskCompleted(true);	
				} else {
					logcat("Error Saving Follow! " + e);
					onUserFollowSucceedCallback.taskCompleted(false);	
				}
			}
		});
	}
	
	/**
	 * Looks up the follow rows from self_id to toUserId and deletes only the first match. With no
	 * match the method ends without calling back.
	 */
	public void unFollowUser(String toUserId) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery(UserActivity.table_name);
		query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_follow);
		query.whereEqualTo(UserActivity.fromUser, self_id);
		query.whereEqualTo(UserActivity.toUser, toUserId);
			
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> followList, ParseException e) {
				if (e == null) {
					Log.i("follow activity list deleting", String.valueOf(followList.size()));
					
					if (followList.size() > 0) {
						Log.i("deleting", followList.get(0).getObjectId());
						
						// need to find the follow table row and delete it.
						followList.get(0).deleteInBackground(new DeleteCallback() {
							
							@Override
							public void done(ParseException e) {
								if (e == null) {
									onUserUnfollowSucceedCallback.taskCompleted(true);
								} else {
									onUserUnfollowSucceedCallback.taskCompleted(false);
								}
							}
						});
					}
				} else {
					// A failed query reports false without attempting any delete.
					onUserUnfollowSucceedCallback.taskCompleted(false);
				}
			}
		});
	}
	
	public void getListOfUserFollowObjectInBackground() {

		
		// to show people's follow table, we first need to retrieve the activity parse object array,
		// then also find their detail info for showing layout
		// if, in the initial step, db can't find any activity, the callback is not called

        ParseQuery<ParseObject> query = ParseQuery.getQuery(UserActivity.table_name);


        query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_follow);
        query.whereEqualTo(UserActivity.fromUser, self_id);

        
        query.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> followList, ParseException e) {
		        if (e == null) {
		        	if (followList.size() > 0) {
			        	logcat("found activity"+String.valueOf(followList.size()));	
			        	
			        	// how many users to find
			        	final int targetListSize = followList.size();
			        	resultNum = 0;
			        	resultUserFollowObjects = new ArrayList<UserFollowObject>();
			        	
			        	for (int i = 0; i != followList.size(); i++) {
			        		// we get the single follow parse Object
			        		final ParseObject followParseObject = followList.get(i);
			        		
			        		GetProfileAsync getProfileAsync = new GetProfileAsync(new onGetProfileCompleted() {
			        			
			        			@Override
			        			public void onTaskCompleted(ProfileObject result) {
			        				// This runs from AsyncTask.onPostExecute on the UI thread, so
			        				// the counter is only touched from one thread. A null profile
			        				// is still counted, so a failed lookup never stalls the load.
			        				// For example, 3 rows with one failed lookup fire the callback
			        				// after the third reply, with 2 objects.
			        				resultNum++;
			        				
			        				if (result != null) {
			        					UserFollowObject tmpUserFollowObject = new UserFollowObject(followParseObject, result);
			        					resultUserFollowObjects.add(tmpUserFollowObject);				
			        				}

			        				
			        				// resultNum and the list are reset for each load, so the
			        				// callback fires once this load's replies have all returned.
			        				if (resultNum == targetListSize) {
			        					onUserFollowObjectsDownloadCompletedCallback.taskComplete(resultUserFollowObjects);
			        				}		
			        			}
			        		});
			        		// The profile is fetched for the followed user, the row's toUser,
			        		// passed first, with the token second.
			        		getProfileAsync.execute(new String[] {followParseObject.getString(UserActivity.toUser), token} );  
			        	}
		        	} else {
		        		logcat("No user follow found");	
		        	}
		        } else {
		        	// On a query error only a log line is written, and no callback is made.
		        	logcat("Parse error!");	
		        }
		    }
		});
	}
	
	private void logcat(String input) {
		Log.i("UserFollowHelper:", input);
	}
}
