/*
 * Stand-in for Firebase Crashlytics (not served): a crash-report service that can't be had here.
 * It keeps the user id and custom keys that crash reports would carry, and logs each change.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new HashMap<String, String>();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseCrashlytics", "user id " + id);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i("FirebaseCrashlytics", key + " " + value);
    }
}
