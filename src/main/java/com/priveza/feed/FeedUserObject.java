/*
 * Holds three display strings for a feed user (name, icon and origin), all set by the constructor.
 */
package com.priveza.feed;

public class FeedUserObject {
    public String userName = "";
    public String userIcon = "";
    public String userOrigin = "";

    public FeedUserObject(String userName, String userIcon, String userOrigin){
        this.userName = userName;
        this.userIcon = userIcon;
        this.userOrigin = userOrigin;
    }
}
