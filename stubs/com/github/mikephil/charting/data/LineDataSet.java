/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

/** The points of one line and how it is drawn. */
public class LineDataSet {

    private final List<Entry> entries;
    private float lineWidth = 1f;
    private int color = Color.BLACK;
    private int fillColor = Color.BLACK;
    private int fillAlpha = 85;
    private boolean drawFilled = false;

    public LineDataSet(List<Entry> entries, String label) {
        // Label is ignored, unlike MPAndroidChart.
        this.entries = entries;
    }

    /** Line width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Takes colour resource ids and resolves them; the line is drawn in the first. */
    public void setColors(int[] colorResources, Context context) {
        // Only the first is kept, where MPAndroidChart keeps all; an empty array leaves black.
        if (colorResources.length > 0) {
            color = context.getResources().getColor(colorResources[0], context.getTheme());
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** 0..255 */
    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    /** Point circles are never drawn by this stand-in. */
    public void setDrawCircles(boolean drawCircles) {
    }

    /** Value labels are never drawn by this stand-in. */
    public void setDrawValues(boolean drawValues) {
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getColor() {
        return color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }
}
