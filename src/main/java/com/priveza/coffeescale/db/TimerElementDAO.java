/*
 * Reads and writes the timer steps of a single brewing tool. The constructor opens a writable
 * database and maps the target tool constant to one of the timer_table_* names. Every later call
 * runs against that table, and steps are addressed by their pos value rather than by _id.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.ArrayList;
import java.util.List;

public class TimerElementDAO {
	
	private SQLiteDatabase db;
	private SQLLiteHelper dbHelper;
    /**
     * Stays "" when the target matches none of the tool constants in setTableByTarget.
     */
    private String table = "";

    public TimerElementDAO(Context context , String target) {
        dbHelper = new SQLLiteHelper(context);
        db = dbHelper.getWritableDatabase();
        setTableByTarget(target);
    }

    /**
     * Uses target.equals, so a null target throws NullPointerException. The first constant that
     * matches decides the table.
     */
    private void setTableByTarget(String target){
    	if(target.equals(BrewingToolConstants.V60)){
    		table = SQLLiteHelper.timer_table_V60;
    	}else if(target.equals(BrewingToolConstants.KALITA_WAVE)){
    		table = SQLLiteHelper.timer_table_Kalita_Wave;
    	}else if(target.equals(BrewingToolConstants.CLEVER)){
    		table = SQLLiteHelper.timer_table_Clever;
    	}else if(target.equals(BrewingToolConstants.BEE_HOUSE)){
    		table = SQLLiteHelper.timer_table_Bee_House;
    	}else if(target.equals(BrewingToolConstants.BONMAC)){
    		table = SQLLiteHelper.timer_table_Bonmac;
    	}else if(target.equals(BrewingToolConstants.CHEMEX)){
    		table = SQLLiteHelper.timer_table_Chemex;
    	}else if(target.equals(BrewingToolConstants.WALKURE)){
    		table = SQLLiteHelper.timer_table_Walkure;
    	}else if(target.equals(BrewingToolConstants.FRENCHPRESS)){
    		table = SQLLiteHelper.timer_table_French_Press;
    	}else if(target.equals(BrewingToolConstants.AEROPRESS)){
    		table = SQLLiteHelper.timer_table_Aeropress;
    	}else if(target.equals(BrewingToolConstants.EVA_SOLO)){
    		table = SQLLiteHelper.timer_table_Eva_Solo;
    	}else if(target.equals(BrewingToolConstants.SIPHON)){
    		table = SQLLiteHelper.timer_table_Siphon;
    	}else if(target.equals(BrewingToolConstants.WOODNECT)){
    		table = SQLLiteHelper.timer_table_Woodnect;
    	}else if(target.equals(BrewingToolConstants.MOKA_POT)){
    		table = SQLLiteHelper.timer_table_Moka_pot;
    	}else if(target.equals(BrewingToolConstants.CUSTOM_1)){
    		table = SQLLiteHelper.timer_table_Custom_1;
    	}else if(target.equals(BrewingToolConstants.CUSTOM_2)){
    		// CUSTOM_2 uses this branch, and CUSTOM_3 uses the next one, which
    		// selects timer_table_Custom_3.
    		table = SQLLiteHelper.timer_table_Custom_2;
    	}else if(target.equals(BrewingToolConstants.CUSTOM_3)){
    		table = SQLLiteHelper.timer_table_Custom_3;
    	}
    }
	
	public void close() {
		db.close();
	}

	/**
	 * Renames every row whose pos equals the given one. When no row has that pos, nothing changes.
	 */
	public void updateTimerElement(String title, int pos ) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		String[] args = {Integer.toString(pos)};
		db.update(table, values, "pos=?", args);
	}

    /**
     * synchronized locks only this instance. The call deletes every row of the selected table and
     * keeps the table.
     */
    public synchronized void truncate() {
        String sql = "delete from " + table;
        db.execSQL(sql);
    }
	
	/**
	 * Takes an int, while createTimerElement stores a long. A time above Integer.MAX_VALUE can
	 * therefore only be written at creation.
	 */
	public void updateTimerElementTime(int time, int pos ) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		String[] args = {Integer.toString(pos)};
		db.update(table, values, "pos=?", args);
	}
	
	/**
	 * Does not check for an existing row with the same pos. The update methods, which match on
	 * pos, would then change every duplicate.
	 */
	public void createTimerElement(String title , long time , int pos ){
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("time", time);
		values.put("pos", pos);
		db.insert(table, null, values);
	}
	
	/**
	 * No ORDER BY is given, so steps come back in SQLite's default order rather than sorted by
	 * pos. An empty table gives an empty list.
	 */
	public List<TimerElement> getAllTimerElements(){
		List<TimerElement> rs = new ArrayList<TimerElement>();
		
		String[] column = {"_id", "title", "time", "pos"};
		
		Cursor cursor = db.query(table, column, null, null, null, null, null); 
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			TimerElement temp_result = new TimerElement();
			temp_result.id = cursor.getInt(0);
			// A stored title "2st Pour" is returned as "2nd Pour". Only the returned object
			// changes; the row keeps its text. A null title would throw NullPointerException at
			// this equals call.
			if(cursor.getString(1).equals("2st Pour")){
				temp_result.title ="2nd Pour";
			}else{
				temp_result.title = cursor.getString(1);
			}
			temp_result.time = cursor.getLong(2);
			temp_result.pos = cursor.getInt(3);
			rs.add(temp_result);
			cursor.moveToNext();
		}
		cursor.close();
		return rs;
	}
}
