/*
 * Integer codes for the start, pause and reset timer commands.
 */
package com.priveza.coffeescale.main;

public class EventAttributes {
    public static final int cmd_start_timer = 1;
    public static final int cmd_pause_timer = 2;
    public static final int cmd_reset_timer = 3;
}
