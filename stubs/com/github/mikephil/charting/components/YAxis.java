/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** A vertical axis; the left one scales the data. */
public class YAxis extends AxisBase {

    private boolean inverted = false;

    /** When true, the minimum is at the top. */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return inverted;
    }
}
