/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label. */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
