/*
 * Tracks, as rows in a local table, the target user ids the account follows. Adding looks the id
 * up first and inserts only when it is absent, so repeated adds leave one row. Deleting checks
 * presence, then reruns the same query and removes every matching row.
 */
package com.priveza.acaiacoffee.cache;

import android.util.Log;

import com.priveza.acaiacoffee.entities.UserFollowCache;

import java.util.List;

public class UserFollowCacheHelper {

	
	final static public String tag="UserFollowCacheHelper";
	
	public static UserFollowCache getUserFollowCacheCacheById(String targetuserid)
	{
		String tableName = UserFollowCache.getTableName(UserFollowCache.class);
		List<UserFollowCache> feed = UserFollowCache.findWithQuery(UserFollowCache.class, "select * from "+ tableName + " where targetuserid=?", targetuserid);
		if(feed.size()>=1)
		{
			return feed.get(0);
		}
		else
		{
			return null;
		}
		
	}
	
	public static void addUserFollowCache(String targetuserid)
	{
		Log.i(tag, "add follow cache "+ targetuserid);
		if(getUserFollowCacheCacheById(targetuserid)==null)
		{
			UserFollowCache cache = new UserFollowCache();
			cache.targetuserid = targetuserid;
			cache.save();
		}
	}
	
	public static void deleteUserFollowCache(String targetuserid)
	{
		Log.i(tag, "delete follow cache "+ targetuserid);
		if(getUserFollowCacheCacheById(targetuserid)!=null)
		{
			String tableName = UserFollowCache.getTableName(UserFollowCache.class);
			List<UserFollowCache> feedlist = UserFollowCache.findWithQuery(UserFollowCache.class, "select * from "+ tableName + " where targetuserid=?", targetuserid);
			// Every matching row is deleted, so a later lookup of the same id returns null.
			for(int i=0;i!=feedlist.size();i++)
			{
				feedlist.get(i).delete();
			}
		}
	}
	
	
	
}
