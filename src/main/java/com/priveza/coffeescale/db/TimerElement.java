/*
 * Holds one timer step: its _id, title, time value and pos in the sequence.
 */
package com.priveza.coffeescale.db;

public class TimerElement {
    public int id;
    public String title;
    public long time;
    public int pos;
}
