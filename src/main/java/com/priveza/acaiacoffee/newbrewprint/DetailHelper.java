/*
 * Builds and recognises remote weight-CSV names: "a" becomes "a_REMOTE", and if_remote_weightcsv
 * matches "REMOTE" anywhere in a name.
 */
package com.priveza.acaiacoffee.newbrewprint;

public class DetailHelper {
    public static String getPathForRemoteFileWeightCSV(String fileName) {
        return fileName + "_" + DetailHelper.remote;
    }

    public static String remote = "REMOTE";
    public static double vScale = 0.8f;


    public static Boolean if_remote_weightcsv(String fileName){
        if (fileName.contains(remote)){
            return true;
        }
        return false;
    }
}
