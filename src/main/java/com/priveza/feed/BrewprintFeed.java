/*
 * Feed entry for a brewprint, dated by the creation time of the brewprint's Parse row. It also has
 * a helper that packs a row's object id under the key "id" in a Bundle.
 */
package com.priveza.feed;

import android.os.Bundle;

import com.priveza.brewprint.BrewprintObject;
import com.parse.ParseObject;

public class BrewprintFeed extends FeedInterface {
    public Boolean if_user_like = false;
    public Boolean if_init_like = false;
    public BrewprintObject brewprintObject;
    public FeedUserObject feedUserObject;

    public BrewprintFeed(BrewprintObject brewprintObject) {
        this.brewprintObject = brewprintObject;
        createdDate = this.brewprintObject.brewprintParseObject.getCreatedAt();
    }

    public static Bundle getBundle(ParseObject object) {
        Bundle b = new Bundle();
        b.putString("id", object.getObjectId());
        return b;
    }
}
