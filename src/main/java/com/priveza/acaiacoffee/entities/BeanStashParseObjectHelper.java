/*
 * Holds the Parse key names for beanStash objects, which match the strings the converter and
 * savePhotosToParse write, plus three values for a bean's status. validateBeanStash writes the
 * entity's string fields and greenPrice to the log under this class's tag, one bare value per line
 * with no field names.
 */
package com.priveza.acaiacoffee.entities;

import android.util.Log;

public class BeanStashParseObjectHelper {
    public static final String tag = "BeanStashParseObjectHelper";
    static public final String beanName = "beanName";
    static public final String country = "country";
    static public final String farmName = "farmName";
    static public final String flavor = "flavor";
    static public final String flavorColor = "flavorColor";
    static public final String greenNote = "greenNote";
    static public final String note = "note";
    static public final String photo = "photo";
    static public final String roastery = "roastery";
    static public final String roasting = "roasting";
    static public final String smallPhoto = "smallPhoto";
    /**
     * The Java name is userid, but the remote key is userId, the same key the sync queries filter
     * on.
     */
    static public final String userid = "userId";
    static public final String uuid = "uuid";
    static public final String variety = "variety";
    static public final String greenPrice = "greenPrice";


    static public final String region= "region";
    static public final String status = "status";
    static public final String rate = "rate";
    static public final String greenWeight = "greenWeight";
    static public final String roastOrigin = "roastOrigin";
    static public final String time = "time";
    static public final String weight = "weight";
    static public final String price ="price";
    static public final String roastDate ="roastDate";
    static public final String roastName="roastName";
    static public final String shareTime = "shareTime";
    static public final String os_type ="os_type";
    static public final String useWeight  ="useWeight";
    static public final String likeCount = "likeCount";
    static public final String commentCount = "commentCount";


    public static void validateBeanStash(BeanStashEntity b){
        log(b.beanname);
        log(b.country);
        log(b.farmName);
        log(b.flavor);
        log(b.flavorColor);
        log(b.greenNote);
        log(b.note);
        log(b.operation);
        log(b.photo);
        log(b.region);
        log(b.roastery);
        log(b.roasting);
        log(b.roastName);
        log(b.roastOrigin);
        log(b.smallPhoto);
        log(b.status);
        log(b.userid);
        log(b.uuid);
        log(b.variety);
        log(b.greenPrice);
    }


    private static void log(Object message){
        // String.valueOf turns a null field into the text null instead of throwing.
        Log.i(tag,String.valueOf(message));
    }

    /**
     * Values for BeanStashEntity.status; getEmptyReady4SaveBeanStash starts new entries as
     * RoastBean.
     */
    public static class status
    {
        public static String state_green = "GreenBean";
        public static String state_green_roasted = "GreenRoastBean";
        public static String state_roasted = "RoastBean";
    }

}
