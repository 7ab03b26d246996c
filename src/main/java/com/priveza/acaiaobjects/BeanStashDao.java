/*
 * Maps the BeanStash entity to one SQLite table of 34 columns for greenDAO's AbstractDao.
 * createTable and dropTable run the schema SQL. bindValues writes an entity's fields into an
 * insert or update statement, and the two readEntity methods and readKey rebuild values from a
 * cursor row. The column order in Properties, in the CREATE TABLE text, in the bind positions and
 * in the cursor offsets must all agree. A Java null is written as SQL NULL by leaving its
 * parameter unbound, and a NULL column is read back as null, so every field keeps the difference
 * between null and zero or false.
 */
package com.priveza.acaiaobjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "BEAN_STASH".
*/
public class BeanStashDao extends AbstractDao<BeanStash, Long> {

    /**
     * This name is repeated as a quoted literal in createTable and dropTable, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "BEAN_STASH";

    /**
     * Properties of entity BeanStash.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position and must equal its cursor offset in
         * readEntity; the true flag marks this as the primary key, mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Boolean properties are kept in INTEGER columns as 1 or 0 by bindValues and decoded as
         * any nonzero value meaning true.
         */
        public final static Property If_init_uploaded = new Property(1, Boolean.class, "if_init_uploaded", false, "IF_INIT_UPLOADED");
        public final static Property If_temp_editing = new Property(2, Boolean.class, "if_temp_editing", false, "IF_TEMP_EDITING");
        public final static Property Version = new Property(3, Integer.class, "Version", false, "VERSION");
        public final static Property BeanName = new Property(4, String.class, "beanName", false, "BEAN_NAME");
        public final static Property CommentCount = new Property(5, Long.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property Country = new Property(6, String.class, "country", false, "COUNTRY");
        public final static Property FarmName = new Property(7, String.class, "farmName", false, "FARM_NAME");
        public final static Property Flavor = new Property(8, String.class, "flavor", false, "FLAVOR");
        public final static Property GreenNote = new Property(9, String.class, "greenNote", false, "GREEN_NOTE");
        public final static Property GreenPrice = new Property(10, Double.class, "greenPrice", false, "GREEN_PRICE");
        public final static Property GreenWeight = new Property(11, Double.class, "greenWeight", false, "GREEN_WEIGHT");
        public final static Property LikeCount = new Property(12, Long.class, "likeCount", false, "LIKE_COUNT");
        public final static Property Location = new Property(13, String.class, "location", false, "LOCATION");
        public final static Property Note = new Property(14, String.class, "note", false, "NOTE");
        public final static Property Photo = new Property(15, String.class, "photo", false, "PHOTO");
        public final static Property Price = new Property(16, Double.class, "price", false, "PRICE");
        /**
         * Rate is the only Float property; it is stored in a REAL column and narrowed back with
         * getFloat on read.
         */
        public final static Property Rate = new Property(17, Float.class, "rate", false, "RATE");
        public final static Property Region = new Property(18, String.class, "region", false, "REGION");
        public final static Property RoastDate = new Property(19, String.class, "roastDate", false, "ROAST_DATE");
        public final static Property RoastName = new Property(20, String.class, "roastName", false, "ROAST_NAME");
        public final static Property RoastOrigin = new Property(21, String.class, "roastOrigin", false, "ROAST_ORIGIN");
        public final static Property Roaster = new Property(22, String.class, "roaster", false, "ROASTER");
        public final static Property Roastery = new Property(23, String.class, "roastery", false, "ROASTERY");
        public final static Property Roasting = new Property(24, String.class, "roasting", false, "ROASTING");
        /**
         * Date properties such as ShareTime and Time are stored in INTEGER columns as milliseconds
         * since the epoch.
         */
        public final static Property ShareTime = new Property(25, java.util.Date.class, "ShareTime", false, "SHARE_TIME");
        public final static Property SmallPhoto = new Property(26, String.class, "SmallPhoto", false, "SMALL_PHOTO");
        public final static Property Status = new Property(27, String.class, "Status", false, "STATUS");
        public final static Property Time = new Property(28, java.util.Date.class, "time", false, "TIME");
        public final static Property UseWeight = new Property(29, Double.class, "useWeight", false, "USE_WEIGHT");
        public final static Property UserID = new Property(30, String.class, "userID", false, "USER_ID");
        public final static Property Uuid = new Property(31, String.class, "uuid", false, "UUID");
        public final static Property Variety = new Property(32, String.class, "variety", false, "VARIETY");
        public final static Property Weight = new Property(33, Double.class, "weight", false, "WEIGHT");
    };


