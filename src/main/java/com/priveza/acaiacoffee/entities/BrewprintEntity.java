/*
 * Sugar ORM record for one saved brew: bean and water weights, ratio, time, temperature, grind,
 * flow rate, photo paths, bean references, timestamps, a delete flag, owner id, an operation code
 * and a rating. Its fields match BrewprintEntityDBLog one for one, and generateLog copies them
 * across.
 */
package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;

import java.util.Date;

public class BrewprintEntity extends SugarRecord<BrewprintEntity> {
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
