/*
 * Turns comment Activity rows from Parse into CommentObjects on a new background thread. Each
 * author is looked up by fromUser through UserCacheHelper. When every row has been processed, the
 * list goes to the onCommentListCompleted callback on the UI thread. Each call to
 * getCommentObjects starts its own thread and appends to the same list, so one call per factory
 * gives one complete list.
 */
package com.priveza.comments;

import android.app.Activity;
import android.util.Log;

import com.priveza.acaiacoffee.cache.UserCacheHelper;
import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.acaiauseractivity.UserActivity;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class CommentListFactory{
	List<ParseObject> activity_parse_object_list;
	List<CommentObject> resultCommentObjects;
	private Activity context;
	public static final String tag = "CommentListFactory";
	int completed = 0;
	private onCommentListCompleted OnCommentListCompleted;
	
	/**
	 * Keeps the caller's list of rows and the Activity used to reach the UI thread.
	 */
	public CommentListFactory(List<ParseObject> results, Activity context, onCommentListCompleted onCommentListCompleted){
		activity_parse_object_list = results;
		this.context = context;
		resultCommentObjects = new ArrayList<CommentObject>();
		OnCommentListCompleted = onCommentListCompleted;
	}
	
	public void getCommentObjects(){
		Thread commentListThread = new Thread(){
            @Override
            public void run() {
            		// Rows are processed one after another on this thread, in query order, so the
            		// comments keep that order.
            		for(int i = 0; i != activity_parse_object_list.size(); i++){
            			final ParseObject activity_parse_object = activity_parse_object_list.get(i);
            			// fromUser is read as a user id string and used as the cache lookup key.
            			String fromUserId = activity_parse_object.getString("fromUser");
            			try {
            				UserCache user = UserCacheHelper.getUserData(fromUserId, context);
            				// A user that is not found or throws is skipped; its comment is left out
            				// of the list.
            				if(user != null){
            					Log.i(tag, "processed user id");
            					final CommentObject commentList = new CommentObject();
                    			commentList.comment_content = activity_parse_object
                    					.getString(UserActivity.comment.comment_content);
                    			// The row's update time, not its creation time, is shown as the
                    			// comment time.
                    			commentList.commented_time = activity_parse_object.getUpdatedAt();
                    			commentList.user_name = user.username;
                    			commentList.user_icon = user.usericon;
                    			resultCommentObjects.add(commentList);
            				}else{
            					Log.i(tag, "User cache null");
            				}
            				
            			}catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            		// The callback fires once, when every activity row has been looked at. The list
            		// is handed over without a copy.
            		context.runOnUiThread(new Runnable() {
            			public void run() {
            				OnCommentListCompleted.taskCompleted(resultCommentObjects);
            			}
            		});
            }
		};
		commentListThread.start();
	}
}
