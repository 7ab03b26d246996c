/*
 * Collects distinct, trimmed e-mail addresses and then phone numbers from the contacts provider on
 * a background thread, then hands the single list to the listener on the main thread.
 */
package com.priveza.coffeescale.asynctask;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Reads the e-mail addresses and phone numbers of the phone's contacts (READ_CONTACTS must be
 * granted); the callback gets them in one list.
 */
public class GetContactAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
    private OnGetContactCompleted listener;
    /**
     * Only its content resolver is used, from the background thread.
     */
    private Activity activity;

    public GetContactAsyncTask(OnGetContactCompleted listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... v) {
        ArrayList<String> contacts = new ArrayList<String>();
        ContentResolver resolver = activity.getContentResolver();
        // Emails are read first, so they come before numbers in the list; duplicates are dropped
        // across both reads.
        read(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, contacts);
        read(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, contacts);
        return contacts;
    }

    private static void read(ContentResolver resolver, Uri uri, String column, ArrayList<String> out) {
        // Only one column is asked for, so getString(0) reads it; a null cursor adds nothing.
        Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (value != null && !value.trim().isEmpty() && !out.contains(value.trim())) {
                    out.add(value.trim());
                }
            }
        } finally {
            // Closes the cursor even when reading throws.
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        listener.onTaskCompleted(result);
    }
}
