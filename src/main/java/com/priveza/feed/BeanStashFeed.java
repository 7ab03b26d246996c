/*
 * Feed entry for a bean stash. It pairs the parsed BeanStash with its Parse row and takes the
 * row's creation time as the date the feed sorts on.
 */
package com.priveza.feed;

import com.priveza.acaiaobjects.BeanStash;
import com.parse.ParseObject;

public class BeanStashFeed extends FeedInterface {
    public BeanStash beanStash;
    public Boolean if_update_like = false;
    public int new_like = 0;
    public Boolean if_user_like = false;
    public Boolean if_init_like = false;
    public ParseObject beanStashParseObject;
    public FeedUserObject feedUserObject;

    /**
     * parseObject must be non-null, because its creation date is read here.
     */
    public BeanStashFeed(BeanStash beanStash, ParseObject parseObject) {
        this.beanStash = beanStash;
        this.beanStashParseObject = parseObject;

        createdDate = this.beanStashParseObject.getCreatedAt();
    }
}
