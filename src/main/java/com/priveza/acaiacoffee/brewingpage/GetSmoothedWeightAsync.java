package com.priveza.acaiacoffee.brewingpage;

import com.androidplot.xy.CubicInterpolation1d;

import java.util.List;

public class GetSmoothedWeightAsync {

    // Calculate interpolation weight list in different thread
    public static void getSmoothedWeightInBackground(final List<Double> vHistoryList, final OnSmoothVCalculateCompleted onSmoothVCalculateCompleted) {

        // Runs on a plain new thread, so the callback fires off the main thread and any UI work
        // there must be posted back.
        new Thread() {
            public void run() {
                // Put value history list into an array for interpolation
                double[] values = new double[vHistoryList.size()];
                // Copies into a primitive array for the interpolator; the list must not change
                // during the copy.
                for (int i = 0; i < vHistoryList.size(); i++) {
                    values[i] = vHistoryList.get(i);
                }
                // use CubicInterpolation1d method interpolate weight
                double[] vHistoryArray_wInterpolate =
                        new CubicInterpolation1d().
                                interpolate(values, 5);

                onSmoothVCalculateCompleted.onTaskCompleted(vHistoryArray_wInterpolate);
            }
        }.start();
    }
}
