// Stands in for MPAndroidChart's (2.x) LineChart: draws its data plainly on a Canvas (value axis with grid and labels, x
// labels, limit lines, each data set as a line through circled points, and a legend). Touch, drag, zoom and highlighting
// are not offered: their setters are accepted and do nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Unlike MPAndroidChart, whose renderers compute axis steps, keep interaction state and animate,
 * this chart redraws everything from mData in onDraw on each pass, sharing one Paint and one Path
 * across all drawing steps.
 */
public class LineChart extends View {

    private static final int GRID_LINES = 5;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private LineData mData;
    private String mDescription = "";

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    /** Text drawn at the bottom right. */
    public void setDescription(String desc) {
        mDescription = desc;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextSize(10 * mDensity);
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", 10 * mDensity, getHeight() / 2f, mPaint);
            return;
        }
        float dataMax = -Float.MAX_VALUE;
        float dataMin = Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            dataMax = Math.max(dataMax, set.getYMax());
            dataMin = Math.min(dataMin, set.getYMin());
        }
        // MPAndroidChart draws both axes when both are enabled and labels the right one at the
        // right edge; this stub draws one axis only, the left if enabled or else the right, and
        // always puts its labels at the left edge.
        YAxis axis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        float yMax = axis.getAxisMaximum(dataMax);
        float yMin = axis.getAxisMinimum(dataMin);
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        float textHeight = mPaint.getTextSize();
        float left = mPaint.measureText(label(yMax) + "  ");
        left = Math.max(left, mPaint.measureText(label(yMin) + "  "));
        float top = textHeight * 1.5f;
        float right = getWidth() - 10 * mDensity;
        float bottom = getHeight() - textHeight * 4;
        float scale = (bottom - top) / (yMax - yMin);

        // grid and value labels
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        for (int i = 0; i <= GRID_LINES; i++) {
            // MPAndroidChart rounds its axis steps to tidy values; here the range is cut into
            // GRID_LINES equal parts, so yMin 0 and yMax 7 give lines at 0, 1.4, 2.8, 4.2, 5.6 and
            // 7.0.
            float value = yMin + (yMax - yMin) * i / GRID_LINES;
            float y = bottom - (value - yMin) * scale;
            mPaint.setColor(Color.LTGRAY);
            mPath.reset();
            mPath.moveTo(left, y);
            mPath.lineTo(right, y);
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label(value), 2 * mDensity, y + textHeight / 3, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mPaint.setPathEffect(null);

        // x labels, thinned out so that they don't overlap
        List<String> xVals = mData.getXVals();
        int count = xVals.size();
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        float widest = 0;
        for (String x : xVals) {
            widest = Math.max(widest, mPaint.measureText(x));
        }
        int every = step > 0 ? (int) Math.ceil((widest + 4 * mDensity) / step) : 1;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        for (int i = 0; i < count; i += Math.max(every, 1)) {
            float x = xOf(i, left, right, step);
            float width = mPaint.measureText(xVals.get(i));
            canvas.drawText(xVals.get(i), Math.min(Math.max(x - width / 2, 0), getWidth() - width), bottom + textHeight * 1.3f,
                    mPaint);
        }

        if (axis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axis, left, top, right, bottom, yMin, scale);
        }
        for (LineDataSet set : mData.getDataSets()) {
            mPath.reset();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xOf(e.getXIndex(), left, right, step);
                float y = bottom - (e.getVal() - yMin) * scale;
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor());
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            // MPAndroidChart draws each point circle with a hole by default; here every circle is
            // filled solid in the circle colour.
            for (Entry e : entries) {
                canvas.drawCircle(xOf(e.getXIndex(), left, right, step), bottom - (e.getVal() - yMin) * scale,
                        set.getCircleSize(), mPaint);
            }
        }
        if (!axis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axis, left, top, right, bottom, yMin, scale);
        }

        // legend and description
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * mDensity);
        float legendX = left;
        float legendY = getHeight() - textHeight;
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(legendX, legendY - textHeight * 0.8f, legendX + textHeight * 0.8f, legendY, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), legendX + textHeight, legendY, mPaint);
            legendX += textHeight * 2 + mPaint.measureText(set.getLabel());
        }
        if (mDescription != null && mDescription.length() > 0) {
            canvas.drawText(mDescription, right - mPaint.measureText(mDescription), legendY, mPaint);
        }
    }

    private float xOf(int index, float left, float right, float step) {
        return step > 0 ? left + index * step : (left + right) / 2;
    }

    /** Lines outside the axis range are left out. */
    private void drawLimitLines(Canvas canvas, YAxis axis, float left, float top, float right, float bottom, float yMin,
            float scale) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = bottom - (line.getLimit() - yMin) * scale;
            if (y < top || y > bottom) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(line.getLineWidth());
            mPaint.setColor(line.getLineColor());
            mPaint.setPathEffect(line.getDashPathEffect());
            mPath.reset();
            mPath.moveTo(left, y);
            mPath.lineTo(right, y);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(line.getTextSize());
            canvas.drawText(line.getLabel(), right - mPaint.measureText(line.getLabel()), y - line.getLineWidth() - 2, mPaint);
            mPaint.setTextSize(10 * mDensity);
        }
    }

    private static String label(float value) {
        return String.format("%.1f", value);
    }
}
