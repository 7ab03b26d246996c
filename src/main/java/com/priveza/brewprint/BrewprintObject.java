package com.priveza.brewprint;

import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * Holds one brewprint's loaded state; the weight and plan lists start empty, so a caller never
 * sees null even when a source is missing.
 */
public class BrewprintObject {
    public Boolean if_update_like = false;//if like state has been modified
    public int new_like = 0;//new like count
    public ArrayList<Double> weightList = new ArrayList<Double>();//weight
    public String photo_on_local_path = "";//photo local path
    public String small_photo_on_local_path = "";//small photo local path
    public ArrayList<BrewprintPlan> planList = new ArrayList<BrewprintPlan>();//decoded plan list
    public ParseObject brewprintParseObject;//parse object

    //constructor
    public BrewprintObject(ParseObject brewprintParseObject) {
        // The object is kept, not copied, so the plan list and files are read from the live
        // object.
        this.brewprintParseObject = brewprintParseObject;
    }
}
