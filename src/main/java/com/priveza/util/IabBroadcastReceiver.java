/*
 * Passes each broadcast it is registered for to one listener, without reading the intent.
 */
package com.priveza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener when the store broadcasts that the user's purchases changed. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener drops every broadcast.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
