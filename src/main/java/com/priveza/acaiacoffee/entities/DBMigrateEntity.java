/*
 * Sugar record marking one applied migration by keybyfilename.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class DBMigrateEntity extends SugarRecord<DBMigrateEntity> {
    public String keybyfilename;
}
