/*
 * Converts and formats temperatures and weights between their stored form and the unit chosen in
 * GlobalSettings. The conversions show that stored temperatures are Celsius and stored weights are
 * grams. Values entered in Fahrenheit or ounces are converted on the way in, and stored values are
 * converted back only when the current setting is Fahrenheit or ounces. Fixed-decimal strings use
 * Locale.US, and temperatures use a shared DecimalFormat.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;

import com.priveza.utility.GlobalSettings;

import java.text.DecimalFormat;
import java.util.Locale;

public class CurrentUnitHelper {
	final public static String Celsius = "C";
	final public static String Fahrenheit = "F";

	public static final DecimalFormat metric_df = new DecimalFormat("#.#");
	public static final DecimalFormat english_df = new DecimalFormat("#.###");
	
	/**
	 * Any unit other than "C" counts as Fahrenheit, so 93 stored becomes 93 * 1.8 + 32 = 199.4.
	 * The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 100 gives "100".
	 */
	public static String get_current_temp_from_storage(Context context, double temp){
		
		if (GlobalSettings.getCurrentTempUnit(context).equals(Celsius)){
			return metric_df.format(temp);
		}
		else{
			return metric_df.format(temp * 1.8  +32);
		}
	}
	
	public static double get_current_temp_to_storage(String unit, double temperature){
		
		if (unit.equals(Celsius)){
			return temperature;
		}
		else{
			// Inverse of the display conversion: 200 F gives (200 - 32) / 1.8 ≈ 93.33 C. Any unit
			// string other than "C" is treated as Fahrenheit.
			return (temperature - 32) / 1.8;
		}
	}
	
	public static double get_current_temp_to_storage(Context context, double temperature){
		
		if (GlobalSettings.getCurrentTempUnit(context).equals(Celsius)){
			return temperature;
		}
		else{
			return (temperature - 32) / 1.8;
		}
	}
	
	public static String get_current_metric_string(Context context){
		int unit = GlobalSettings.getUnitInt(context);
		
		if (unit == GlobalSettings.unit_oz_int){
			return "oz";
		}
		else{
			return "g";
		}
		
	}
	
	/**
	 * Formats ounceValue as given, with no conversion, using three decimals for ounces and one for
	 * grams. get_current_value_to_string converts from storage first.
	 */
	public static String get_current_value_to_display(double ounceValue, Context context){
		
		int unit = GlobalSettings.getUnitInt(context);
		
		if (unit == GlobalSettings.unit_oz_int){
			return String.format(Locale.US, "%.3f", ounceValue);
		}
		else{
			return String.format(Locale.US, "%.1f", ounceValue);
		}
	}
	
	public static String get_current_value_to_string(double ounceValue, Context context){
		int unit = GlobalSettings.getUnitInt(context);
		
		if (unit == GlobalSettings.unit_oz_int){
			// In ounce mode, 100 stored grams becomes 100 * 0.035274 = 3.5274, printed as "3.527".
			return String.format(Locale.US, "%.3f", get_weight_value_from_storage(ounceValue,  context));
		}
		else{
			return String.format(Locale.US, "%.1f", get_weight_value_from_storage(ounceValue,  context));
		}
	}
	
	
	public static String format_ratio(double ratio){
		return 	String.format(Locale.US, "%.1f", ratio);
	}
	
	public static String format_grind(double grind){
		return String.format(Locale.US, "%.1f", grind);
	}
	
	public static double convert_to_storage_weight_value(double val, Context context){
		int unit = GlobalSettings.getUnitInt(context);
		
		if (unit == GlobalSettings.unit_oz_int){
			return val * GlobalSettings.oz_to_gram;
		}
		else{
			return val;
		}
	}

	
	/**
	 * Grams to ounces uses the literal 0.035274, while the opposite direction uses
	 * GlobalSettings.oz_to_gram.
	 */
	public static double get_weight_value_from_storage(double val, Context context){
		int unit = GlobalSettings.getUnitInt(context);
		
		if (unit == GlobalSettings.unit_oz_int){
			return val * 0.035274;
		}
		else{
			return val;
		}
	}
	
	public static double convertOunceToGram(double ounces){
		return ounces * GlobalSettings.oz_to_gram;
	}
	
	/**
	 * Any non-zero oldunit is treated as ounces; only 0 leaves the value unchanged.
	 */
	public static double convert_old_to_storage_weight_value(double val,int oldunit){
		if (oldunit != 0){
			return val * GlobalSettings.oz_to_gram;
		}
		else{
			return val;
		}
	}
	
}
