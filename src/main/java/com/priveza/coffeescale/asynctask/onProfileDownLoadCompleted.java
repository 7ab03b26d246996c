/*
 * Callback that gets the downloaded picture, or null on failure.
 */
package com.priveza.coffeescale.asynctask;

import android.graphics.Bitmap;

public interface onProfileDownLoadCompleted {
    void onTaskCompleted(Bitmap result);
}
