/*
 * Reads, pins and removes beanStash ParseObjects in the Parse local datastore and maps them onto
 * BeanStash models. Saving marks the object as syncing through LocalDataObject before pinning.
 * Removal both unpins locally and queues a server delete. The two queries run in the background,
 * skip objects whose delete field is true, and report only through OnObjectRetrieved or not at
 * all; errors are printed or swallowed, not thrown.
 */
package com.priveza.datasync;

import android.util.Log;

import com.priveza.acaiaobjects.BeanStash;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class provide access for the local bean stash content
 */
public class LocalBeanStashAdapter {

    public static final String TAG = "LocalBeanStashAdapter";
    /**
     * Turns the logcat helper's output on or off.
     */
    public static final Boolean if_debug=true;

    /**
     * Copies fields one by one; missing numbers come through as zero and missing strings as null,
     * as the ParseObject getters return them. Any exception, such as a photo field that is not a
     * ParseFile, makes the whole result null rather than a partial bean.
     */
    public static BeanStash convertParseToBeanstash(ParseObject object) {
        try {
            // roastDate becomes text as a four-digit year, then a two-digit month and day, joined
            // by slashes.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            BeanStash beanStash = new BeanStash();

            beanStash.setUserID(object.getString("userId"));
            beanStash.setRate((float) object.getInt("rate"));
            beanStash.setStatus(object.getString("status"));
            beanStash.setBeanName(object.getString("beanName"));
            beanStash.setFlavor(object.getString("flavor"));
            beanStash.setFarmName(object.getString("farmName"));
            beanStash.setCountry(object.getString("country"));
            beanStash.setVariety(object.getString("variety"));
            beanStash.setRegion(object.getString("region"));
            beanStash.setGreenWeight(object.getDouble("greenWeight"));
            beanStash.setGreenPrice(object.getDouble("greenPrice"));
            beanStash.setGreenNote(object.getString("greenNote"));
            beanStash.setRoastery(object.getString("roastery"));
            Date roastdate = object.getDate("roastDate");

            if (roastdate != null) {
                beanStash.setRoastDate(formatter.format(roastdate));
            }

            Date rt = object.getDate("shareTime");
            if (rt != null) {
                beanStash.setShareTime(rt);
            }
            beanStash.setRoaster(object.getString("roasting"));
            beanStash.setRoastOrigin(object.getString("roastOrigin"));
            beanStash.setWeight(object.getDouble("weight"));
            beanStash.setPrice(object.getDouble("price"));
            beanStash.setRoasting(object.getString("roasting"));
            beanStash.setNote(object.getString("note"));

            // Only the photo's remote URL is kept, not its bytes.
            ParseFile file = (ParseFile) object.get("photo");

            if (file != null) {
                beanStash.setPhoto(file.getUrl());
            }

            beanStash.setRate((float) object.getInt("rate"));
            beanStash.setCommentCount(object.getLong("commentCount"));
            beanStash.setLikeCount(object.getLong("likeCount"));
            return beanStash;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sync_status value is put before pinning so that the pinned copy carries it; pin failures
     * are only printed.
     */
    public static void saveBeanStash(ParseObject object) {
        LocalDataObject.setSyncing(object);
        object.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    logcat("Save to local success!!");
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The unpin and the server delete run independently; the unpin result is ignored, and
     * deleteEventually queues the delete until the server can be reached.
     */
    public static void removeBeanStash(ParseObject object) {
        object.unpinInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
            }
        });

        object.deleteEventually();
    }

    /**
     * Unlike getAllBeanStash, this skips stashes that have a toBrewUserId. The unpin runs
     * synchronously inside the callback, and a failure there is only printed.
     */
    public static void removeAllLocalBeanStash() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
        query.fromLocalDatastore();

        query.whereDoesNotExist("toBrewUserId");
        query.whereNotEqualTo("delete", true);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    try {
                        ParseObject.unpinAll(scoreList);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A failed query passes null and the exception; a successful one passes the list and null.
     */
    public static void getAllBeanStash(final OnObjectRetrieved onObjectRetrieved) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
        query.fromLocalDatastore();

        query.whereNotEqualTo("delete", true);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    onObjectRetrieved.onGettingObjectsRetrieved(scoreList, null);
                } else {
                    onObjectRetrieved.onGettingObjectsRetrieved(null, e);
                }
            }
        });
    }

    private static void logcat(String input) {
        if(if_debug){
            Log.i(TAG,input);
        }

    }

}
