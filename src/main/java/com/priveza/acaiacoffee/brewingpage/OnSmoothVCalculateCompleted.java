/*
 * Receives the smoothed weight array, called from the background thread that computed it.
 */
package com.priveza.acaiacoffee.brewingpage;

public interface OnSmoothVCalculateCompleted {
     void onTaskCompleted(double[] weightHistoryList);
}
