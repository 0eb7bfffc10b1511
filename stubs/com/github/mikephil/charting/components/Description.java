/*
 * Part of a small stand-in for the MPAndroidChart library, which no registry here serves: only the
 * members that the app calls, written from those calls. LineChart draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The text a chart shows at its lower right corner. */
public class Description {

    /**
     * Empty here; MPAndroidChart shows "Description Label".
     */
    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    /** Text size in dp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }
}