    /**
     * Builds the DAO without a session; AbstractDao takes the table, statements and identity scope
     * from config.
     */
    public BeanStashDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes its own cloned config and itself so the DAO is tied to that
     * session.
     */
    public BeanStashDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'BEAN_STASH'
        // (...)", so calling it on a database that already has the table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order below is the contract for bindValues (1-based parameters 1 to 34) and
        // readEntity (0-based offsets 0 to 33). Because '_id' is INTEGER PRIMARY KEY, SQLite
        // treats it as the rowid and assigns a value when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'BEAN_STASH' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'IF_INIT_UPLOADED' INTEGER," + // 1: if_init_uploaded
                "'IF_TEMP_EDITING' INTEGER," + // 2: if_temp_editing
                "'VERSION' INTEGER," + // 3: Version
                "'BEAN_NAME' TEXT," + // 4: beanName
                "'COMMENT_COUNT' INTEGER," + // 5: commentCount
                "'COUNTRY' TEXT," + // 6: country
                "'FARM_NAME' TEXT," + // 7: farmName
                "'FLAVOR' TEXT," + // 8: flavor
                "'GREEN_NOTE' TEXT," + // 9: greenNote
                "'GREEN_PRICE' REAL," + // 10: greenPrice
                "'GREEN_WEIGHT' REAL," + // 11: greenWeight
                "'LIKE_COUNT' INTEGER," + // 12: likeCount
                "'LOCATION' TEXT," + // 13: location
                "'NOTE' TEXT," + // 14: note
                "'PHOTO' TEXT," + // 15: photo
                "'PRICE' REAL," + // 16: price
                "'RATE' REAL," + // 17: rate
                "'REGION' TEXT," + // 18: region
                "'ROAST_DATE' TEXT," + // 19: roastDate
                "'ROAST_NAME' TEXT," + // 20: roastName
                "'ROAST_ORIGIN' TEXT," + // 21: roastOrigin
                "'ROASTER' TEXT," + // 22: roaster
                "'ROASTERY' TEXT," + // 23: roastery
                "'ROASTING' TEXT," + // 24: roasting
                "'SHARE_TIME' INTEGER," + // 25: ShareTime
                "'SMALL_PHOTO' TEXT," + // 26: SmallPhoto
                "'STATUS' TEXT," + // 27: Status
                "'TIME' INTEGER," + // 28: time
                "'USE_WEIGHT' REAL," + // 29: useWeight
                "'USER_ID' TEXT," + // 30: userID
                "'UUID' TEXT," + // 31: uuid
                "'VARIETY' TEXT," + // 32: variety
                "'WEIGHT' REAL);"); // 33: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent; DaoMaster's upgrade
        // path passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEAN_STASH'";
        db.execSQL(sql);
    }

    /**
     * Parameter n here corresponds to Properties ordinal n minus 1, so inserting or moving a
     * column requires renumbering every later bind call and cursor offset.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeanStash entity) {
        // Clearing first makes every parameter NULL, so a null field that is skipped below writes
        // NULL instead of keeping a value bound on this statement for an earlier entity.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite picks the rowid, which updateKeyAfterInsert
        // then copies back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean if_init_uploaded = entity.getIf_init_uploaded();
        if (if_init_uploaded != null) {
            // Encodes the Boolean as 1 for true and 0 for false; readEntity maps any nonzero value
            // back to true.
            stmt.bindLong(2, if_init_uploaded ? 1L: 0L);
        }
 
        Boolean if_temp_editing = entity.getIf_temp_editing();
        if (if_temp_editing != null) {
            stmt.bindLong(3, if_temp_editing ? 1L: 0L);
        }
 
        Integer Version = entity.getVersion();
        if (Version != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(4, Version);
        }
 
        String beanName = entity.getBeanName();
        if (beanName != null) {
            stmt.bindString(5, beanName);
        }
 
        Long commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(6, commentCount);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(7, country);
        }
 
        String farmName = entity.getFarmName();
        if (farmName != null) {
            stmt.bindString(8, farmName);
        }
 
        String flavor = entity.getFlavor();
        if (flavor != null) {
            stmt.bindString(9, flavor);
        }
 
        String greenNote = entity.getGreenNote();
        if (greenNote != null) {
            stmt.bindString(10, greenNote);
        }
 
        Double greenPrice = entity.getGreenPrice();
        if (greenPrice != null) {
            stmt.bindDouble(11, greenPrice);
        }
 
        Double greenWeight = entity.getGreenWeight();
        if (greenWeight != null) {
            stmt.bindDouble(12, greenWeight);
        }
 
        Long likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(13, likeCount);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(14, location);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(15, note);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(16, photo);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(17, price);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            // The float is widened to double for the REAL column, for example 4.5f binds as 4.5
            // and is narrowed again by getFloat when read.
            stmt.bindDouble(18, rate);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(19, region);
        }
 
        String roastDate = entity.getRoastDate();
        if (roastDate != null) {
            stmt.bindString(20, roastDate);
        }
 
        String roastName = entity.getRoastName();
        if (roastName != null) {
            stmt.bindString(21, roastName);
        }
 
        String roastOrigin = entity.getRoastOrigin();
        if (roastOrigin != null) {
            stmt.bindString(22, roastOrigin);
        }
 
        String roaster = entity.getRoaster();
        if (roaster != null) {
            stmt.bindString(23, roaster);
        }
 
        String roastery = entity.getRoastery();
        if (roastery != null) {
            stmt.bindString(24, roastery);
        }
 
        String roasting = entity.getRoasting();
        if (roasting != null) {
            stmt.bindString(25, roasting);
        }
 
        java.util.Date ShareTime = entity.getShareTime();
        if (ShareTime != null) {
            // The Date is stored as its millisecond count, so a Date one second after the epoch
            // binds as 1000 and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(26, ShareTime.getTime());
        }
 
        String SmallPhoto = entity.getSmallPhoto();
        if (SmallPhoto != null) {
            stmt.bindString(27, SmallPhoto);
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(28, Status);
        }
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            stmt.bindLong(29, time.getTime());
        }
 
        Double useWeight = entity.getUseWeight();
        if (useWeight != null) {
            stmt.bindDouble(30, useWeight);
        }
 
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(31, userID);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(32, uuid);
        }
 
        String variety = entity.getVariety();
        if (variety != null) {
            stmt.bindString(33, variety);
        }
 
        Double weight = entity.getWeight();
        if (weight != null) {
            // Parameter 34 is the last one and matches the 34th column, WEIGHT, at cursor offset
            // 33.
            stmt.bindDouble(34, weight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is read from
        // column offset plus 0; a NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BeanStash readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order exactly. Each column is tested with
        // isNull before its getter, so a NULL column becomes null instead of whatever the cursor
        // getter returns for NULL. Boolean columns use getShort != 0, so a stored 1 gives true and
        // 0 gives false.
        BeanStash entity = new BeanStash( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // if_init_uploaded
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // if_temp_editing
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // beanName
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // commentCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // country
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // farmName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // flavor
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // greenNote
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // greenPrice
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // greenWeight
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // likeCount
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // location
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // note
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // photo
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // price
            cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17), // rate
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // region
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // roastDate
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // roastName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // roastOrigin
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // roaster
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // roastery
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // roasting
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // ShareTime
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // SmallPhoto
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // Status
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // time
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // useWeight
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // userID
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // uuid
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // variety
            cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33) // weight
        );
        // The new instance is handed back to AbstractDao, which may also place it in the identity
        // scope under its key.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BeanStash entity, int offset) {
        // Refreshes an existing instance in place with the same column-to-field mapping as the
        // constructor version above; any change to one must be made to the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIf_init_uploaded(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setIf_temp_editing(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBeanName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCommentCount(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCountry(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFarmName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFlavor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGreenNote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGreenPrice(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setGreenWeight(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLikeCount(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocation(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNote(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPhoto(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPrice(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setRate(cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17));
        entity.setRegion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRoastDate(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRoastName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRoastOrigin(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRoaster(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRoastery(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRoasting(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // Stored milliseconds are turned back into a Date; a NULL column leaves the field null
        // instead of creating a Date at the epoch.
        entity.setShareTime(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setSmallPhoto(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStatus(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTime(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setUseWeight(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setUserID(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUuid(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setVariety(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setWeight(cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33));
     }
    
    @Override
    protected Long updateKeyAfterInsert(BeanStash entity, long rowId) {
        // Copies the rowid that SQLite assigned on insert into the entity, so later updates and
        // deletes by key find this row; the returned value is used as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BeanStash entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update methods be used with this entity.
        return true;
    }
    
}
