/*
 * Callback whose single method, onLoadingCompleted, passes no data.
 */
package com.priveza.feed;

public interface OnLoadingListCompleted {
    public void onLoadingCompleted();
}
