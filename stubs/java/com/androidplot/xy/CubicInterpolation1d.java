/*
 * Stand-in for the CubicInterpolation1d that the brew graphs call (androidplot-core 0.6.1 has
 * none): cubic (Catmull-Rom) upsampling of evenly spaced samples. interpolate(values, factor)
 * returns values.length * factor points, factor of them for each sample, starting at that sample
 * and running on towards the next; the curve passes through every sample.
 */
package com.androidplot.xy;

public class CubicInterpolation1d {

    public double[] interpolate(double[] values, int factor) {
        int n = values.length;
        double[] out = new double[n * factor];
        for (int i = 0; i < n; i++) {
            double p0 = values[Math.max(i - 1, 0)];
            double p1 = values[i];
            double p2 = values[Math.min(i + 1, n - 1)];
            double p3 = values[Math.min(i + 2, n - 1)];
            for (int k = 0; k < factor; k++) {
                double t = (double) k / factor;
                double t2 = t * t;
                double t3 = t2 * t;
                out[i * factor + k] = 0.5 * (2 * p1
                        + (p2 - p0) * t
                        + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                        + (3 * p1 - p0 - 3 * p2 + p3) * t3);
            }
        }
        return out;
    }
}
