package com.priveza.coffeescale.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The followed users' ids as AccountPreference keeps them (its following_list): one string, the
 * ids joined by commas.
 */
public class ParseHandler {

    /** The ids held in a stored following string; an empty or missing string gives an empty list. */
    public static ArrayList<String> getFollowingList(String following) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(following)) {
            list.addAll(Arrays.asList(following.split(",")));
        }
        return list;
    }

    /** The string to store for a list of followed ids. */
    public static String setFollowingString(ArrayList<String> following) {
        return TextUtils.join(",", following);
    }
}
