// Stands in for MPAndroidChart's (2.x) YAxis: the range, grid and limit lines of a chart's left or right value axis.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public class YAxis {

    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    private boolean mEnabled = true;
    private boolean mStartAtZero = true;
    private boolean mLimitLinesBehindData;
    private float mAxisMax = Float.NaN;
    private float mAxisMin = Float.NaN;
    private DashPathEffect mGridDashPathEffect;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        mLimitLinesBehindData = behind;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mLimitLinesBehindData;
    }

    public void setAxisMaxValue(float max) {
        mAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mAxisMin = min;
    }

    /** With true (the default) the axis reaches down to 0 whatever minimum is set. */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** Dashes and gaps of the given lengths (dp) for the grid lines. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /** Top of the axis: the set maximum, else the data's. */
    public float getAxisMaximum(float dataMax) {
        // Without a set maximum, MPAndroidChart adds 10% of the data range above the data; nothing
        // is added here.
        return Float.isNaN(mAxisMax) ? dataMax : mAxisMax;
    }

    /** Bottom of the axis: the set minimum, else the data's; no higher than 0 when starting at zero. */
    public float getAxisMinimum(float dataMin) {
        float min = Float.isNaN(mAxisMin) ? dataMin : mAxisMin;
        return mStartAtZero ? Math.min(0f, min) : min;
    }
}
