/*
 * Stand-in for androidplot-core 0.6.1's LineAndPointFormatter, shadowing the jar's on the class
 * path. The brew graphs build formatters without a point colour and then call enableShadows(),
 * which 0.6.1 cannot do (it shadows the missing point paint); here a missing paint is skipped.
 * It holds the line, point and fill paints (null where no colour is given), the fill direction
 * and the point labels that the jar's LineAndPointRenderer draws with.
 */
package com.androidplot.xy;

import android.graphics.Color;
import android.graphics.Paint;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;

/**
 * Builds each paint from its nullable colour, leaving that paint null when the colour is null, and
 * hands drawing to LineAndPointRenderer. Unlike the library's enableShadows, which gives the line
 * and vertex paints a shadow without checking for null, this one gives a black shadow, radius 1
 * and offset 3, only to whichever of the two paints exists.
 */
public class LineAndPointFormatter extends XYSeriesFormatter<XYRegionFormatter> {

    protected FillDirection fillDirection = FillDirection.BOTTOM;
    protected Paint linePaint;
    protected Paint vertexPaint;
    protected Paint fillPaint;
    private PointLabelFormatter pointLabelFormatter;
    private PointLabeler pointLabeler = new PointLabeler() {
        @Override
        public String getLabel(XYSeries series, int index) {
            return String.valueOf(series.getY(index));
        }
    };

    public LineAndPointFormatter() {
        this(Color.RED, Color.GREEN, Color.BLUE, null);
    }

    public LineAndPointFormatter(Integer lineColor, Integer vertexColor, Integer fillColor, PointLabelFormatter plf) {
        this(lineColor, vertexColor, fillColor, plf, FillDirection.BOTTOM);
    }

    public LineAndPointFormatter(Integer lineColor, Integer vertexColor, Integer fillColor, PointLabelFormatter plf, FillDirection fillDir) {
        initLinePaint(lineColor);
        initVertexPaint(vertexColor);
        initFillPaint(fillColor);
        setFillDirection(fillDir);
        setPointLabelFormatter(plf);
    }

    protected void initLinePaint(Integer color) {
        linePaint = color == null ? null : paint(color, 1.5f, Paint.Style.STROKE);
    }

    protected void initVertexPaint(Integer color) {
        vertexPaint = color == null ? null : paint(color, 4.5f, null);
        if (vertexPaint != null) {
            vertexPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    protected void initFillPaint(Integer color) {
        fillPaint = color == null ? null : paint(color, 0, null);
    }

    private static Paint paint(int color, float strokeDp, Paint.Style style) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        if (strokeDp > 0) {
            p.setStrokeWidth(PixelUtils.dpToPix(strokeDp));
        }
        if (style != null) {
            p.setStyle(style);
        }
        return p;
    }

    @Override
    public Class<? extends SeriesRenderer> getRendererClass() {
        return LineAndPointRenderer.class;
    }

    @Override
    public SeriesRenderer getRendererInstance(XYPlot plot) {
        return new LineAndPointRenderer(plot);
    }

    public void enableShadows() {
        if (linePaint != null) {
            linePaint.setShadowLayer(1, 3, 3, Color.BLACK);
        }
        if (vertexPaint != null) {
            vertexPaint.setShadowLayer(1, 3, 3, Color.BLACK);
        }
    }

    public FillDirection getFillDirection() {
        return fillDirection;
    }

    public void setFillDirection(FillDirection fillDirection) {
        this.fillDirection = fillDirection;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public Paint getVertexPaint() {
        return vertexPaint;
    }

    public void setVertexPaint(Paint vertexPaint) {
        this.vertexPaint = vertexPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public PointLabelFormatter getPointLabelFormatter() {
        return pointLabelFormatter;
    }

    public void setPointLabelFormatter(PointLabelFormatter pointLabelFormatter) {
        this.pointLabelFormatter = pointLabelFormatter;
    }

    public PointLabeler getPointLabeler() {
        return pointLabeler;
    }

    public void setPointLabeler(PointLabeler pointLabeler) {
        this.pointLabeler = pointLabeler;
    }
}
