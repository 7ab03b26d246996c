/*
 * Logs under the PERFORMANCE tag how many milliseconds have passed since a System.nanoTime start
 * value.
 */
package com.priveza.acaiacoffee.misc;

import android.util.Log;

public class PerformanceHelper {
	
	public static final String  performance_test = "PERFORMANCE";


	
	private static double getElapsedMili(long t_start){
		// Nanoseconds divided by one million: 2,500,000 ns gives 2.5 ms.
		return (System.nanoTime() - t_start) / (1000.0 * 1000.0);
	}
	
	public static void logElapsedMili(String tag, long t_start){
		Log.i(PerformanceHelper.performance_test, tag + " Used..." + String.valueOf(PerformanceHelper.getElapsedMili(t_start) +"ms"));
	}
	
	
}
