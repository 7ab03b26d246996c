package com.priveza.coffeescale.timer;

/**
 * One brewing step of a method's timer: its place, its title and its length in seconds as text.
 */
public class TimerElement {
    public int pos;
    public String title;
    public String time;

    public TimerElement(int pos, String title, String time) {
        this.pos = pos;
        this.title = title;
        this.time = time;
    }
}
