/*
 * Event that CommentActivity posts on EventBus with an object id and its new like count.
 */
package com.priveza.comments;

public class CommentUpdateLikeEvent {
	public String target_object_idString = "";
	public int  likes = 0;
	
	public CommentUpdateLikeEvent(String target_object_idString, int likes) {
		this.target_object_idString = target_object_idString;
		this.likes = likes;
	}
}
