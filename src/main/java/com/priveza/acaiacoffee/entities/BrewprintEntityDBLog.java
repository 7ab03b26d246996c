/*
 * One pending sync entry with the same fields as BrewprintEntity. operation names the queued
 * action, and lastlocalupdated orders entries so that processing uses the newest one per uuid.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

import java.util.Date;

public class BrewprintEntityDBLog extends SugarRecord<BrewprintEntityDBLog> {
    public String uuid;
    public double beanweight;
    public double waterweight;
    public double ratio;
    public int totaltime;
    public double temp;
    public double grind;
    public double avgflowrate;
    public String skip;
    public String fileweightcsv;

    public String photo;
    public String smallphoto;
    public String graphphoto;

    public String method;
    public String beanstashuuid;
    public String beanmame;

    public String location;
    public String note;

    public Date starttime;
    public Date sharetime;
    public Date lastlocalupdated;

    public Boolean ifdelete;
    public String userid;
    public String operation;

    public int rating;
}
