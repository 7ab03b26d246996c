/*
 * getDBMigrationHistory returns the first row with the given keybyfilename, or null.
 * addDBMigrationHistory saves a new row without checking for duplicates.
 */
package com.priveza.acaiacoffee.entities;

import java.util.List;

public class DBMigrateEntityDBHelper {

    public static DBMigrateEntity getDBMigrationHistory(String sha256){
        List<DBMigrateEntity> records = DBMigrateEntity.find(DBMigrateEntity.class, "keybyfilename=?",sha256);
        if (records.size() != 0){
            return records.get(0);
        }else {
            return null;
        }
    }

    public static void addDBMigrationHistory(String sha256){
        DBMigrateEntity entity = new DBMigrateEntity();
        entity.keybyfilename = sha256;
        entity.save();
    }
}
