package com.priveza.util;

/**
 * Checks on the build flavor
 */
public class FlavorUtil {

    public static boolean isCN(){
        // the first string is the flavor name of this build
        if ("coffee_cn".contains("coffee_cn"))
            return true;
        return false;
    }
}
