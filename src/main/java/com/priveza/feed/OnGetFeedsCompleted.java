package com.priveza.feed;

import java.util.ArrayList;

/**
 * Callback for a whole feed list.
 */
public interface OnGetFeedsCompleted {
    /**
     * Called on the UI thread with the loaded feed items.
     */
    public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feedObjects);
}
