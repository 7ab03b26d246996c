/*
 * Static accessors for app-wide settings kept in two SharedPreferences stores, and for the
 * signed-in account. The database lock flag and temperature unit live in the default preferences,
 * reached through the application context. The weight unit lives in a private named table, where
 * setCurrentUnit writes both its int code and its string label so getUnitInt and getUnit agree.
 * Account details are read from a new AccountPreference on each call. Writes use commit, so they
 * finish before the method returns.
 */
package com.priveza.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class GlobalSettings {

    public static final String tag ="GlobalSettings";

    public static final String unit_g="g";
    public static final String unit_oz="oz";
    /**
     * grams per ounce
     */
    public static final double oz_to_gram = 28.3495;
    /**
     * Int codes for the weight unit, stored under unit_key_int; 0 is also the read default, so an
     * unset unit reads as grams.
     */
    public static final int unit_gram_int =0;
    public static final int unit_oz_int =1;


    public static final String unit_key="unit";
    public static final String unit_key_int="unit_int";
    /**
     * Name of the private preferences file holding the weight unit, separate from the default
     * preferences used for the lock and temperature.
     */
    private static final String shared_peference_table_settings= "shared_peference_table_settings";

    /**
     * Preference key for the temperature unit; its value is Celsius or Fahrenheit.
     */
    public static final String TEMPERATURE = "temprature";

    /**
     * degree celsius
     */
    public static final String Celsius = "C";
    /**
     * degree fahrenheit
     */
    public static final String Fahrenheit = "F";


    public static final String lock_db = "dblock";
    /**
     * Returns false until lock_db has been called, and again after release_lock_db.
     */
    public static Boolean if_lock_db(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getBoolean(GlobalSettings.lock_db, false);
    }
    public static void lock_db(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so a following if_lock_db call sees the new value.
        editor.putBoolean(lock_db, true);
        editor.commit();
    }
    public static void release_lock_db(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(lock_db, false);
        editor.commit();
    }

    public static void setCurrentTempUnit(Context context, String tempUnit){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GlobalSettings.TEMPERATURE ,  tempUnit);
        editor.commit();
    }

    public static String getCurrentTempUnit(Context context){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Defaults to Celsius when no unit has been stored.
        String tempUnit = settings.getString(GlobalSettings.TEMPERATURE, GlobalSettings.Celsius);
        return tempUnit;
    }

    public static void setCurrentUnit(Context context, int unit_int){
        // set the unit
        if (context !=null) {
            SharedPreferences settings = context.getSharedPreferences(
                    shared_peference_table_settings, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            ApplicationUtils.logcat(tag, "set current unit " + String.valueOf(unit_int));
            // Only 0 means grams; any other code, for example 2, is saved as ounces with code 1
            // and label "oz".
            if (unit_int == unit_gram_int) {
                editor.putInt(unit_key_int, unit_gram_int);
                editor.putString(unit_key, unit_g);
                editor.commit();
            } else {
                editor.putInt(unit_key_int, unit_oz_int);
                editor.putString(unit_key, unit_oz);
                editor.commit();
            }
        }
    }

    public static int getUnitInt(Context context){
        // Reads the stored code twice, once for the log and once for the result; the default 0
        // matches unit_gram_int.
        ApplicationUtils.logcat(tag, "getint : "
                +String.valueOf(context.getSharedPreferences(shared_peference_table_settings, Context.MODE_PRIVATE).getInt(unit_key_int,0)));
        return context.getSharedPreferences(shared_peference_table_settings, Context.MODE_PRIVATE)
                .getInt(unit_key_int,0);
    }

    public static String getUnit(Context context){
        return context.getSharedPreferences(shared_peference_table_settings, Context.MODE_PRIVATE)
                .getString(unit_key, unit_g);
    }

    public static Boolean check_if_logged_in(Context context){

        Pair<String, String> user_info= getAccount(context);
        // An empty user id is taken as logged out.
        if (user_info.first.equals("")) {
            Log.i("Global Settings", "not logged in");
            return false;
        }
        return true;
    }

    /**
     * pair-wise return the value
     * @param context
     * @return  first: user_id
     *          second: token
     *
     */
    public static Pair<String, String> getAccount(Context context){

        AccountPreference account = new AccountPreference(context);
        return new Pair<String, String>(account.get("user_id"), account.get("token"));
    }


    public static String getAccountName(Context context){

        AccountPreference account = new AccountPreference(context);
        return account.get("name");
    }

    public static String getAccountIcon(Context context){
        AccountPreference account = new AccountPreference(context);
        return account.getIcon();
    }

    /**
     * Same lookup as the first value of getAccount, without reading the token.
     */
    public static String getAccoundId(Context context){

        AccountPreference account = new AccountPreference(context);
        return account.get("user_id");
    }
}
