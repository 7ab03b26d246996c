/*
 * Records a user's comment on a brewprint or bean stash as a Parse "Activity" object. addComment
 * links the target through a foreign key chosen by the type string. It sets the sender from the
 * stored account and the receiver from the target's owner id. It then saves in the background and
 * logs the outcome through logcat.
 */
package com.priveza.parseutility;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class CommentHelper {

    /**
     * enum types of comment, allow add comments on brewprints or bean stash
     */
    public static final String brewprintComment = "brewprint";
    public static final String beanStashComment = "beanStash";
    public static final Boolean if_debug = true;
    private Context context;

    public CommentHelper(Context context){
        this.context=context;
    }

    public void addComment(String type, final String comment_content, ParseObject ref_object){

        // Add comments
        ParseObject comment = new ParseObject("Activity");
        // A type matching neither constant leaves the object without any foreign key, yet it is
        // still saved.
        if (type.equals(brewprintComment))
            comment.put(UserActivity.foreign_keys.fk_brewprint, ref_object);
        else if (type.equals(beanStashComment))
            comment.put(UserActivity.foreign_keys.fk_beanstash, ref_object);

        comment.put("fromUser", GlobalSettings.getAccount(context).first);
        // The receiver is stored as the owner id string read from the commented object.
        comment.put("toUser", ref_object.getString("userId"));
        comment.put(UserActivity.type.field_name, UserActivity.type.field_val_comment);
        comment.put(UserActivity.comment.comment_content, comment_content);
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    logcat("Comment added: " + comment_content);
                }
                else{
                    logcat("comment add error!");
                }
            }
        });
    }

    private void logcat(String log){
        // if_debug is a constant true, so every message is logged at info level.
        if (if_debug) Log.i("CommentHelper", log);
    }
}
