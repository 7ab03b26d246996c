/*
 * Converts a weight held in grams into the user's chosen unit from GlobalSettings.getUnit. It
 * returns the unit label with either the raw number or a one-decimal string.
 */
package com.priveza.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public class WeightHelper {


    public static final String g = "g";
    public static final String oz = "oz";
    SharedPreferences settings;
    public static Pair<String, Double> getWeightAndMetric(Context context, double weight){
        String metric = GlobalSettings.getUnit(context);
        // Any stored unit other than "g" takes the ounce branch and has the weight divided by
        // oz_to_gram, grams per ounce; 28.3495 becomes 1.0.
        if (metric.equals(g)){
            return new Pair<>(metric, weight);
        }
        else
            return new Pair<>(metric, weight/GlobalSettings.oz_to_gram);
    }

    public static Pair<String, String> getWeightAndMetricNice(Context context, double weight){
        String metric = GlobalSettings.getUnit(context);
        String amountNice = "";
        // Values are formatted to one decimal in the default locale, so 100 g gives "100.0" under
        // grams, or "3.5" under ounces since 100 / 28.3495 is about 3.53.
        if (metric.equals(g)){
            amountNice = String.format("%.1f", weight);

        }
        else
            amountNice = String.format("%.1f", weight/GlobalSettings.oz_to_gram);

        return new Pair<>(metric, amountNice);

    }
}
