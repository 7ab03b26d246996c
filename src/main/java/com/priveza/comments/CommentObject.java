/*
 * Holds what one comment row shows: author name, icon, text and time.
 */
package com.priveza.comments;

import java.util.Date;

public class CommentObject {
	public String user_name = "";
	public String user_icon = "";
	public String comment_content;
	public Date commented_time;
}
