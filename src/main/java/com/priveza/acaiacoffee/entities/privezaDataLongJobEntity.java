/*
 * Sugar record with a type, a uuid, a numeric sugarid and two photo path strings.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

public class privezaDataLongJobEntity extends SugarRecord<privezaDataLongJobEntity> {
    public String type;
    public String uuid;
    public long sugarid;

    public String photo;
    public String smallphoto;
}
