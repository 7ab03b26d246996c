package com.priveza.newrecipe;

import com.priveza.feed.BrewprintFeed;

/**
 * Posted sticky before a shared brewprint's screen opens; the screen takes the feed entry from it.
 */
public class BrewprintStickyEvent {
    public BrewprintFeed brewprintFeed;

    public BrewprintStickyEvent(BrewprintFeed brewprintFeed) {
        this.brewprintFeed = brewprintFeed;
    }
}
