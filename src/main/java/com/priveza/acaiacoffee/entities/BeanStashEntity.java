/*
 * Sugar ORM record for one local bean stash. Each string field defaults to its own name and each
 * number defaults to zero. validateBeanStashEntity only writes each field, with a label, to the
 * Android log under the tag BeanstashEntity. getEmptyReady4SaveBeanStash builds a new entry that
 * has blank strings, zero amounts, fresh timestamps, the current account's id, a random UUID and
 * operation CREATE. BeanStashEntityDBHelper.generateBeanstashLog copies these same fields into a
 * log row for syncing.
 */
package com.priveza.acaiacoffee.entities;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.utility.GlobalSettings;
import com.orm.SugarRecord;

import java.util.Date;
import java.util.UUID;

public class BeanStashEntity extends SugarRecord<BeanStashEntity> {
    public String beanname = "beanname";
    public String country = "country";
    public String farmName = "farmName";
    public String flavor = "flavor";
    public String greenNote = "greenNote";
    public double greenPrice = 0;
    public double greenWeight = 0;
    /**
     * Time of the local edit. It is copied into the log, where it orders rows for one uuid and is
     * compared with the remote updatedAt.
     */
    public Date lastlocalupdated;
    public String note = "note";
    /**
     * Sync action copied into the log row. process_beanstash_log_entity acts on CREATE, UPDATE and
     * DELETE.
     */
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

    public static void validateBeanStashEntity(BeanStashEntity b ){
        print("beanname",b.beanname);
        print("country",b.country);
        print("farm",b.farmName);
        print("flavor",b.flavor);
        print("flavorcolor",b.flavorColor);
        print("greennote",b.greenNote);
        print("greenprice",b.greenPrice);
        print("green weight",b.greenWeight);
        print("lastlocal",b.lastlocalupdated);
        print("note",b.note);
        print("operation",b.operation);
        print("photo",b.photo);
        print("price",b.price);
        print("rate",b.rate);
        print("region",b.region);
        print("roastdate",b.roastDate);
        print("roastry",b.roastery);
        print("roasting",b.roasting);
        print("roastname",b.roastName);
        print("roastorigin",b.roastOrigin);
        print("sharetime",b.shareTime);
        print("smallphoto",b.smallPhoto);
        print("status",b.status);
        print("time",b.time);
        print("userid",b.userid);
        print("useweight",b.useWeight);
        print("uuid",b.uuid);
        print("variety",b.variety);
        print("weihgt",b.weight);
    }

    /**
     * Concatenation prints a null value as the text null, so unset dates log without throwing.
     */
    private static void print(String field,Object value){
        Log.i("BeanstashEntity","Field="+field+","+value+"...");
    }



    public static BeanStashEntity getEmptyReady4SaveBeanStash(Context context){
        BeanStashEntity bs= new  BeanStashEntity();
        bs.farmName="";
        bs.photo="";
        bs.smallPhoto= "";
        bs.rate = 0;
        // Matches BeanStashParseObjectHelper.status.state_roasted.
        bs.status = "RoastBean";
        bs.flavor= "Flavor";
        bs.flavorColor="";
        bs.variety = "";
        bs.country="";
        bs.region="";
        bs.greenNote = "";
        bs.beanname="";
        bs.roastery="";
        // The dummy date stands for "not set". The converter checks shareTime against it before
        // uploading.
        bs.roastDate = DateDatHelper.getDummyDate();
        bs.roastName = "";
        bs.roastOrigin="";
        bs.roasting="";
        bs.note="";
        bs.greenPrice=0;
        bs.greenWeight=0;
        bs.price=0;
        bs.weight=0;
        bs.useWeight=0;
        bs.time = new Date();
        // Uses the first element of the account pair as the user id. If it is blank,
        // process_beanstash_log_entity later fills it from the account or leaves the row queued.
        bs.userid= GlobalSettings.getAccount(context).first;
        bs.shareTime=DateDatHelper.getDummyDate();
        // Random UUID that identifies this stash both locally and in the remote uuid queries.
        bs.uuid = UUID.randomUUID().toString();
        bs.operation = "CREATE";
        bs.lastlocalupdated = new Date();
        return bs;
    }
}
