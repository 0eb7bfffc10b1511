/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in never draws one. */
public class Legend {

    /**
     * Ignored here, unlike MPAndroidChart.
     */
    public void setEnabled(boolean enabled) {
    }
}
