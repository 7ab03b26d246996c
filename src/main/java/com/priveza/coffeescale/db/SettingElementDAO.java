/*
 * Stores string settings as name/value rows in the settings table, where the name is the primary
 * key. replaceSettingElement overwrites, createElement inserts only when the name is new, and
 * getElement returns null for a missing name. Construction opens a writable database that stays
 * open until close.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SettingElementDAO {

    private SQLiteDatabase db;

    private SQLLiteHelper dbHelper;

    public SettingElementDAO(Context context) {
        dbHelper = new SQLLiteHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * REPLACE removes any row with the same setting_name and then inserts, so two calls with the
     * same field keep only the second value.
     */
    public void replaceSettingElement(String field , String value ){
        Log.i("SETTINGDAO", "SETTINGDAO_replace: " + "field : " +  field +" " + value);

        ContentValues values = new ContentValues();
        values.put(SettingElement.field_setting_name , field);
        values.put(SettingElement.field_setting_value , value);
        db.replace(SQLLiteHelper.setting_table, null, values);
    }

    public void close(){
        db.close();
    }

    /**
     * Deletes every settings row but keeps the table itself.
     */
    public void truncateTable(){
        db.execSQL("DELETE FROM " + SQLLiteHelper.setting_table);
    }

    /**
     * An insert for a name already present breaks the primary key. It returns -1 and leaves the
     * stored value unchanged; replaceSettingElement is the way to overwrite.
     */
    public void createElement(String field , String value ){
        Log.i("SETTINGDAO", "Insert: " + "field : " +  field +" " + value);

        ContentValues values = new ContentValues();
        values.put(SettingElement.field_setting_name , field);
        values.put(SettingElement.field_setting_value , value);
        db.insert(SQLLiteHelper.setting_table, null, values);
    }

    /**
     * Changes only the row named "temprature". If that row was never created, no row is updated.
     */
    public void updateTempratureElement(String type ){
        Log.i("UPDATE", "type : " +  type);

        ContentValues values = new ContentValues();
        values.put(SettingElement.field_setting_value, type);
        String[] args = {"temprature"};
        db.update(SQLLiteHelper.setting_table, values, "setting_name=?", args);
    }

    /**
     * Loops over all matches and keeps the last value. Because the name is the primary key, there
     * is at most one match. Returns null when the name is absent.
     */
    public String getElement(String field){
        String[] columns = {SettingElement.field_setting_name , SettingElement.field_setting_value};
        Cursor cursor = db.query(SQLLiteHelper.setting_table,columns, "setting_name=?", new String[] { field }, null, null, null);
        String result = null;
        while (cursor.moveToNext()) {
            Log.i("SETTINGDAO","SETTINGDAO_value " + cursor.getString(1));
            result = cursor.getString(1);
        }
        Log.i("SETTINGDAO","SETTINGDAO_result :"+result);
        cursor.close();
        return result;
    }

    /**
     * No ORDER BY is given, so rows come in SQLite's default order. An empty table yields an empty
     * list.
     */
    public List<SettingElement> getAllSettingElements(){
        List<SettingElement> rs = new ArrayList<SettingElement>();
        String[] column = {SettingElement.field_setting_name, SettingElement.field_setting_value};

        Cursor cursor = db.query(SQLLiteHelper.setting_table, column, null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            SettingElement temp = new SettingElement();
            temp.setting_name = cursor.getString(0);
            temp.value = cursor.getString(1);
            rs.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        return rs;
    }


}
