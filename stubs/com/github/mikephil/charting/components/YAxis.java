/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** A vertical axis; the left one scales the data. */
public class YAxis extends AxisBase {

    /** The minimum is always at the bottom. */
    public void setInverted(boolean inverted) {
    }
}
