/*
 * Maps Methods to the METHODS table for greenDAO. DaoMaster calls createTable and dropTable, and
 * the library uses the rest as the per-row mapping when saving and loading. Column positions must
 * agree across Properties, the CREATE TABLE order, the bindValues indexes (position + 1) and the
 * cursor offsets, so a column that is added or moved must change all of them together.
 */
package com.priveza.coffeescale.timer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "METHODS".
*/
public class MethodsDao extends AbstractDao<Methods, Long> {

    public static final String TABLENAME = "METHODS";

    /**
     * Properties of entity Methods.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the primary key (the true argument) and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Method = new Property(1, String.class, "method", false, "METHOD");
        public final static Property Timer = new Property(2, String.class, "timer", false, "TIMER");
    };


    public MethodsDao(DaoConfig config) {
        super(config);
    }
    
    public MethodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for; DaoMaster's onCreate passes false for a new
        // database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'METHODS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'METHOD' TEXT," + // 1: method
                "'TIMER' TEXT);"); // 2: timer
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'METHODS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Methods entity) {
        // Clearing first matters because the statement is reused; an unbound parameter is NULL,
        // which is how null fields reach the table.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key NULL, so SQLite assigns the rowid on insert, since an
            // INTEGER PRIMARY KEY column is the rowid.
            stmt.bindLong(1, id);
        }
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(2, method);
        }
 
        String timer = entity.getTimer();
        if (timer != null) {
            stmt.bindString(3, timer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Methods readEntity(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in a wider cursor; a NULL column gives
        // a null field.
        Methods entity = new Methods( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // method
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // timer
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Methods entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMethod(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Methods entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so later updates and deletes can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Methods entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
