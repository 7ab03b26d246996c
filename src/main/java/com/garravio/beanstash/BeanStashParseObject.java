/*
 * Holds the column names of the Parse "beanStash" class, so every piece of code that writes or
 * reads these objects uses one spelling for each key. BeanStashFactory writes only part of them,
 * using its own keys "local_photo" and "cache" alongside these.
 */
package com.garravio.beanstash;

public class BeanStashParseObject {
	/**
	 * Matches the class name BeanStashFactory passes when it creates a new ParseObject.
	 */
	public static final String table_name="beanStash";
	public static final String beanName = "beanName";
	public static final String country = "country";
	public static final String farmName = "farmName";
	public static final String flavor = "flavor";
	public static final String flavorColor = "flavorColor";
	public static final String greenNote = "greenNote";
	public static final String greenPrice = "greenPrice";
	public static final String greenWeight = "greenWeight";
	public static final String note = "note";
	public static final String price = "price";
	public static final String rate = "rate";
	public static final String region = "region";
	public static final String roastDate = "roastDate";
	public static final String roastery = "roastery";
	public static final String roasting = "roasting";
	public static final String roastOrigin = "roastOrigin";
	public static final String roastName = "roastName";
	public static final String status = "status";
	public static final String variety = "variety";
	public static final String weight = "weight";
	public static final String photo = "photo";
	public static final String smallPhoto = "smallPhoto";
	/**
	 * The constant's name differs from its value: the column itself is "userId".
	 */
	public static final String userid = "userId";
	public static final String shareTime = "shareTime";
	public static final String uuid = "uuid";
	public static final String useWeight = "useWeight";
	public static final String time = "time";
	public static final String likeCount = "likeCount";
	public static final String commentCount = "commentCount";
	public static final  String os_type = "os_type";
}
