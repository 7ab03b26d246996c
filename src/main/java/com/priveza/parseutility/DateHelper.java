package com.priveza.parseutility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class DateHelper {

    /**
     * Split the time delta between two dates into parts per time unit,
     * from days down to nanoseconds
     * @param date1
     * @param date2
     * @return
     */
    public static Map<TimeUnit, Long> computeDiff(Date date1, Date date2) {

        // Positive only when date2 is later than date1; reversed dates give negative parts in
        // every unit.
        long diffInMillies = date2.getTime() - date1.getTime();
        List<TimeUnit> units = new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
        // EnumSet order runs from NANOSECONDS to DAYS, so reversing it makes the largest unit take
        // its share first.
        Collections.reverse(units);

        Map<TimeUnit,Long> result = new LinkedHashMap<TimeUnit,Long>();
        long milliesRest = diffInMillies;

        for ( TimeUnit unit : units ) {

            // convert truncates, so each unit keeps only whole multiples and the remainder passes
            // down; 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second, 0 below.
            long diff = unit.convert(milliesRest,TimeUnit.MILLISECONDS);
            long diffInMillisForUnit = unit.toMillis(diff);
            milliesRest = milliesRest - diffInMillisForUnit;

            result.put(unit,diff);
        }

        return result;
    }

    /**
     * Return a pretty date diff if it's recent
     * Format: 3h, 9m
     * otherwise, just say yyyy/MM/dd
     * @param date
     * @return
     */
    public static String getDateDiffPretty(Date date){

        DateTime start = new DateTime(date);
        DateTime end = new DateTime();
        // More than one full day shows the date; exactly one day still falls through to hours, so
        // 30 hours ago shows "30h".
        if (Days.daysBetween(start, end).getDays() > 1){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            return formatter.format(date);
        }
        // otherwise show hours
        else {
            // Exactly one hour shows minutes, so 90 minutes ago shows "90m" rather than "1h".
            if (Hours.hoursBetween(start, end).getHours() > 1)
                return String.valueOf(Hours.hoursBetween(start, end).getHours()) + "h";
                // else in minutes
            else
                return String.valueOf(Minutes.minutesBetween(start, end).getMinutes()) + "m";

        }
    }

    /**
     * Unlike the one-argument form, this shows days as "2d" instead of switching to a date, and 1
     * hour still shows as minutes.
     */
    public static String getDateDiffPretty(Date date1, Date date2){

        // if at least one day
        if (computeDiff(date1, date2).get(TimeUnit.DAYS) > 0){
            return String.valueOf(computeDiff(date1, date2).get(TimeUnit.DAYS)) + "d";
        }

        // otherwise show hours
        else {
            // The hour and minute parts are remainders, so 1 day is excluded already; 1h 30m shows
            // "90m" because the hour part of 1 is not above 1.
            if (computeDiff(date1, date2).get(TimeUnit.HOURS) > 1)
                return String.valueOf(computeDiff(date1, date2).get(TimeUnit.HOURS)) + "h";

                // else in minutes
            else
                return String.valueOf(computeDiff(date1, date2).get(TimeUnit.HOURS) * 60
                        + computeDiff(date1, date2).get(TimeUnit.MINUTES)) + "m";

        }

    }
}
