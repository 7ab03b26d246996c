/*
 * Fetches the given user's beanStash and brewprint objects from the Parse server, saves their
 * attached files locally, and pins each object into the local datastore that the Local*Adapter
 * classes query. Both methods query in the background with a limit of 1000 and skip objects whose
 * delete field is true. Files are saved through SaveParsePhotoAsync or SaveWeightFileAsync, and a
 * local_* key naming the saved copy is added only on success. When an object has files, it is
 * pinned from a save callback so the pin carries those keys. Failed queries are ignored.
 */
package com.priveza.datasync;

import android.util.Log;

import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * this class downloads user uploaded new data from web
 * <p/>
 * and save in local
 */
public class UserDataDownloader {
    public static final String tag = "UserDataDownloader";
    /**
     * Owner id used as the userId filter in both queries, set once in the constructor.
     */
    String user_id;

    public UserDataDownloader(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Bean stashes are filtered by userId and delete only, with no toBrewUserId condition.
     */
    public void downloadBeanStashes() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
        query.whereEqualTo("userId", user_id);
        query.whereNotEqualTo("delete", true);
        query.orderByDescending("createdAt");
        query.setLimit(1000);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (int i = 0; i != objects.size(); i++) {
                        final ParseObject beanStashObject = objects.get(i);

                        final ParseFile parseFile = beanStashObject.getParseFile("photo");
                        // Computed for every stash, even one without a photo. It is the full cache
                        // path of the name that SaveParsePhotoAsync writes, and becomes the stored
                        // local_photo value.
                        final String localPath = (PictureHelper.getCacheMediaFile("beanStash_"
                                + beanStashObject.getObjectId())).getPath();
                        if (parseFile != null) {
                            Log.i("UserDataDownload", "Gettin parse object");


                            (new SaveParsePhotoAsync(new OnSavingParsePhotoCompletedInterface() {
                                @Override
                                public void taskComplete(Exception e) {
                                    // Records the path only when saving succeeded, then pins.
                                    if (e == null) {
                                        beanStashObject.put(BrewprintCacheObject.local_photo, localPath);
                                    }
                                    // Pinned whether or not the save succeeded, so a failed
                                    // download still leaves the stash in the local datastore, only
                                    // without local_photo.
                                    beanStashObject.pinInBackground();
                                }
                            }, parseFile, "beanStash_" + beanStashObject.getObjectId())).savePicInBackground();
                        }

                        // Without a photo the pin starts right away.
                        if (parseFile == null) beanStashObject.pinInBackground(new
                                                  SaveCallback() {
                                    @Override
                                    public void done(ParseException arg0) {
                                    }
                                }

                        );
                    }
                }
            }
        });
    }

    /**
     * Uses the same toBrewUserId and delete filter as LocalBrewprintParseObjectAdapter, so the
     * pinned objects are ones its queries return.
     */
    public void downloadBrewPrints() {
        Log.i(tag, "downloading user's brewprint");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        Log.i(tag, "doanload with user's id" + user_id);
        query.whereEqualTo("userId", user_id);
        query.whereDoesNotExist("toBrewUserId");
        query.whereNotEqualTo("delete", true);
        query.setLimit(1000);

        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null) {
                    Log.i(tag, "downloaded user's data");
                    Log.i(tag, "downloaded user's data size" + String.valueOf(objects.size()));

                    for (int i = 0; i != objects.size(); i++) {
                        final ParseObject brewprintObject = objects.get(i);
                        // pending counts the running saves plus one share held by this loop body.
                        // Each save adds one before it starts and removes one when it reports; the
                        // final decrement releases the loop's share. Zero is reached at most once,
                        // and only after every save has reported. Example with a photo and a
                        // weight file: 1 becomes 3; the photo save finishes early, giving 2; the
                        // loop's decrement gives 1; the weight callback reaches 0 and pins.
                        final AtomicInteger pending = new AtomicInteger(1);

                        // get local cache

                        final ParseFile parseFile = brewprintObject.getParseFile("graphPhoto");

                        // A null field means there is no file of that kind, so no save starts and
                        // pending is unchanged.
                        if (parseFile != null) {
                            Log.i("UserDataDownload", "Gettin parse object");
                            pending.incrementAndGet();

                            (new SaveParsePhotoAsync(new OnSavingParsePhotoCompletedInterface() {
                                @Override
                                public void taskComplete(Exception arg0) {
                                    // This stores the file name, not the full path. It is set
                                    // only when the save succeeded.
                                    if (arg0 == null) {
                                        brewprintObject.put("local_graph_photo", brewprintObject
                                                .getObjectId() + "graphPhoto");
                                    }
                                    if (pending.decrementAndGet() == 0) {
                                        // Pinned on the reporting save's thread, after this save's
                                        // key was put, when it was the last one outstanding.
                                        brewprintObject.pinInBackground();
                                    }
                                }

                            }, parseFile, brewprintObject.getObjectId() + "graphPhoto")).savePicInBackground();
                        }

                        final ParseFile parseFile_photo = brewprintObject.getParseFile("photo");

                        if (parseFile_photo != null) {
                            Log.i("UserDataDownload", "Gettin parse photo object");
                            pending.incrementAndGet();

                            new SaveParsePhotoAsync(new OnSavingParsePhotoCompletedInterface() {
                                @Override
                                public void taskComplete(Exception arg0) {
                                    if (arg0 == null) {
                                        // Stores the same name the photo was saved under through
                                        // SaveParsePhotoAsync.
                                        brewprintObject.put("local_photo", brewprintObject
                                                .getObjectId() + "photo");
                                    }
                                    if (pending.decrementAndGet() == 0) {
                                        brewprintObject.pinInBackground();
                                    }

                                }

                            }, parseFile_photo, brewprintObject.getObjectId() + "photo").savePicInBackground();
                        }

                        final ParseFile parseFile_small_photo = brewprintObject.getParseFile
                                ("smallPhoto");

                        if (parseFile_small_photo != null) {
                            pending.incrementAndGet();
                            Log.i("UserDataDownload", "Gettin parse object");


                            new SaveParsePhotoAsync(new OnSavingParsePhotoCompletedInterface() {
                                @Override
                                public void taskComplete(Exception arg0) {


                                    if (arg0 == null) {
                                        brewprintObject.put("local_small_photo", brewprintObject
                                                .getObjectId() + "smallPhoto");
                                    }
                                    if (pending.decrementAndGet() == 0) {
                                        brewprintObject.pinInBackground();
                                    }


                                }

                            }, parseFile_small_photo,

                                    brewprintObject.getObjectId() + "smallPhoto").savePicInBackground();
                        }

                        final ParseFile parseFile_weight_csv = brewprintObject.getParseFile
                                ("fileWeightCSV");

                        // The weight file goes through SaveWeightFileAsync into the brewprint
                        // cache folder, not the picture cache.
                        if (parseFile_weight_csv != null) {
                            pending.incrementAndGet();

                            new SaveWeightFileAsync(new OnSavingParsePhotoCompletedInterface() {
                                @Override
                                public void taskComplete(Exception arg0) {
                                    if (arg0 == null) {
                                        // Holds only the object id, which is the weight file's
                                        // name; getFullWeightFilePath turns it into the full path.
                                        brewprintObject.put("local_weight_csv", brewprintObject
                                                .getObjectId());
                                    }
                                    if (pending.decrementAndGet() == 0) {
                                        brewprintObject.pinInBackground();
                                    }
                                }

                            }, parseFile_weight_csv, brewprintObject.getObjectId()).saveInBackground();
                        }

                        // Pinned here only when no save above is still running; otherwise the
                        // last save callback pins it after its local_* key is put.
                        if (pending.decrementAndGet() == 0) brewprintObject
                                .pinInBackground(new
                                                         SaveCallback() {
                                             // This callback is used only when no save was pending
                                             // at this point; pins started from save callbacks
                                             // pass no callback.
                                             @Override
                                             public void done(ParseException e) {
                                                 if (e == null) {
                                                     if (brewprintObject.containsKey("local_photo")) {
                                                         Log.i("UserDataDownloader",
                                                                 brewprintObject
                                                                         .getString("local_photo"));
                                                     }

                                                 }
                                             }
                                         }

                                );
                    }
                }
            }
        });
    }
}
