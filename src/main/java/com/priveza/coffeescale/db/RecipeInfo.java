/*
 * Carries one row of the recipes table between RecipeInfoDAO and RecipeMigrator. The COLUMN_
 * constants name the columns the DAO writes through ContentValues, and the public fields hold a
 * row's values, most of them as unparsed text. RecipeMigrator later parses bean_weight and grind
 * as floats and splits bean_water_ratio on a colon, so their text shapes matter downstream.
 */
package com.priveza.coffeescale.db;

public class RecipeInfo {

    /**
     * These are used as ContentValues keys by RecipeInfoDAO; field names differ from them, e.g.
     * coffeeBeamName goes to bean_name and brewprint_data to brew_file_name.
     */
    public static final String COLUMN_RECIPE_TYPE = "type";
    public static final String COLUMN_BEAN_NAME = "bean_name";
    public static final String COLUMN_BEAN_WATER_RATIO = "bean_water_ratio";
    public static final String COLUMN_BEAN_WEIGHT = "bean_weight";
    public static final String COLUMN_DATA_FILENAME = "brew_file_name";
    public static final String COLUMN_GRIND = "grind";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_TEMP = "temp";
    public static final String COLUMN_TEMP_U = "temp_unit";
    public static final String COLUMN_TOTAL_TIME = "total_time";
    public static final String COLUMN_UNIT = "unit";
    public static final String COLUMN_WATER_WEIGHT = "water_weight";
    public static final String COLUMN_BREW_FILE_PIC_PATH = "picpath";
    public static final String COLUMN_ACTUAL_WATER_WEIGHT = "actual_water_weight";
    public static final String COLUMN_SHARED_TIME = "shareTime" ;
	 
    public String type;
    public String coffeeBeamName;
    /**
     * Name of the app-private brew-print file, stored in the brew_file_name column and opened by
     * RecipeMigrator.
     */
    public String brewprint_data;
    /**
     * Text of the form a:b; RecipeMigrator turns "1:15" into a ratio of 15 / 1 = 15.
     */
    public String bean_water_ratio;
    public String bean_weight;
    public String water_weight;
     public String grind;

    public String notes;
    public String pic_path;
    public String actual_water_weight;

    public String share_time;

    public float temperature;
    public String temperature_unit;
    public int total_time;
    public int unit;
    public int rating;
    /**
     * Set only by RecipeInfoDAO.get_all_recipes after construction; no constructor fills it.
     */
    public String created_time;


    /**
     * Takes unit before total_time, the reverse of the field order above; the DAO passes column 11
     * (unit) then 10 (total_time) to match. share_time and created_time stay null.
     */
    public RecipeInfo(String type, String coffeeBeamName, String brewprint_data, String bean_water_ratio, String bean_weight, String water_weight, String grind, int unit, int total_time, float temperature, String temperature_unit, int rating, String notes, String pic_path, String actual_water_weight) {
        this.type = type;
        this.coffeeBeamName = coffeeBeamName;
        this.brewprint_data = brewprint_data;
        this.bean_water_ratio = bean_water_ratio;
        this.bean_weight = bean_weight;
        this.water_weight = water_weight;
        this.grind = grind;
        this.total_time = total_time;
        this.unit = unit;
        this.temperature = temperature;
        this.temperature_unit = temperature_unit;
        this.rating = rating;
        this.notes = notes;
        this.pic_path = pic_path;

        this.actual_water_weight = actual_water_weight;
    }

    /**
     * Same as the previous constructor but also sets share_time; shareTime comes just before
     * actual_water_weight, so these two adjacent String arguments are easy to swap.
     */
    public RecipeInfo(String type, String coffeeBeamName, String brewprint_data, String bean_water_ratio, String bean_weight, String water_weight, String grind, int unit, int total_time, float temperature, String temperature_unit, int rating, String notes, String pic_path, String shareTime,String actual_water_weight) {
        this.type = type;
        this.coffeeBeamName = coffeeBeamName;
        this.brewprint_data = brewprint_data;
        this.bean_water_ratio = bean_water_ratio;
        this.bean_weight = bean_weight;
        this.water_weight = water_weight;
        this.grind = grind;
        this.total_time = total_time;
        this.unit = unit;
        this.temperature = temperature;
        this.temperature_unit = temperature_unit;
        this.rating = rating;
        this.notes = notes;
        this.pic_path = pic_path;

        this.actual_water_weight = actual_water_weight;
        this.share_time = shareTime;
        
    }

    /**
     * Leaves every field at its default, for callers that fill fields one by one.
     */
    public RecipeInfo() {

    }


}
