/*
 * Holds app-wide constants: a sync rate, which back-end service name is chosen, a testing flag and
 * a fixed date string.
 */
package com.priveza.acaiacoffee.settings;

/*
 * Settings for the whole app
 */
public class MainSettings {
    public final static long sync_rate = 10*1000;
    public final static String AVOS_CLOUD="AVOS_CLOUD";
    public final static String PARSE_CLOUD="PARSE_CLOUD";
    /**
     * Must be one of the two service names declared just above; it currently selects AVOS_CLOUD.
     */
    public final static String back_end_service=AVOS_CLOUD;
    public final static Boolean if_testing=true;

    public final static String dummy_date="2011-1-1";
}
