/*
 * Sugar record caching like and comment counts and a like flag per idkey.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class FeedCache extends SugarRecord<FeedCache> {
    public String idkey;
    public int likecount;
    public int commentcount;
    public Boolean if_like;
}
