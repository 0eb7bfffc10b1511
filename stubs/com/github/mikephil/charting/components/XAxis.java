/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn below the data. */
public class XAxis extends AxisBase {

    /** The first and last labels are centred on their values and may be cut at the edges. */
    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
    }
}
