/*
 * Event pairing an object id with its comment count, both set by the constructor.
 */
package com.priveza.comments;

public class CommentUpdateCommentEvent {
	public String target_object_idString = "";
	public int  comments = 0;
	
	public CommentUpdateCommentEvent(String target_object_idString, int comments) {
		this.target_object_idString = target_object_idString;
		this.comments = comments;
	}
}
