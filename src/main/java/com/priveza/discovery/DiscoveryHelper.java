/*
 * Fetches every row of the Discovery table and turns each one into a DiscoveryObject, then hands
 * the whole list to one onDiscoveryObjectsRetrieved callback. The query runs in the background.
 * For each returned row, a DiscoveryObjectParseFactory resolves that row's linked objects. Its
 * per-row callback bumps the shared done counter and collects non-null results in
 * discoveryObjects. When the counter reaches the row count, the collected list is passed on. A
 * failed query passes null with the exception instead.
 */
package com.priveza.discovery;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryHelper {

    public static final String TAG = "DiscoveryHelper";
    public static final String table_name = "Discovery";

    /**
     * Counts rows whose lookups have finished, including rows that produced null. It is compared
     * with the row count to find the last one.
     */
    private int done = 0;

    private onDiscoveryObjectsRetrieved onDiscoveryObjectRetrievedCallback;
    /**
     * This same list instance is what the outer callback receives.
     */
    private ArrayList<DiscoveryObject> discoveryObjects = new ArrayList<DiscoveryObject>();

    public DiscoveryHelper(onDiscoveryObjectsRetrieved onDiscoveryObjectRetrievedCallback) {
        this.onDiscoveryObjectRetrievedCallback = onDiscoveryObjectRetrievedCallback;
    }

    public void getDiscoveryInBackground() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table_name);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> discoveryList, final ParseException e) {
                // When the query fails, the callback gets a null list and the exception. When it
                // succeeds with zero rows, the callback gets an empty list.
                if (e == null) {
                    if (discoveryList.size() > 0) {
                        for (int i = 0; i < discoveryList.size(); i++) {
                            ParseObject object = discoveryList.get(i);
                            DiscoveryObjectParseFactory discoveryObjectParseFactory = new DiscoveryObjectParseFactory(object, new onSingleDiscoveryObjectRetrieved() {
                                @Override
                                public void taskDone(DiscoveryObject discoveryObject) {
                                    // Rows may finish in any order. With 3 rows, the third
                                    // taskDone makes done 3, which matches the size and fires the
                                    // outer callback.
                                    done++;
                                    // A null result is still counted but left out of the list, so
                                    // the list can be shorter than the query result.
                                    if(discoveryObject != null)
                                        discoveryObjects.add(discoveryObject);

                                    if(done == discoveryList.size())
                                        onDiscoveryObjectRetrievedCallback.onTaskDone(discoveryObjects, null);
                                }
                            });
                            discoveryObjectParseFactory.getSingleDiscoveryInBackground();
                        }
                    } else {
                        // With zero rows no factory callback will ever run, so the list is
                        // delivered here directly.
                        onDiscoveryObjectRetrievedCallback.onTaskDone(discoveryObjects, null);
                    }
                } else {
                    onDiscoveryObjectRetrievedCallback.onTaskDone(null, e);
                }
            }
        });
    }
}
