/*
 * Stand-in for androidplot-core 0.6.1's XYSeries, shadowing the jar's on the class path: the same
 * interface plus getLabel(int), the per-point label that the brewing screen's point labelers read
 * (null where a point has none).
 */
package com.androidplot.xy;

import android.util.Pair;

import com.androidplot.Series;

public interface XYSeries extends Series<Pair<Number, Number>> {
    int size();

    Number getX(int index);

    Number getY(int index);

    String getLabel(int index);
}
