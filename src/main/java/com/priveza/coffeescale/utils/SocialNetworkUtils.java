/*
 * Answers whether the Facebook app is installed, by asking the package manager for its package,
 * and whether AccountPreference holds a signed-in account.
 */
package com.priveza.coffeescale.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.priveza.coffeescale.object.AccountPreference;

public class SocialNetworkUtils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isFacebookInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True while an account is kept: it has a user id and a token. */
    public static boolean isLogIn(Context context) {
        AccountPreference account = new AccountPreference(context);
        // An empty user id or an empty token counts as logged out.
        return !account.getUserId().equals("") && !account.getToken().equals("");
    }
}
