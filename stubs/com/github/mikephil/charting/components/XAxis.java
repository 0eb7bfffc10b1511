/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn below the data. */
public class XAxis extends AxisBase {

    private boolean avoidFirstLastClipping = false;

    /** When true, the first and last labels are moved inside the chart instead of being cut. */
    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public boolean isAvoidFirstLastClipping() {
        return avoidFirstLastClipping;
    }
}
