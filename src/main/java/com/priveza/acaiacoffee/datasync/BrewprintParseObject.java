/*
 * Names the Parse class "brewprint" and the keys of its columns as string constants, so code that
 * reads or writes those objects uses one spelling. Several Java names differ from the stored key:
 * bean_stash_uuid is "beanStashUuid" and like_count is "likeCount".
 */
package com.priveza.acaiacoffee.datasync;

public class BrewprintParseObject {

	// column
	final static public String table_name="brewprint";

	final static public String userId = "userId";
	final static public String bean_stash_uuid = "beanStashUuid";
	final static public String like_count = "likeCount";
	final static public String createdAt="createdAt";

	final static public String plan = "plan";
	final static public String skip = "skip";
	final static public String ratio = "ratio";
	final static public String waterWeight = "waterWeight";
	final static public String bean_weight = "beanWeight";
	final static public String temp = "temp";
	final static public String grind = "grind";
	final static public String location = "location";
	final static public String totalTime = "totalTime";
	final static public String note = "note";
	final static public String startTime = "startTime";
	final static public String bean_name = "beanName";

	final static public String photo = "photo";
	final static public String smallPhoto = "smallPhoto";
	final static public String graphPhoto = "graphPhoto";

	final static public String fileWeightCSV = "fileWeightCSV";

	final static public String targetWeight = "targetWeight";
	final static public String method = "method";

	/**
	 * The rating constant maps to the starCount column, not to a column named rating, so code
	 * should use this constant instead of the literal word.
	 */
	final static public String rating = "starCount";
	final static public String comment_count = "commentCount";

	final static public String uuid = "uuid";
	final static public String shareTime = "shareTime";

	final static public String ghostGrade = "ghostGrade";

    public final static String os_type = "os_type";

	final static public String toBrewUserId = "toBrewUserId";


}
