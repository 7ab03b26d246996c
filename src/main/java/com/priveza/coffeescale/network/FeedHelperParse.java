/*
 * Fetches up to 1000 Activity records from Parse in the background and passes them to the caller's
 * PrivezaDataLoadingCallback.
 */
package com.priveza.coffeescale.network;

import android.util.Log;

import com.priveza.coffeescale.object.PrivezaDataLoadingCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class FeedHelperParse implements FeedFromRemote {
    private static final String TAG = FeedHelperParse.class.getSimpleName();

    @Override
    public void getFeedWithRefresh() {

    }

    @Override
    public void testGetFeed(final PrivezaDataLoadingCallback<List<ParseObject>> dataLoadingCallback) {
        Log.i(TAG, "Test Parse");
        // Parse must be initialized (see ParseHelper.init) before this query is built, and the
        // limit caps the result at 1000 rows.
        ParseQuery query = ParseQuery.getQuery("Activity");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> activities, ParseException e) {
                // Parse calls this when the background query finishes; the callback receives just
                // the list, so the caller sees no ParseException.
                dataLoadingCallback.onLoadingComplete(activities);
            }
        });
    }
}
