/*
 * Records a like by the current user on a brewprint or bean stash as a Parse "Activity" row of
 * like type. Each row is linked to its target by foreign key, sent from the stored account id to
 * the target's "userId" owner, and saved in the background with the result logged under TAG. The
 * class holds no state; each call receives its own Context.
 */
package com.priveza.parseutility;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class LikeHelper {

    final public static String TAG="likehelper";



    public void likeBrewprint(ParseObject brewprint, Context context){

        // Unlike likeBeanStash, no null check guards this method, so a null brewprint is not
        // skipped.
        ParseObject capture = new ParseObject("Activity");
        capture.put(UserActivity.foreign_keys.fk_brewprint, brewprint);
        capture.put("fromUser", GlobalSettings.getAccount(context).first);
        capture.put("toUser", brewprint.getString("userId"));
        capture.put(UserActivity.type.field_name, UserActivity.type.field_val_like);
        capture.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On failure the exception's message is logged at info level, the same level as
                // success.
                if (e == null) {
                    Log.i(TAG, "Saved");
                }
                else
                    Log.i(TAG, e.getMessage());
            }
        });

    }

    public void likeBeanStash(ParseObject beanstash, Context context){

        // A null bean stash is ignored: nothing is saved and nothing is logged.
        if (beanstash != null) {

            ParseObject capture = new ParseObject("Activity");
            capture.put(UserActivity.foreign_keys.fk_beanstash, beanstash);
            capture.put("fromUser", GlobalSettings.getAccount(context).first);
            capture.put("toUser", beanstash.getString("userId"));
            capture.put(UserActivity.type.field_name, UserActivity.type.field_val_like);
            capture.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.i(TAG, "Saved");
                    } else
                        Log.i(TAG, e.getMessage());
                }
            });
        }
    }

}
