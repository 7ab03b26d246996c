/*
 * Holds one plan marker: a title and an x/y position, read from the JSON keys "text", "x" and "y".
 */
package com.priveza.brewprint;

public class BrewprintPlan {
    public static final String json_title = "text";
    public static final String json_x = "x";
    public static final String json_y = "y";
    public String title = "";
    public double posX = 0;
    public double posY = 0;
    public BrewprintPlan(String title, double posX, double posY){
        this.title = title;
        this.posX = posX;
        this.posY = posY;
    }
}
