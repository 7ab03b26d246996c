/*
 * Declares the calls a remote feed source offers: a refresh, and a test fetch that hands Parse
 * objects to a callback.
 */
package com.priveza.coffeescale.network;

import com.priveza.coffeescale.object.PrivezaDataLoadingCallback;
import com.parse.ParseObject;

import java.util.List;

public interface FeedFromRemote {
    public void getFeedWithRefresh();
    public void testGetFeed(PrivezaDataLoadingCallback<List<ParseObject>> dataLoadingCallback);
}
