package com.priveza.newrecipe;

import com.priveza.feed.BeanStashFeed;

/**
 * Posted sticky before a shared bean stash's screen opens; ViewBeanStashFragment takes the feed
 * entry from it.
 */
public class BeanStashStickyEvent {
    public BeanStashFeed beanStashFeed;

    public BeanStashStickyEvent(BeanStashFeed beanStashFeed) {
        this.beanStashFeed = beanStashFeed;
    }
}
