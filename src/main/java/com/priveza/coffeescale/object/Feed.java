/*
 * Holds Parse key names for the Activity class: its type field with like, follow and comment
 * values, and the fromUser, toUser and content fields.
 */
package com.priveza.coffeescale.object;

public class Feed extends privezaDataObject{
    public static final String kPAPActivityClassKey = "Activity";

    public static final String kPAPActivityTypeKey = "type";
    public static final String kPAPActivityTypeLike = "like";
    public static final String kPAPActivityTypeFollow = "follow";
    public static final String kPAPActivityTypeComment = "comment";

    public static final String kPAPPhotoActivityFromUserKey = "fromUser";
    public static final String kPAPPhotoActivityToUserKey = "toUser";
    public static final String kPAPPhotoActivityContentKey = "content";
}
