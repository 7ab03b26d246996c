/*
 * Callback that receives a single feed entry.
 */
package com.priveza.feed;

public interface OnGetFeedCompleted {
    public void onGetFeedsCompleted(FeedInterface feedObject);
}
