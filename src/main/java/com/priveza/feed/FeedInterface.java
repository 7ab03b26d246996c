/*
 * Base type for feed entries, holding the type constants, the counts and the createdDate that the
 * feed sorts on. BrewprintFeed and BeanStashFeed set createdDate in their constructors.
 */
package com.priveza.feed;

import java.util.Date;

public class FeedInterface {
    public final static int type_brewprint = 0;
    public final static int type_beanstash = 1;
    public final static int type_loadmore = 2;
    public final static int type_coffeeshot = 3;

    public int feed_type = 123;

    public int comment_count = -1, like_count = -1;

    public Date createdDate;

    public FeedInterface() {

    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

}
