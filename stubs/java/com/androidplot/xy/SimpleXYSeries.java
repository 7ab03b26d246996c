/*
 * Stand-in for androidplot-core 0.6.1's SimpleXYSeries, shadowing the jar's on the class path so
 * that it can carry a label per point (addLastWithLabel, getLabel), which 0.6.1 lacks. It holds
 * the members that the app calls: a list of y values with explicit or implicit (index) x values,
 * added and removed at either end under a read/write lock that the plot holds while it draws.
 */
package com.androidplot.xy;

import android.graphics.Canvas;
import android.util.Pair;

import com.androidplot.Plot;
import com.androidplot.PlotListener;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleXYSeries implements XYSeries, PlotListener {

    public enum ArrayFormat {
        XY_VALS_INTERLEAVED
    }

    private final LinkedList<Number> xVals = new LinkedList<Number>();
    private final LinkedList<Number> yVals = new LinkedList<Number>();
    private final LinkedList<String> labels = new LinkedList<String>();
    private boolean implicitX = false;
    private String title;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    public SimpleXYSeries(String title) {
        this.title = title;
    }

    /** XY_VALS_INTERLEAVED takes the list as x0, y0, x1, y1... */
    public SimpleXYSeries(List<? extends Number> model, ArrayFormat format, String title) {
        this(title);
        if (model.size() % 2 != 0) {
            throw new IllegalArgumentException("XY_VALS_INTERLEAVED needs an even number of values");
        }
        for (int i = 0; i < model.size(); i += 2) {
            addLastWithLabel(model.get(i), model.get(i + 1), null);
        }
    }

    /** From now on x is the point's index. */
    public void useImplicitXVals() {
        lock.writeLock().lock();
        try {
            implicitX = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addLast(Number x, Number y) {
        addLastWithLabel(x, y, null);
    }

    public void addLastWithLabel(Number x, Number y, String label) {
        lock.writeLock().lock();
        try {
            xVals.addLast(x);
            yVals.addLast(y);
            labels.addLast(label);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Pair<Number, Number> removeFirst() {
        lock.writeLock().lock();
        try {
            if (yVals.isEmpty()) {
                throw new IndexOutOfBoundsException("the series is empty");
            }
            labels.removeFirst();
            return new Pair<Number, Number>(xVals.removeFirst(), yVals.removeFirst());
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Pair<Number, Number> removeLast() {
        lock.writeLock().lock();
        try {
            if (yVals.isEmpty()) {
                throw new IndexOutOfBoundsException("the series is empty");
            }
            labels.removeLast();
            return new Pair<Number, Number>(xVals.removeLast(), yVals.removeLast());
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        return yVals.size();
    }

    @Override
    public Number getX(int index) {
        return implicitX ? index : xVals.get(index);
    }

    @Override
    public Number getY(int index) {
        return yVals.get(index);
    }

    @Override
    public String getLabel(int index) {
        return labels.get(index);
    }

    @Override
    public void onBeforeDraw(Plot plot, Canvas canvas) {
        lock.readLock().lock();
    }

    @Override
    public void onAfterDraw(Plot plot, Canvas canvas) {
        lock.readLock().unlock();
    }
}
