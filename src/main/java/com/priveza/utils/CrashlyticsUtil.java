/*
 * Copies the signed-in account from AccountPreference into Firebase Crashlytics so crash reports
 * carry it, and blanks those values again. setCrashlytics reads the stored user id, name and login
 * type and sets the matching keys. clearCrashlytics overwrites with an empty string every key that
 * setCrashlytics can set, so calling it after logout leaves no account data on later reports.
 */
package com.priveza.utils;

import android.content.Context;

import com.priveza.coffeescale.object.AccountPreference;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtil {
    public static void setCrashlytics(Context context){
        AccountPreference accountSetting = new AccountPreference(context);
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setUserId(accountSetting.getUserId());
        firebaseCrashlytics.setCustomKey("Name", accountSetting.getName());
        // Only one of the three id keys is set, chosen by login type; a type other than these
        // three leaves all of them unchanged.
        switch (accountSetting.getLoginType()){
            case "email":
                firebaseCrashlytics.setCustomKey("Email", accountSetting.getId());
                break;
            case "facebook":
                firebaseCrashlytics.setCustomKey("Facebook Id", accountSetting.getId());
                break;
            case "twitter":
                firebaseCrashlytics.setCustomKey("Twitter Id", accountSetting.getId());
                break;
        }
    }

    public static void clearCrashlytics(){
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setUserId("");
        firebaseCrashlytics.setCustomKey("Name", "");
        firebaseCrashlytics.setCustomKey("Email", "");
        firebaseCrashlytics.setCustomKey("Facebook Id", "");
        firebaseCrashlytics.setCustomKey("Twitter Id", "");
    }


}
