package com.priveza.acaiauseractivity;

public class UserActivity {
	
	// this class represent Activity table setting.
	// it doesn't have any instances, can use this class to get table info.
	public static final String table_name = "Activity";

	/**
	 * Column names are shared by every query and save on the Activity table, so renaming one here
	 * changes what all of them read and write.
	 */
	public static final String fromUser = "fromUser";
	public static final String toUser = "toUser";

	/**
	 * A row counts as a follow only when its type column equals field_val_follow; the follow
	 * lookups filter on exactly that value.
	 */
	public static class type {		
		public static String field_name = "type";
		// different type values
		public static String field_val_follow = "follow";
		public static String field_val_like = "like";
		public static String field_val_comment = "comment";	
	}
	
	public static class foreign_keys {
        public static String fk_brewprint = "brewprint";
        public static String fk_coffeeshot = "coffeeshot";
		public static String fk_beanstash = "beanStash";
	}
	
	public static class comment {	
		public static String comment_content = "content";
	}
}
