/*
 * Reads and writes the scale table, keyed by the scale's MAC address string. The constructor opens
 * a writable database at once, so each instance holds an open connection until close is called.
 * Rows are created with createScaleInfo, renamed with updateName and looked up by MAC with
 * getScaleInfoWithMacID.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ScaleInfoDAO {
    private static String SCALE_MAC_ADDR = "scale_mac_id";

    private static String SCALE_NAME = "scale_name";

    private SQLiteDatabase db;
    private SQLLiteHelper dbHelper;

    public ScaleInfoDAO(Context context) {
        dbHelper = new SQLLiteHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Plain insert. If a row with this MAC already exists, SQLiteDatabase.insert returns -1 and
     * the old name stays; use updateName to rename.
     */
    public void createScaleInfo(String mac, String name) {
        ContentValues values = new ContentValues();
        values.put(SCALE_MAC_ADDR, mac);
        values.put(SCALE_NAME, name);
        db.insert("scale", null, values);
    }

    /**
     * Returns null when no row matches or when the query throws, because the catch swallows the
     * exception. Since the MAC is the primary key, at most one row matches and the loop sets
     * result once.
     */
    public ScaleInfo getScaleInfoWithMacID(String mac_id) {
        ScaleInfo result = null;
        try {
            String[] columns = { SCALE_MAC_ADDR, SCALE_NAME };
            Cursor cursor = db.query("scale", columns, "scale_mac_id=?", new String[] { mac_id }, null, null, null, null);

            // On an empty cursor moveToFirst leaves it after the last row, so the while loop is
            // skipped and result stays null.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = new ScaleInfo();
                result.scale_mac_id = cursor.getString(0);
                result.scale_name = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Updates nothing when the MAC is unknown. No row is created in that case.
     */
    public void updateName(String name, String mac_id) {
        ContentValues values = new ContentValues();
        values.put(SCALE_NAME, name);
        db.update("scale", values, "scale_mac_id=?", new String[] { mac_id });
    }
}
