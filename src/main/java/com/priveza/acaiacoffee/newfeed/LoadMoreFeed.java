package com.priveza.acaiacoffee.newfeed;

import com.priveza.feed.FeedInterface;

/*
 * Protocol for Load More Items
 */
public class LoadMoreFeed extends FeedInterface {

}
