/*
 * Reads and writes the beans table of the database opened through SQLLiteHelper. The constructor
 * opens one writable connection that every method reuses, so close() belongs after the last query,
 * and each instance holds a connection of its own.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BeanInfoDAO {

    private static final String TAG = "BeanInfoDAO";

    private SQLLiteHelper dbHelper;
    private SQLiteDatabase db;
    private Context context_;

    public BeanInfoDAO(Context context) {
        dbHelper = new SQLLiteHelper(context);
        context_ = context;
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Only bean_name is put in the row; the other columns get whatever the table defines for them.
     */
    public void createBeanInfo(String bean_name) {
        Log.i(TAG, "Insert: " + bean_name);
        ContentValues values = new ContentValues();
        values.put("bean_name", bean_name);
        db.insert("beans", null, values);
    }

    /**
     * Rows are matched on created_at, so every bean sharing that exact timestamp text is deleted.
     */
    public void removeBeanInfo(String bean_created_time) {
        db.delete("beans", "created_at=?", new String[]{bean_created_time});
    }

    public BeanInfo getBeanInfoWithBeanID(String _id) {
        return null;
    }

    public List<BeanInfo> getAllBeanInfos() {
        List<BeanInfo> lists = new ArrayList<BeanInfo>();
        Cursor cursor = null;

        // The first query only supplies column names and its cursor is closed right after.
        Cursor columnsCursor = db.query("beans",
                null, null, null, null, null, null);
        // The names come back in table order, and the loop below reads them by position as id,
        // name and created time, so that order must hold.
        String[] allColumns = columnsCursor.getColumnNames();
        columnsCursor.close();
        // Sorted by created_at descending, so the newest bean comes first in the returned list.
        cursor = db.query("beans",
                allColumns, null, null, null, null, "created_at desc");


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // 定位每筆資料，依序讀出並設定每個欄位的值
            BeanInfo be = new BeanInfo();
            be._id = cursor.getInt(0);
            be.bean_name = cursor.getString(1);
            be.created_time = cursor.getString(2);

            // 把資料加到 List 物件中
            cursor.moveToNext();
            lists.add(be);
        }

        // 結束 cursor
        cursor.close();

        return lists;
    }


}
