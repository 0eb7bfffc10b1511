/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A line chart: the data set's line and filled area, scaled between the axes' minimum and maximum,
 * x-axis labels below it and the description at the lower right.
 */
public class LineChart extends View {

    /** The most x-axis labels drawn; the step grows by the granularity until they fit. */
    private static final int MAX_LABELS = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No grid background is drawn. */
    public void setDrawGridBackground(boolean drawGridBackground) {
    }

    /** The chart is only drawn; touches are not handled. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /**
     * The legend is kept but never drawn in this stub, unlike MPAndroidChart, which draws it
     * unless disabled.
     */
    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * Neither y-axis draws labels in this stub and the right one is never read; MPAndroidChart
     * draws labels for both by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float labelSize = 10f * density;
        float left = getPaddingLeft() + 4f * density;
        float top = getPaddingTop() + 4f * density;
        float right = getWidth() - getPaddingRight() - 4f * density;
        float bottom = getHeight() - getPaddingBottom() - labelSize - 4f * density;
        if (right <= left || bottom <= top) {
            return;
        }

        float xMin = xAxis.getAxisMinimum();
        float xRange = xAxis.getAxisMaximum() - xMin;
        float yMin = axisLeft.getAxisMinimum();
        float yRange = axisLeft.getAxisMaximum() - yMin;
        if (xRange <= 0f) {
            xRange = 1f;
        }
        if (yRange <= 0f) {
            yRange = 1f;
        }

        // With no data this stub still draws the x-axis labels and description, unlike
        // MPAndroidChart, which draws only its no-data text.
        LineDataSet set = data == null ? null : data.getDataSet();
        if (set != null && !set.getEntries().isEmpty()) {
            List<Entry> entries = set.getEntries();
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float px = left + (entry.getX() - xMin) / xRange * (right - left);
                float share = (entry.getY() - yMin) / yRange;
                float py = bottom - share * (bottom - top);
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (set.isDrawFilled()) {
                float firstX = left + (entries.get(0).getX() - xMin) / xRange * (right - left);
                float lastX = left + (entries.get(entries.size() - 1).getX() - xMin) / xRange * (right - left);
                Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(Math.max(1f, set.getLineWidth() * density));
            canvas.drawPath(line, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float granularity = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        float step = granularity * (float) Math.max(1, Math.ceil(xRange / granularity / MAX_LABELS));
        for (float value = xMin; value <= xMin + xRange; value += step) {
            float px = left + (value - xMin) / xRange * (right - left);
            canvas.drawText(xAxis.getFormattedLabel(value), px, getHeight() - getPaddingBottom() - 2f * density, paint);
        }

        if (description.getText() != null && !description.getText().isEmpty()) {
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, bottom - 4f * density, paint);
        }
    }
}
