package com.priveza.coffeescale.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the picture at the URL given to execute; the callback gets it, or null when it could
 * not be fetched or decoded.
 */
public class ProfileDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private onProfileDownLoadCompleted listener;

    public ProfileDownLoadAsyncTask(onProfileDownLoadCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        try {
            InputStream in = new URL(url[0]).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        listener.onTaskCompleted(result);
    }
}
