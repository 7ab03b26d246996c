/*
 * Resolves the objects that a single Discovery row points to, and reports the resulting
 * DiscoveryObject through onSingleDiscoveryObjectRetrieved. For each of the brewprint, beanStash
 * and coffeeshot columns the row has, it fetches the linked object by id in the background. For
 * each column the row lacks, it marks that part done at once. Each fetch callback stores its
 * object if it loaded, sets its flag, and calls taskDone when check_done sees all three flags
 * true. Each instance handles one call, because the flags are never reset.
 */
package com.priveza.discovery;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class DiscoveryObjectParseFactory {

    /**
     * Each flag becomes true when its lookup ends, whether it loaded or failed, or at once when
     * the row lacks that column.
     */
    private Boolean if_done_getting_brewprint = false;
    private Boolean if_done_getting_beanStash = false;
    /**
     * This starts as false, like the other two flags.
     */
    private Boolean if_done_getting_coffeeShot = false;

    public static final String TAG = " DiscoveryObjectParseFactory";

    ParseObject discoveryParseObject;
    onSingleDiscoveryObjectRetrieved onSingleDiscoveryObjectRetrievedCallback;
    private DiscoveryObject discoveryObject;

    public DiscoveryObjectParseFactory(ParseObject discoveryParseObject, onSingleDiscoveryObjectRetrieved callback) {
        this.discoveryParseObject = discoveryParseObject;
        // The photo URL starts empty; a brewprint or bean stash that has a smallPhoto may replace
        // it.
        discoveryObject = new DiscoveryObject(this.discoveryParseObject, "");
        onSingleDiscoveryObjectRetrievedCallback = callback;
    }

    public void getSingleDiscoveryInBackground() {
        try {
            //lookup brewprint object
            if (discoveryParseObject.has(DiscoveryObject.field_brewprint)) {
                Log.i(TAG, discoveryParseObject.getParseObject(DiscoveryObject.field_brewprint).getObjectId());
                // Fetches the full brewprint from the brewprint class, using the object id carried
                // by the row's pointer.
                ParseQuery.getQuery("brewprint").getInBackground(discoveryParseObject.getParseObject(DiscoveryObject.field_brewprint).getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject brewPrint, ParseException e) {
                        if (e == null) {
                            discoveryObject.brewPrint = brewPrint;
                            if (discoveryObject.brewPrint.getParseFile("smallPhoto") != null) {
                                discoveryObject.photo_url = discoveryObject.brewPrint.getParseFile("smallPhoto").getUrl();
                            }
                        }
                        // Set even when the fetch failed, so a failed lookup still lets the row
                        // finish; brewPrint then stays null.
                        if_done_getting_brewprint = true;
                        if (check_done()) {
                            onSingleDiscoveryObjectRetrievedCallback.taskDone(discoveryObject);
                        }
                    }
                });
            } else {
                if_done_getting_brewprint = true;
            }
            //to lookup beanStash object
            if (discoveryParseObject.has(DiscoveryObject.field_beanstash)) {
                Log.i(TAG, discoveryParseObject.getParseObject(DiscoveryObject.field_beanstash).getObjectId());
                ParseQuery.getQuery("beanStash").getInBackground(discoveryParseObject.getParseObject(DiscoveryObject.field_beanstash).getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject beanStashe, ParseException e) {
                        if (e == null) {
                            discoveryObject.beanStashe = beanStashe;
                            if (discoveryObject.beanStashe.getParseFile("smallPhoto") != null) {
                                // If both the brewprint and the bean stash have a smallPhoto,
                                // whichever callback runs last sets photo_url.
                                discoveryObject.photo_url = discoveryObject.beanStashe.getParseFile("smallPhoto").getUrl();
                            }
                        }
                        if_done_getting_beanStash = true;
                        if (check_done()) {
                            onSingleDiscoveryObjectRetrievedCallback.taskDone(discoveryObject);
                        }
                    }
                });
            } else {
                if_done_getting_beanStash = true;
            }
            //to lookup coffeeshot object
            if (discoveryParseObject.has(DiscoveryObject.field_coffeeshot)) {
                Log.i(TAG, discoveryParseObject.getParseObject(DiscoveryObject.field_coffeeshot).getObjectId());
                ParseQuery.getQuery("coffeeshot").getInBackground(discoveryParseObject.getParseObject(DiscoveryObject.field_coffeeshot).getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject coffeeShot, ParseException e) {
                        // A coffee shot is stored but never supplies a photo URL.
                        if (e == null) {
                            discoveryObject.coffeeShot = coffeeShot;
                        }
                        if_done_getting_coffeeShot = true;
                        if (check_done()) {
                            onSingleDiscoveryObjectRetrievedCallback.taskDone(discoveryObject);
                        }
                    }
                });
            } else {
                if_done_getting_coffeeShot = true;
            }
            // When the row has none of the three columns, no fetch callback will run, so the
            // report has to be made here.
            if (!discoveryParseObject.has(DiscoveryObject.field_brewprint)
                    && !discoveryParseObject.has(DiscoveryObject.field_beanstash)
                    && !discoveryParseObject.has(DiscoveryObject.field_coffeeshot)) {
                onSingleDiscoveryObjectRetrievedCallback.taskDone(discoveryObject);
            }
        } catch (Exception e) {
            Log.e(TAG, "lookup setup failed", e);
            // Reporting even after an exception lets DiscoveryHelper's count of finished rows
            // still advance.
            onSingleDiscoveryObjectRetrievedCallback.taskDone(discoveryObject);
        }
    }

    /**
     * Requires all three flags, so the report comes from whichever lookup completes the set.
     */
    private Boolean check_done() {
        if (if_done_getting_beanStash && if_done_getting_brewprint && if_done_getting_coffeeShot) {
            return true;
        } else {
            return false;
        }
    }
}
