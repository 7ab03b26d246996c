/*
 * Screen that shows the comments and like state of one object from a Parse table, and lets the
 * user comment on it and like or unlike it. onCreate reads the object id, table, like count, like
 * flag and comment count or cache id from the Intent, then loads or creates the FeedCache entry
 * that keeps those counts locally. getTargetData fetches the object, and only then enables posting
 * and calls getTargetComments. That method passes the Activity rows to CommentListFactory, which
 * builds the list off the UI thread and hands it back to fill a new adapter. Like taps update the
 * cache, the label and the server rows, and post a CommentUpdateLikeEvent on EventBus. Both
 * fetches share one retry counter.
 */
package com.priveza.comments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.coffeescale.R;
import com.priveza.parseutility.CommentHelper;
import com.priveza.parseutility.LikeHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends Activity{
	public static final String TAG = "CommentActivity";
	/**
	 * logcat writes only when this is true.
	 */
	public static final Boolean if_log = false;
	Activity activity;
	
	/**
	 * Keys of the Intent extras read in onCreate: comments holds the count as a String, likes
	 * holds an int and ifLike holds a boolean.
	 */
	public static final String target_comments = "comments";
	public static final String target_if_like = "ifLike";
	public static final String target_likes = "likes";
	public static final String target_object_table = "table";
	public static final String target_object_id = "targetid";
	public static final String cacheidkey = "cacheid";
	
	private String target_id = "";
	private static final int retry_limit = 10;
	
	/**
	 * Shared by getTargetData and getTargetComments. It is reset only when the object fetch
	 * succeeds, so each fetch gets at most 10 attempts: retry reaches 10 after the first try and
	 * nine repeats.
	 */
	private int retry = 0;
	
	// Object
	private String target_table = "";
	/**
	 * Set from every fetch callback, even a failed one. Like taps are ignored while it is null.
	 */
	private ParseObject targetObject;
	private int likes = 0;
	
	// View
	private RelativeLayout comment_input_listener;
	private ImageView like_indicator;
	private EditText comment_input;
	private TextView likeTextView;
	
	// Like indicator
	private Boolean lock_like = false;
	/**
	 * Tracks what the indicator shows; setLikeIndicatorOnOff flips it after each tap.
	 */
	private Boolean if_like = false;
	private String cache_id_key = "";
	
	private List<CommentObject> commentObjects;
	private CommentListAdapter commentListAdapter;
	private ListView commentListView;
	
	/**
	 * Local entry holding the like and comment counts and the like flag; its counts are the ones
	 * shown after the first like tap.
	 */
	private FeedCache feedCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_comment);
		this.activity = CommentActivity.this;
		
		// The extras bundle must exist; every value on this screen comes from it.
		target_id = getIntent().getExtras().getString(target_object_id);
		target_table = getIntent().getExtras().getString(target_object_table);
		likes = getIntent().getExtras().getInt(target_likes);
		if_like = getIntent().getExtras().getBoolean(target_if_like);
		
		// A cache id from the caller reuses an existing entry. Otherwise a new entry keyed by the
		// object id is created from the passed counts.
		if(getIntent().getExtras().getString(cacheidkey) != null){
			cache_id_key = getIntent().getExtras().getString(cacheidkey);
			feedCache = FeedCacheHelper.getFeedCacheById(cache_id_key);
		}else{
			// Without a cache id, the feed's state is looked up through the object id
			cache_id_key = target_id;
			feedCache = FeedCacheHelper.getFeedCacheById(cache_id_key);
			
			// In this branch the comments extra must be present, since equals is called on it
			// directly.
			if(getIntent().getExtras().getString(target_comments).equals("0")){
				feedCache = FeedCacheHelper.addFeedCache(cache_id_key, likes, 0);
			}else{
				int commentCount = 0;
				try{
					// A non-numeric count such as "abc" leaves 0; "12" gives 12.
					commentCount = Integer.parseInt(getIntent().getExtras().getString(target_comments));	
				}catch(Exception e){}
				feedCache = FeedCacheHelper.addFeedCache(cache_id_key, likes, commentCount);
			}
		}
		
		likeTextView = (TextView) findViewById(R.id.likes);
		// The first label uses the Intent's count; later labels use the cache count.
		likeTextView.setText(String.valueOf(likes) + " " + getStr(R.string._Likes));
		like_indicator = (ImageView) findViewById(R.id.activity_comment_like_indicator);
		comment_input = (EditText) findViewById(R.id.activity_comment_input);
		comment_input_listener = (RelativeLayout) findViewById(R.id.activity_comment_container);
		
		// Set like indicator
		setupLikeIndicator();
		
		// Get ListView
		commentListView = (ListView) findViewById(R.id.activity_comment_comment_list);
		commentObjects = new ArrayList<CommentObject>();
		// Starts with an empty adapter so a comment can be shown before the stored ones arrive.
		commentListAdapter = new CommentListAdapter(CommentActivity.this);
		
		commentListView.setAdapter(commentListAdapter);
		
		// Posting stays disabled until this fetch succeeds, because the click listener is attached
		// only in its success path.
		getTargetData(target_id, target_table);
		setActionbar();
	}
	
	public void setActionbar(){
		getActionBar().setTitle(getStr(R.string._CommentsTitle));
		getActionBar().setHomeButtonEnabled(true);
		// Enable the Up button
		getActionBar().setDisplayHomeAsUpEnabled(true);      
		getActionBar().setIcon(R.drawable.iconempty);
	}
	
	/**
	 * Posting to the view delays the selection until the list has taken the new rows, and keeps it
	 * on the UI thread.
	 */
	private void scrollMyListViewToBottom() {
	    commentListView.post(new Runnable() {
	        @Override
	        public void run() {
	            // Select the last row so it will scroll into view...
	        	commentListView.setSelection(commentListAdapter.getCount() - 1);
	        }
	    });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Calls the base back handling, which finishes this screen.
			CommentActivity.super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
		
	private void getTargetData(final String target_id, final String table) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
		query.getInBackground(target_id, new GetCallback<ParseObject>() {
			public void done(final ParseObject target_object, ParseException e) {
		        targetObject = target_object;
		        if (e == null) {
		        	retry = 0;
		        	
		        	// Tapping the container, not a key on the keyboard, submits the text.
		        	comment_input_listener.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// Hide keyboard
	                    	InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    		inputManager.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
                    		
	                    	// When press comment
                    		String comment_content = comment_input.getText().toString();
                    		// Input of only whitespace is dropped, but the keyboard has already
                    		// been hidden.
                    		if(comment_content.trim().length() == 0){
                    			return;
                    		}
                    		// Clear out
                    		comment_input.setText("");
                    		
                    		// The comment is shown at once from the stored account name and icon,
                    		// before CommentHelper saves it.
                    		CommentObject comment = new CommentObject();
                    		comment.comment_content = comment_content;
                    		comment.commented_time = new Date();
                    		comment.user_icon = GlobalSettings.getAccountIcon(getApplicationContext());
                    		comment.user_name = GlobalSettings.getAccountName(getApplicationContext());
                    		
                    		commentListAdapter.addComment(comment);
                    		commentListAdapter.notifyDataSetChanged();
                    		
                    		// The TimerTask runs on the timer's own thread after 800 ms.
                    		// scrollMyListViewToBottom posts back to the list, and cancel ends the
                    		// timer thread.
                    		final Timer timer = new Timer();
                    		timer.schedule(new TimerTask() {
								@Override
								public void run() {
									scrollMyListViewToBottom();
									timer.cancel();
								}
                    		}, 800);
                    		
                    		CommentHelper helper = new CommentHelper(getApplicationContext());
		                	helper.addComment(target_table, comment_content, target_object);
		                	
		                	// The cached comment count goes up by one as soon as the save is
		                	// started.
		                	feedCache.commentcount = feedCache.commentcount + 1;
		                	feedCache.save();
	                	}
                    	});
                    	
		        			// Comments are requested only once the object is known, because the
		        			// query filters on it.
		        			getTargetComments(target_object, table);
		    			
		        } else {
		        	// A failed fetch starts again at once, with no delay, until retry reaches
		        	// retry_limit.
		        	retry++;
		        	if(retry < retry_limit){
		        		getTargetData(target_id, table);	
		        	}else{
		        		logcat("Retry limit reached!");
		        	}
		        }
		    }

		});
	}
	
	private void getTargetComments(final ParseObject targetObject, final String targetTable) {
		// Comment rows live in the Activity table; the column named after the target table points
		// at the object, and the type column marks the row as a comment.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		query.whereEqualTo(targetTable, targetObject);
		query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_comment);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> results, ParseException e) {
				if (e == null) {
					// Construct objects
					if(results.size() > 0){
						// The factory looks up each author off the UI thread and calls back on the
						// UI thread.
						new CommentListFactory(results, activity, new onCommentListCompleted(){
							@Override
							public void taskCompleted(List<CommentObject> results) {
									commentObjects.addAll(results);
									
									// Load listview
									commentListAdapter = new CommentListAdapter(getApplicationContext());
									commentListAdapter.setListData(commentObjects);
									commentListView.setAdapter(commentListAdapter);
									commentListAdapter.notifyDataSetChanged();
									scrollMyListViewToBottom();
								}
						}).getCommentObjects();
					}
				} else {
					e.printStackTrace();
					retry++;
		        	// The limit 10 matches retry_limit.
		        	if(retry < 10){
		        		getTargetComments(targetObject, targetTable);	
		        	}else{
		        		logcat("Retry limit reached!");
		        	}
				}
			}
		});
	}

	private void logcat(String log) {
		if(if_log){
			Log.i(TAG, log);	
		}		
	}
	
	// Like Indicator
	private void setupLikeIndicator() {
		if(if_like){
			like_indicator.setBackgroundResource(R.drawable.icon_like_active);
		}else{
			like_indicator.setBackgroundResource(R.drawable.icon_like_default);
		}
		like_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// lock_like is never set in this class, so every tap toggles once the target has loaded.
            	if(!lock_like && targetObject != null){
            		setLikeIndicatorOnOff();	
            	}
            }
        });
	}
	
	/**
	 * Flips the like state. Each branch first updates the icon, the cache, the label and the
	 * EventBus event, and then changes the server rows. The event carries target_id, not
	 * cache_id_key.
	 */
	private void setLikeIndicatorOnOff(){
		if(if_like){
			// Unlike
			
			like_indicator.setBackgroundResource(R.drawable.icon_like_default);
			
			// Update local cache
			feedCache.likecount = feedCache.likecount - 1;
			feedCache.if_like = false;
			feedCache.save();
			
			int likecount = feedCache.likecount;
			likeTextView.setText(String.valueOf(likecount) + " " + getStr(R.string._Likes));
			EventBus.getDefault().post(new CommentUpdateLikeEvent(target_id, likecount));
						
			if_like = false;
			
			// Delete activity
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
			query.whereEqualTo(target_table, targetObject);
			query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
			// fromUser is matched against the first element of the stored account.
			query.whereEqualTo("fromUser", GlobalSettings.getAccount(getApplication()).first);
			query.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					if(e == null){
						if (objects.size() > 0) {
							// Deletes every matching row, so duplicate likes are all removed.
							for(int i = 0; i != objects.size(); i++){
								Log.i("deleting", objects.get(i).getObjectId());
								objects.get(i).deleteInBackground();
							}
						}		
					}
				}
			});						
		}else{					
			LikeHelper helper = new LikeHelper();
			// Only the tables brewprint and beanStash reach LikeHelper. For any other table the
			// like changes only locally.
			if(target_table.equals("brewprint")){
				helper.likeBrewprint(targetObject, getApplication());
				
			}else if(target_table.equals("beanStash")){
				helper.likeBeanStash(targetObject, getApplication());
			}
			
			// Change local cache
			feedCache.if_like = true;
			feedCache.likecount = feedCache.likecount + 1;
			feedCache.save();
			
			int likecount = feedCache.likecount;
			likeTextView.setText(String.valueOf(likecount) + " " + getStr(R.string._Likes));
			EventBus.getDefault().post(new CommentUpdateLikeEvent(target_id, likecount));
			
			like_indicator.setBackgroundResource(R.drawable.icon_like_active);
			if_like = true;
		}
	}
	
	/**
	 * Looks up a string resource of this Activity.
	 */
	private String getStr(int resourceId){
 		return getResources().getString(resourceId);
 	}
}
