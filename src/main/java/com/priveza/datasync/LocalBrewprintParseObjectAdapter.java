/*
 * Reads, counts and unpins brewprint ParseObjects held in the Parse local datastore, and converts
 * one into a RecipeInfo. The three queries share one filter: no toBrewUserId and delete not true,
 * the same filter UserDataDownloader uses when fetching what it pins. Two of them cap results at
 * 1000. Results reach callers only through OnCountingObjectsComplete or OnObjectRetrieved.
 */
package com.priveza.datasync;

import com.priveza.coffeescale.db.RecipeInfo;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

/**
 * This class provides access to the brewprints cached in the local datastore
 */
public class LocalBrewprintParseObjectAdapter {

    /**
     * shareTime becomes its epoch milliseconds as a decimal string; for example, a Date 1500 ms
     * after the epoch gives "1500". Without a shareTime the string stays empty. If the constructor
     * throws, the empty RecipeInfo made first is returned.
     */
    public static RecipeInfo ConvertParseObjectToRecipeInfo(ParseObject object) {

        RecipeInfo recipeInfo = new RecipeInfo();
        String updateTime = "";
        try {
            if (object.getDate("shareTime") != null) {
                long timeStamp = object.getDate("shareTime").getTime();
                updateTime = String.valueOf(timeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateTime = "";
        }
        try {
            // Numeric fields are turned into strings with String.valueOf on doubles, so a stored
            // 18 becomes "18.0". weightPath and photo_path are the keys BrewprintCacheObject
            // writes.
            recipeInfo = new RecipeInfo(object.getString("method"), object.getString("beanName"),
                    object.getString("weightPath"), String.valueOf(object.getDouble("ratio")),
                    String.valueOf(object.getDouble("beanWeight")),
                    String.valueOf(object.getDouble("waterWeight")), String.valueOf(object.getDouble("grind")), 0,
                    object.getInt("totalTime"), (float) object.getDouble("temp"), "0",
                    object.getInt("starCount"), object.getString("note"), object.getString("photo_path"), updateTime,
                    String.valueOf(object.getDouble("waterWeight")));

            recipeInfo.brewprint_data = object.getString("weightPath");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipeInfo;
    }

    /**
     * A failed count reports 0 with the exception, and anything thrown by the listener is
     * swallowed. No limit is set here, unlike the find queries.
     */
    public static void CountAllBrewprintParseObject(final OnCountingObjectsComplete onCountingObjectsComplete){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.fromLocalDatastore();

        query.whereDoesNotExist("toBrewUserId");
        query.whereNotEqualTo("delete", true);
        query.orderByDescending("createdAt");

        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                try {
                    if (e == null) {
                        onCountingObjectsComplete.TaskComplete(count, e);
                    } else {
                        onCountingObjectsComplete.TaskComplete(0, e);
                    }
                } catch (Exception e1) {

                }

            }
        });



    }

    /**
     * Because of the limit, at most 1000 brewprints are unpinned per call. Unpinning leaves the
     * server copies in place.
     */
    public static void removeAllLocalData() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.fromLocalDatastore();
        query.setLimit(1000);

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
     * Only sets the cache flag and pins the object again; nothing is unpinned or deleted, and the
     * object becomes acceptable to generateUploadParseObject.
     */
    public static void removeParseObject(ParseObject object) {

        BrewprintCacheObject.generateCacheParseObjectInit(object).pinInBackground(new
                                                                                          SaveCallback() {
            @Override
            public void done(ParseException arg0) {
            }
        });
    }

    /**
     * A null list with no error reaches the listener as null and null. Every other case passes
     * either the list and null, or null and the exception.
     */
    public static void getAllBrewprintParseObject(final OnObjectRetrieved onObjectRetrieved) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.setLimit(1000);
        query.fromLocalDatastore();
        query.whereDoesNotExist("toBrewUserId");
        query.whereNotEqualTo("delete", true);
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList != null) {
                        onObjectRetrieved.onGettingObjectsRetrieved(scoreList,
                                null);
                    } else {
                        onObjectRetrieved.onGettingObjectsRetrieved(null,
                                e);
                    }
                } else {
                    onObjectRetrieved.onGettingObjectsRetrieved(null, e);

                }
            }
        });
    }

}
