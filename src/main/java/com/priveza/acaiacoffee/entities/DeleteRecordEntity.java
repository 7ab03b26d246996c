/*
 * Sugar record holding a uuid, added after a remote brewprint delete.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class DeleteRecordEntity extends SugarRecord<DeleteRecordEntity> {
    public String uuid;
}
