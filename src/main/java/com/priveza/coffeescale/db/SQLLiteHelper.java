/*
 * Creates the schema the first time the database file is opened and rebuilds it when the version
 * number changes. onCreate issues one CREATE TABLE per table. onUpgrade drops the seven tables it
 * knows and calls onCreate again. The public string constants are shared with the DAO classes:
 * SettingElementDAO and TimerElementDAO name their tables through them instead of repeating
 * literals.
 */
package com.priveza.coffeescale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the on-disk database "priveza_db" at schema version 4 and defines the tables and the
 * table-name constants the DAOs use.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

    public static final String recipe_table = "recipes";
    public static final String bean_table = "beans";
    public static final String scale_table = "scale";
    public static final String setting_table = "settings";
    /**
     * Each timer_table_* value is the table TimerElementDAO selects for one brewing tool. The
     * string is used verbatim as the SQL table name, so changing a value points that tool at a
     * different table.
     */
    public static final String timer_table_V60 = "timer_table_V60";
    public static final String timer_table_Kalita_Wave = "timer_table_Kalita_wave";
    public static final String timer_table_Clever = "timer_table_Clever";
    public static final String timer_table_Bee_House = "timer_table_Bee_House";
    public static final String timer_table_Bonmac = "timer_table_Bonmac";
    public static final String timer_table_Chemex = "timer_table_Chemex";
    public static final String timer_table_Walkure = "timer_table_Walure";
    public static final String timer_table_Siphon = "timer_table_Siphon";
    public static final String timer_table_Eva_Solo = "timer_table_Eva_Solo";
    public static final String timer_table_Woodnect = "timer_table_Woodnect";
    public static final String timer_table_Moka_pot = "timer_table_Moka_Pot";
    public static final String timer_table_French_Press = "timer_table_French_Press";
    public static final String timer_table_Aeropress = "timer_table_Aeropress";
    public static final String timer_table_Custom_1 = "timer_table_Custom_1";
    public static final String timer_table_Custom_2 = "timer_table_Custom_2";
    public static final String timer_table_Custom_3 = "timer_table_Custom_3";
    public static final String POUR_IF_INIT = "POUR_INIT";
    public static final String CUSTOM_IF_INIT = "CUSTOM_INIT";
    public static final String FRENCHPRESS_IF_INIT = "FRENCHPRESS_INIT";
    public static final String BEAN_IF_INIT = "BEAN_INIT";
    public static final String TIMER_DB_STATE = "TIMER_INIT";
    /**
     * Fragments spliced into the recipes CREATE statement. Each type starts with a space and
     * new_data separates columns, so "notes" + type_text + new_data yields "notes TEXT , ".
     */
    private final String type_text = " TEXT";
    private final String type_integer = " INTEGER";
    private final String new_data = " , ";

    /**
     * SQLiteOpenHelper opens the file only when getWritableDatabase or getReadableDatabase is
     * called. At that point it runs onCreate for a new file or onUpgrade for an older version.
     * Each DAO constructs its own helper.
     */
    public SQLLiteHelper(Context context) {
        super(context, "priveza_db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB", "Creating tables");

        // created_at is filled by SQLite with the current UTC time whenever an insert omits it.
        db.execSQL("CREATE TABLE beans (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bean_name TEXT NOT NULL, " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ");");

        // Table for pour over timer pour elements
        db.execSQL("CREATE TABLE timer_element_pour (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT NOT NULL,"
                + "time TEXT NOT NULL,"
                + "pos INTEGER NOT NULL"
                + ");");

        // Same layout as timer_element_pour, with pos holding the step's place in the sequence.
        // Because time has TEXT affinity, a numeric value written here is stored as text.
        db.execSQL("CREATE TABLE timer_element_french (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT NOT NULL,"
                + "time TEXT NOT NULL,"
                + "pos INTEGER NOT NULL"
                + ");");

        db.execSQL("CREATE TABLE timer_element_custom (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT NOT NULL,"
                + "time TEXT NOT NULL,"
                + "pos INTEGER NOT NULL"
                + ");");

        // The MAC string is the primary key, so a second insert for the same scale is rejected.
        // ScaleInfoDAO.updateName changes an existing row instead.
        db.execSQL("CREATE TABLE scale (scale_mac_id TEXT PRIMARY KEY, " +
                "scale_name TEXT NOT NULL" +
                ");");

        // setting_name being the primary key is what makes SettingElementDAO.replaceSettingElement
        // overwrite by name. REPLACE deletes the conflicting row before inserting.
        db.execSQL("CREATE TABLE settings (setting_name TEXT PRIMARY KEY, " +
                "setting_value TEXT NOT NULL" +
                ");");

        // temp_unit is the only column not followed by new_data, because the created_at clause
        // after it supplies its own leading comma.
        db.execSQL("CREATE TABLE recipes (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type" + type_text + new_data
                + "bean_name" + type_text + new_data
                + "bean_water_ratio" + type_text + new_data
                + "bean_weight" + type_text + new_data
                + "brew_file_name" + type_text + new_data
                + "grind" + type_text + new_data
                + "notes" + type_text + new_data
                + "rating" + type_integer + new_data
                + "temp" + " FLOAT " + new_data
                + "total_time" + type_integer + new_data
                + "unit" + type_integer + new_data
                + "water_weight" + type_text + new_data
                + "picpath" + type_text + new_data
                + "actual_water_weight" + type_text + new_data
                + "temp_unit" + type_text
                +" ,created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
        Log.i("dbhelper", "dbhelper on create");
    }

    /**
     * oldVersion and newVersion are ignored. Every version change drops all tables created by
     * onCreate and recreates them empty, so stored beans, recipes, scales, settings and timer
     * elements are lost. IF EXISTS keeps a drop from failing when a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "timer_element_pour");
        db.execSQL("DROP TABLE IF EXISTS " + "timer_element_french");
        db.execSQL("DROP TABLE IF EXISTS " + "timer_element_custom");
        db.execSQL("DROP TABLE IF EXISTS " + "scale");
        db.execSQL("DROP TABLE IF EXISTS " + "settings");
        db.execSQL("DROP TABLE IF EXISTS " + "beans");
        db.execSQL("DROP TABLE IF EXISTS " + "recipes");
        onCreate(db);
    }
}
