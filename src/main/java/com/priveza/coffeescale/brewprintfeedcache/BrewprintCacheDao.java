/*
 * Maps BrewprintCache objects to rows of the SQLite table BREWPRINT_CACHE for the greenDAO
 * AbstractDao base class, keyed by a Long row id. The Properties ordinals tie the parts together:
 * createTable lists the columns in that order, bindValues binds field n at statement index n + 1,
 * and both readEntity methods read field n at cursor column offset + n. After an insert the base
 * class passes the new row id to updateKeyAfterInsert, which writes it back into the entity.
 * Changing a column means changing all of these places together.
 */
package com.priveza.coffeescale.brewprintfeedcache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BrewprintCacheDao extends AbstractDao<BrewprintCache, Long> {

    /**
     * Must equal the name that createTable and dropTable spell out inside their SQL, since neither
     * uses this constant.
     */
    public static final String TABLENAME = "BREWPRINT_CACHE";

    /**
     * Properties of entity BrewprintCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is flagged as the key, and it maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property AvgFlowRate = new Property(2, Double.class, "avgFlowRate", false, "AVG_FLOW_RATE");
        public final static Property BeanName = new Property(3, String.class, "beanName", false, "BEAN_NAME");
        public final static Property BeanStashUuid = new Property(4, String.class, "beanStashUuid", false, "BEAN_STASH_UUID");
        /**
         * BeanWeight and Grind use the primitive double type, matching the entity fields that
         * cannot hold null.
         */
        public final static Property BeanWeight = new Property(5, double.class, "beanWeight", false, "BEAN_WEIGHT");
        public final static Property CommentCount = new Property(6, Integer.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property GraphPhotoURL = new Property(7, String.class, "graphPhotoURL", false, "GRAPH_PHOTO_URL");
        public final static Property Grind = new Property(8, double.class, "grind", false, "GRIND");
        public final static Property LikeCount = new Property(9, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property Method = new Property(10, String.class, "method", false, "METHOD");
        public final static Property Note = new Property(11, String.class, "note", false, "NOTE");
        public final static Property Ratio = new Property(12, Double.class, "ratio", false, "RATIO");
        public final static Property StarCount = new Property(13, Integer.class, "starCount", false, "STAR_COUNT");
        public final static Property Temp = new Property(14, Double.class, "temp", false, "TEMP");
        public final static Property TotalTime = new Property(15, Integer.class, "totalTime", false, "TOTAL_TIME");
        public final static Property WaterWeight = new Property(16, Double.class, "waterWeight", false, "WATER_WEIGHT");
    }


    public BrewprintCacheDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware form used by BrewprintcacheDaoSession, which passes in its own cloned config
     * and therefore its own identity scope.
     */
    public BrewprintCacheDao(DaoConfig config, BrewprintcacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a call on an
        // existing table does nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BREWPRINT_CACHE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL ," + // 1: objectId
                "'AVG_FLOW_RATE' REAL," + // 2: avgFlowRate
                "'BEAN_NAME' TEXT NOT NULL ," + // 3: beanName
                "'BEAN_STASH_UUID' TEXT NOT NULL ," + // 4: beanStashUuid
                "'BEAN_WEIGHT' REAL NOT NULL ," + // 5: beanWeight
                "'COMMENT_COUNT' INTEGER," + // 6: commentCount
                "'GRAPH_PHOTO_URL' TEXT NOT NULL ," + // 7: graphPhotoURL
                "'GRIND' REAL NOT NULL ," + // 8: grind
                "'LIKE_COUNT' INTEGER," + // 9: likeCount
                "'METHOD' TEXT," + // 10: method
                "'NOTE' TEXT," + // 11: note
                "'RATIO' REAL," + // 12: ratio
                "'STAR_COUNT' INTEGER," + // 13: starCount
                "'TEMP' REAL," + // 14: temp
                "'TOTAL_TIME' INTEGER," + // 15: totalTime
                "'WATER_WEIGHT' REAL);"); // 16: waterWeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BREWPRINT_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BrewprintCache entity) {
        // Clearing first means every index skipped below for a null field is written as NULL, not
        // as a value left over from an earlier bind of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite chooses the row id on insert.
            stmt.bindLong(1, id);
        }
        // The text columns declared NOT NULL are bound without a null check. Android's bindString
        // throws IllegalArgumentException on null, so objectId, beanName, beanStashUuid and
        // graphPhotoURL must be set before saving.
        stmt.bindString(2, entity.getObjectId());
 
        Double avgFlowRate = entity.getAvgFlowRate();
        if (avgFlowRate != null) {
            // Bind indexes are ordinal + 1: avgFlowRate has ordinal 2 and goes to index 3, and
            // waterWeight, with ordinal 16, goes to index 17.
            stmt.bindDouble(3, avgFlowRate);
        }
        stmt.bindString(4, entity.getBeanName());
        stmt.bindString(5, entity.getBeanStashUuid());
        stmt.bindDouble(6, entity.getBeanWeight());
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            // Integer counters are bound through bindLong, which widens the int value; the column
            // type is INTEGER either way.
            stmt.bindLong(7, commentCount);
        }
        stmt.bindString(8, entity.getGraphPhotoURL());
        stmt.bindDouble(9, entity.getGrind());
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(10, likeCount);
        }
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(11, method);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(12, note);
        }
 
        Double ratio = entity.getRatio();
        if (ratio != null) {
            stmt.bindDouble(13, ratio);
        }
 
        Integer starCount = entity.getStarCount();
        if (starCount != null) {
            stmt.bindLong(14, starCount);
        }
 
        Double temp = entity.getTemp();
        if (temp != null) {
            stmt.bindDouble(15, temp);
        }
 
        Integer totalTime = entity.getTotalTime();
        if (totalTime != null) {
            stmt.bindLong(16, totalTime);
        }
 
        Double waterWeight = entity.getWaterWeight();
        if (waterWeight != null) {
            stmt.bindDouble(17, waterWeight);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public BrewprintCache readEntity(Cursor cursor, int offset) {
        // Values are passed in ordinal order, which matches the full constructor's parameter
        // order. Nullable columns are checked with isNull first because getLong, getDouble and
        // getInt return primitives and cannot yield null.
        BrewprintCache entity = new BrewprintCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // avgFlowRate
            cursor.getString(offset + 3), // beanName
            cursor.getString(offset + 4), // beanStashUuid
            cursor.getDouble(offset + 5), // beanWeight
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // commentCount
            cursor.getString(offset + 7), // graphPhotoURL
            cursor.getDouble(offset + 8), // grind
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // likeCount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // method
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // note
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // ratio
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // starCount
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // temp
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // totalTime
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16) // waterWeight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BrewprintCache entity, int offset) {
        // Overwrites every field of an existing object from the same columns the other readEntity
        // uses, so the object can be refreshed in place. A field whose column is NULL is set to
        // null, not left unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setAvgFlowRate(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setBeanName(cursor.getString(offset + 3));
        entity.setBeanStashUuid(cursor.getString(offset + 4));
        entity.setBeanWeight(cursor.getDouble(offset + 5));
        entity.setCommentCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGraphPhotoURL(cursor.getString(offset + 7));
        entity.setGrind(cursor.getDouble(offset + 8));
        entity.setLikeCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setMethod(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNote(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRatio(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setStarCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTemp(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setTotalTime(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setWaterWeight(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BrewprintCache entity, long rowId) {
        // rowId is the value returned by the insert, and since _id is the rowid it equals the
        // stored key. For example, an entity inserted with a null id that lands in row 42 now has
        // id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BrewprintCache entity) {
        // Returns null both for a null entity and for one that has not yet been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates against existing rows of this table.
        return true;
    }
    
}
