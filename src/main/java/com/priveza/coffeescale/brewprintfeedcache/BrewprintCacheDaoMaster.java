/*
 * Sets up the SQLite schema for the brewprint cache and hands out sessions. The constructor
 * registers BrewprintCacheDao so that its config is in daoConfigMap before newSession clones it.
 * The OpenHelper classes tie table creation and upgrades to SCHEMA_VERSION.
 */
package com.priveza.coffeescale.brewprintfeedcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class BrewprintCacheDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes Android call onUpgrade
     * on existing databases.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BrewprintCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BrewprintCacheDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database file, so the table cannot exist yet and IF NOT
            // EXISTS is not needed.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops and recreates the table, so every cached row is lost whenever the version
            // changes.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public BrewprintCacheDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BrewprintCacheDao.class);
    }

    @Override
    public BrewprintcacheDaoSession newSession() {
        // Uses a session-scoped identity scope by default, so within one session, loading the same
        // key returns the same object.
        return new BrewprintcacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public BrewprintcacheDaoSession newSession(IdentityScopeType type) {
        return new BrewprintcacheDaoSession(db, type, daoConfigMap);
    }
    
}
