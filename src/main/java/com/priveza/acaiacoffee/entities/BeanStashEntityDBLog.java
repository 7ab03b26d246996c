/*
 * Sugar ORM table of pending sync rows for bean stashes, holding the same 29 fields and defaults
 * as BeanStashEntity. generateBeanstashLog fills each row from an entity. Several rows can share a
 * uuid; the sync helper picks the newest by lastlocalupdated, acts on its operation and then
 * usually deletes the row.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

import java.util.Date;

public class BeanStashEntityDBLog extends SugarRecord<BeanStashEntityDBLog> {
    public String beanname = "beanname";
    public String country = "country";
    public String farmName = "farmName";
    public String flavor = "flavor";
    public String greenNote = "greenNote";
    public double greenPrice = 0;
    public double greenWeight = 0;
    public Date lastlocalupdated;
    public String note = "note";
    public String operation;
    public String photo = "photo";
    public double price = 0;
    public int rate=0;
    public String status = "status";
    public String region = "region";
    public Date roastDate;
    public String roastName = "roastName";

    public String roastOrigin = "roastOrigin";
    public String roastery = "roastery";
    public String roasting = "roasting";
    public Date shareTime;
    public String smallPhoto = "smallPhoto";
    public Date time;
    public double useWeight = 0;
    public String userid = "userId";
    public String variety = "variety";
    public double weight = 0;
    public String flavorColor = "flavorColor";
    public String uuid = "uuid";
}
