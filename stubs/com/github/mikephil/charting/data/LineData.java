/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.data;

/** The data of a line chart: one data set. */
public class LineData {

    private final LineDataSet dataSet;

    /**
     * MPAndroidChart accepts several sets.
     */
    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}
