/*
 * Callback that CommentListFactory calls on the UI thread with the built comment list.
 */
package com.priveza.comments;

import java.util.List;

public interface onCommentListCompleted {
		public void taskCompleted(List<CommentObject> resultList);
}
