/*
 * Parses user-entered text into doubles for storage. Temperature and weight are converted from the
 * current display unit through CurrentUnitHelper, while ratios only swap a decimal comma for a
 * point. Any parse or conversion failure returns 0.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;

public class TextViewDoubleHelper {

    public static double string_to_double_temp(String str, Context ctx){
        double return_value = 0f;
        try {
            return_value = CurrentUnitHelper.get_current_temp_to_storage(ctx, Double.valueOf(str));
        }catch (Exception e){
            return 0;
        }

        return return_value;
    }

    public static double string_to_double_ratio(String str, Context ctx){
        double return_value = 0f;
        try {
            // Accepts comma decimals, so "1,5" becomes 1.5; a null string throws inside the try
            // and also yields 0.
            return_value = Double.valueOf(str.replace(",", "."));
        }catch (Exception e){
            return 0;
        }

        return return_value;
    }

    public static double string_to_double_weight(String str, Context ctx){
        double return_value = 0f;
        try {
            return_value = CurrentUnitHelper.convert_to_storage_weight_value(Double.valueOf(str), ctx);
        }catch (Exception e){
            return 0;
        }
        return return_value;
    }
}
