/*
 * Reads and writes DeleteRecordEntity rows by uuid. A lookup returns a row only when exactly one
 * matches, so adding the same uuid twice makes later lookups return null.
 */
package com.priveza.acaiacoffee.entities;

import java.util.List;

public class DeleteRecordHelper {
    public static DeleteRecordEntity getDeleteEntityByUUID(String uuid){
        List<DeleteRecordEntity> records = DeleteRecordEntity.find(DeleteRecordEntity.class, "uuid=?",uuid);
        if (records.size() ==1){
            return records.get(0);
        }else {
            return null;
        }
    }

    public static void addDeleteRecord(String uuid){
        DeleteRecordEntity deleteRecordEntity = new DeleteRecordEntity();
        deleteRecordEntity.uuid = uuid;
        deleteRecordEntity.save();
    }
}
