// Stands in for MPAndroidChart's (2.x) LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private float mLineWidth = Utils.convertDpToPixel(1f);
    private float mCircleSize = Utils.convertDpToPixel(4f);
    private int mColor = Color.rgb(140, 234, 255);
    private int mCircleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(width);
    }

    /** Radius of the point circles, in dp. */
    public void setCircleSize(float size) {
        mCircleSize = Utils.convertDpToPixel(size);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    /** Highlighting is not offered (the chart only draws), so this colour is not used. */
    public void setHighLightColor(int color) {
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public int getColor() {
        return mColor;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public List<Entry> getYVals() {
        return mEntries;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : mEntries) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : mEntries) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }
}
