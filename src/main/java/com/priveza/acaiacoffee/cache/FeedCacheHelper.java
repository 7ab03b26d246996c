/*
 * Stores per-feed-item like and comment counts in a local table keyed by idkey. Lookups return the
 * first matching row or null, adding inserts a fresh row with if_like false and no duplicate
 * check, and clearing removes every row.
 */
package com.priveza.acaiacoffee.cache;

import com.priveza.acaiacoffee.entities.FeedCache;

import java.util.List;

public class FeedCacheHelper {

	public static FeedCache getFeedCacheById(String id)
	{
		String tableName = FeedCache.getTableName(FeedCache.class);
		List<FeedCache> feed = FeedCache.findWithQuery(FeedCache.class, "select * from "+ tableName + " where idkey=?", id);
		if(feed.size()>=1)
		{
			return feed.get(0);
		}
		else
		{
			return null;
		}
		
	}

	
	public static void clearAllFeedCaches()
	{
		FeedCache.deleteAll(FeedCache.class);
	}

	public static FeedCache addFeedCache(String id, int likeCount, int commentCount) {
		FeedCache cache = new FeedCache();
		cache.idkey = id ;
		cache.likecount =  likeCount;
		cache.commentcount = commentCount;
		cache.if_like = false;
		cache.save();	
		return cache;
	} 

	
	
}
