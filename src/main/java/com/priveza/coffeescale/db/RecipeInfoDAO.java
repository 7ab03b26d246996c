/*
 * Gives access to the recipes table, converting between its rows and RecipeInfo objects. Each
 * instance opens its own writable connection in the constructor and keeps it until close(). Rows
 * are addressed by their created_at text rather than _id: the lookup, delete and both updates
 * match on it. Both read methods select the same seventeen columns and map them by position into
 * the long RecipeInfo constructor.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecipeInfoDAO {

    private SQLLiteHelper dbHelper;
    private SQLiteDatabase db;

    public RecipeInfoDAO(Context context) {
        dbHelper = new SQLLiteHelper(context);

        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Returns the first row whose created_at equals the argument, or null when none does; the loop
     * body returns on its first pass, and created_time is left unset on the result.
     */
    public RecipeInfo get_single_recipe_by_created_date(String created_date) {
        Log.i("query", created_date);
        Cursor cursor = db.rawQuery("SELECT _id, type, bean_name, bean_water_ratio, bean_weight, brew_file_name, grind, notes, rating, temp, total_time, unit, water_weight, picpath, temp_unit ,created_at ,actual_water_weight FROM recipes "
                + " where created_at=?", new String[]{created_date});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Positions follow the SELECT list: 1 type, 2 bean_name, 5 brew_file_name, 3 ratio, 4
            // bean weight, 12 water weight, 6 grind, 11 unit, 10 total time, 9 temp, 14 temp unit,
            // 8 rating, 7 notes, 13 picpath, 16 actual water weight; _id at 0 is not read.
            RecipeInfo recipeInfo = new RecipeInfo(cursor.getString(1),
                    cursor.getString(2), cursor.getString(5),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getString(12), cursor.getString(6),
                    cursor.getInt(11), cursor.getInt(10),
                    cursor.getFloat(9), cursor.getString(14),
                    cursor.getInt(8), cursor.getString(7),
                    cursor.getString(13),cursor.getString(16));

            // Closed before returning so the cursor is released on the found path as well as after
            // the loop.
            cursor.close();
            return recipeInfo;
        }

        cursor.close();
        return null;
    }

    public void remove_single_recipe(String created_at) {
        db.delete("recipes", "created_at=?", new String[]{created_at});
    }

    /**
     * Changes only the picpath column of rows with the given created_at.
     */
    public void updatePicPath(String picPath, String createdAt) {
        ContentValues values = new ContentValues();
        values.put(RecipeInfo.COLUMN_BREW_FILE_PIC_PATH, picPath);

        db.update("recipes", values, "created_at=?", new String[]{createdAt});
    }

    /**
     * Writes a subset of the fields: type, brew file name, total time, unit, temperature unit and
     * actual water weight keep their stored values.
     */
    public void update(RecipeInfo rec, String created_at) {
        ContentValues values = new ContentValues();
        values.put(RecipeInfo.COLUMN_BEAN_NAME, rec.coffeeBeamName);
        values.put(RecipeInfo.COLUMN_BEAN_WATER_RATIO, rec.bean_water_ratio);
        values.put(RecipeInfo.COLUMN_BEAN_WEIGHT, rec.bean_weight);
        values.put(RecipeInfo.COLUMN_GRIND, rec.grind);

        values.put(RecipeInfo.COLUMN_NOTES, rec.notes);

        values.put(RecipeInfo.COLUMN_RATING, rec.rating);
        values.put(RecipeInfo.COLUMN_TEMP, rec.temperature);

        values.put(RecipeInfo.COLUMN_WATER_WEIGHT, rec.water_weight);
        values.put(RecipeInfo.COLUMN_BREW_FILE_PIC_PATH, rec.pic_path);

        db.update("recipes", values, "created_at=?", new String[]{created_at});
    }

    /**
     * Writes fifteen columns from rec; created_at is not among them.
     */
    public void insert_new_recipe(RecipeInfo rec) {
        ContentValues values = new ContentValues();
        values.put(RecipeInfo.COLUMN_RECIPE_TYPE, rec.type);
        values.put(RecipeInfo.COLUMN_BEAN_NAME, rec.coffeeBeamName);
        values.put(RecipeInfo.COLUMN_BEAN_WATER_RATIO, rec.bean_water_ratio);
        values.put(RecipeInfo.COLUMN_BEAN_WEIGHT, rec.bean_weight);
        values.put(RecipeInfo.COLUMN_DATA_FILENAME, rec.brewprint_data);
        values.put(RecipeInfo.COLUMN_GRIND, rec.grind);

        values.put(RecipeInfo.COLUMN_NOTES, rec.notes);

        values.put(RecipeInfo.COLUMN_RATING, rec.rating);
        values.put(RecipeInfo.COLUMN_TEMP, rec.temperature);
        values.put(RecipeInfo.COLUMN_TOTAL_TIME, rec.total_time);
        values.put(RecipeInfo.COLUMN_UNIT, rec.unit);
        values.put(RecipeInfo.COLUMN_WATER_WEIGHT, rec.water_weight);
        values.put(RecipeInfo.COLUMN_BREW_FILE_PIC_PATH, rec.pic_path);
        values.put(RecipeInfo.COLUMN_TEMP_U, rec.temperature_unit);
        values.put(RecipeInfo.COLUMN_ACTUAL_WATER_WEIGHT, rec.actual_water_weight);

        db.insert("recipes", null, values);
    }

    /**
     * Returns every row, newest created_at first, with created_time copied from column 15; within
     * this class it is the only read path that sets that field.
     */
    public List<RecipeInfo> get_all_recipes() {
        List<RecipeInfo> lists = new ArrayList<RecipeInfo>();
        Cursor cursor = null;

        cursor = db.rawQuery("SELECT _id, type, bean_name, bean_water_ratio, bean_weight, brew_file_name, grind, notes, rating, temp, total_time, unit, water_weight, picpath, temp_unit ,created_at ,actual_water_weight FROM recipes ORDER BY created_at DESC", new String[]{});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // 定位每筆資料，依序讀出並設定每個欄位的值
            RecipeInfo re = new RecipeInfo(cursor.getString(1),
                    cursor.getString(2), cursor.getString(5),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getString(12), cursor.getString(6),
                    cursor.getInt(11), cursor.getInt(10),
                    cursor.getFloat(9), cursor.getString(14),
                    cursor.getInt(8), cursor.getString(7),
                    cursor.getString(13),cursor.getString(16));

            re.created_time = cursor.getString(15);
            // 把資料加到 List 物件中
            cursor.moveToNext();
            lists.add(re);
        }

        // 結束 cursor
        cursor.close();

        return lists;
    }

    public void test() {
    }


}
