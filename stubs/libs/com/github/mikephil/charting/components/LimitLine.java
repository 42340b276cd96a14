// Stands in for MPAndroidChart's (2.x) LimitLine: a labelled horizontal line at a value of the y axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.utils.Utils;

public class LimitLine {

    public enum LimitLabelPosition {
        POS_RIGHT
    }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = Utils.convertDpToPixel(2f);
    private float mTextSize = Utils.convertDpToPixel(9f);
    private DashPathEffect mDashPathEffect;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // The width is not clamped here; MPAndroidChart keeps it between 0.2 and 12 dp.
        mLineWidth = Utils.convertDpToPixel(width);
    }

    /** Dashes and gaps of the given lengths (dp). */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    /** The label is drawn above the line's right end, the one position offered. */
    public void setLabelPosition(LimitLabelPosition pos) {
    }

    /** In dp. */
    public void setTextSize(float size) {
        mTextSize = Utils.convertDpToPixel(size);
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public int getLineColor() {
        return Color.rgb(237, 91, 91);
    }
}
