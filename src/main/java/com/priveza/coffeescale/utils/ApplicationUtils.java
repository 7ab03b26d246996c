/*
 * Static helpers with no shared state, each working on the Context or Activity passed in: Log and
 * Toast wrappers, resource-string lookups, and reads of the device's locale, screen, network,
 * package version, clock and files. getOriginStr turns stored keys into display text for rows such
 * as CustomAdapter's.
 */
package com.priveza.coffeescale.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.priveza.coffeescale.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the whole app: logging, toasts, resource strings, device facts.
 */
public class ApplicationUtils {

    public static void logcat(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void toaster(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toaster(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String getResStr(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Keys that start with "_" are shown as display text: a variety (category 3) or a bean name
     * (category 4) from the string array parallel to its key array; other categories (0 a brewing
     * step) from the string resource the key names. Anything else is shown as it is.
     */
    public static String getOriginStr(Context context, int category, String key) {
        // Null and keys without the leading "_" come back unchanged, so text the user typed shows
        // as it is.
        if (key == null || !key.startsWith("_")) {
            return key;
        }
        if (category == 3 || category == 4) {
            String[] keys = context.getResources().getStringArray(category == 3 ? R.array._variety_list : R.array._bean_list);
            String[] names = context.getResources().getStringArray(category == 3 ? R.array.variety_list : R.array.bean_list);
            // The "_" is dropped before searching: for "_X" at index 2 of the key array, names[2]
            // is shown, and an unknown key shows as "X".
            int i = Arrays.asList(keys).indexOf(key.substring(1));
            return i >= 0 ? names[i] : key.substring(1);
        }
        // Other categories look up a string resource named by the whole key, underscore included;
        // getIdentifier gives 0 when there is none, and the key then shows without its underscore.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key.substring(1);
    }

    public static String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large screen sizes both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getTimeStamp() {
        // Date, underscore, then 24-hour time to the second, so stamps sort in time order as text;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string means the version could not be read.
            return "";
        }
    }

    public static boolean isFileExsist(String path) {
        return path != null && new File(path).exists();
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
