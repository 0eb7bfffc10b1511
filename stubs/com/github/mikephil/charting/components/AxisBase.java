/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Range, label step and label format of an axis. */
public class AxisBase {

    private float granularity = 1f;
    /**
     * Both bounds start at 0 here; MPAndroidChart computes them from the data unless set.
     */
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private IAxisValueFormatter valueFormatter;

    /** Only the x-axis is drawn, with its labels; the others only scale the data. */
    public void setEnabled(boolean enabled) {
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public float getGranularity() {
        return granularity;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Labels are the value itself when no formatter is set. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
