/*
 * Records and reads a user's "like" on a feed item as Activity objects in Parse, and mirrors the
 * result in a local FeedCache. ifLike looks for a like by the current account and stores a true or
 * false flag in the cache row for the item's objectId, creating that row if needed. like saves a
 * new like Activity, and unLike deletes the matching ones. Each method returns at once and does
 * its network work through Parse background calls, so callers get no result and must not expect
 * the cache or server to have changed when the call returns.
 */
package com.priveza.acaiacoffee.like;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.parseutility.LikeHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class LikeUnlikeHelper {
	
	public static final String TAG = "LikeUnlikeHelper";
	
	public static final String feed_type_brewprint = "brewprint";
	public static final String feed_type_beanstash = "beanStash";
	
	/**
	 * type is an Activity field name holding the pointer to the liked object, not one of the
	 * feed_type constants. The query matches likes whose fromUser is the `first` value of
	 * GlobalSettings.getAccount.
	 */
	public static void ifLike(String type, final ParseObject parseObject, Context context){
		
		Log.i(TAG, "Getting user if like..." + parseObject.getObjectId());
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		query.whereEqualTo(type, parseObject);
		query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
		query.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);

		query.findInBackground(new FindCallback<ParseObject>(){

			@Override
			public void done(List<ParseObject> object, ParseException e) {
				if (e == null){
					
					Log.i("activity list",String.valueOf(object.size()));
					
					/* get from cache */
					FeedCache cache = FeedCacheHelper.getFeedCacheById(parseObject.getObjectId());
					
					// A missing cache row is created from the object's own likeCount and
					// commentCount, so the flag below has a row to land on.
					if (cache == null)
						cache = FeedCacheHelper.addFeedCache(parseObject.getObjectId(),parseObject.getInt("likeCount"), parseObject.getInt("commentCount"));
						
					// Any match count above zero counts as liked, so duplicate like Activities
					// still give true. Zero matches resets a previously stored true to false.
					if(object.size() > 0)
						cache.if_like = true;
					else
						cache.if_like = false;
					
					cache.save();
					Log.i(TAG, "Saved cache:" + cache.idkey);
				}
				else
				{
					// On a query error the cache is left unchanged.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * type picks the pointer field: only an exact "brewprint" uses the brewprint key, while
	 * "beanStash" and any other string fall to the bean-stash key. The save result is only logged.
	 */
	public static void like(ParseObject parseObject, String type, Context context){	
		LikeHelper like_helper = new LikeHelper();		


		
		ParseObject brewprintActivity = new ParseObject("Activity");
		
		brewprintActivity.put("fromUser", GlobalSettings.getAccount(context).first);
		
		if (type.equals(feed_type_brewprint)){
			// toUser is set from the liked object's "userId" string in both branches.
			brewprintActivity.put("toUser", parseObject.getString("userId"));
			brewprintActivity.put(UserActivity.foreign_keys.fk_brewprint, parseObject);			
		}
		else{
			brewprintActivity.put(UserActivity.foreign_keys.fk_beanstash, parseObject);
			brewprintActivity.put("toUser", parseObject.getString("userId"));		
		}
		

		
		brewprintActivity.put(UserActivity.type.field_name, UserActivity.type.field_val_like);				
		
		brewprintActivity.saveInBackground(new SaveCallback(){
			@Override
			public void done(ParseException e) {
						
				if (e == null){
					Log.i(TAG, "Saved");
				}
				else{
					Log.i(TAG, e.getMessage());
				}
			}});
	}
	
	/**
	 * owner_id is passed in here rather than read from the account. type is the same kind of field
	 * name that ifLike takes.
	 */
	public static void unLike(String type, ParseObject parseObject, String owner_id ){
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		query.whereEqualTo(type, parseObject);
		query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
		query.whereEqualTo("fromUser", owner_id);

		query.findInBackground(new FindCallback<ParseObject>(){

			@Override
			public void done(List<ParseObject> object, ParseException e) {
				if (e != null){
					Log.e(TAG, "Unlike failed", e);
				}
				if (e == null){
					/* unlike */
					Log.i("activity list deleting",String.valueOf(object.size()));	
					// Every matching like is deleted, each in its own background call, so
					// duplicate likes are all removed. Failures of the individual deletes are not
					// reported.
					if(object.size() > 0){
						for (int i = 0 ; i != object.size(); i++){
							Log.i("deleting", object.get(i).getObjectId() );
							
							
							object.get(i).deleteInBackground();
						}
					}				
				}
			}
		});	
	}
}
