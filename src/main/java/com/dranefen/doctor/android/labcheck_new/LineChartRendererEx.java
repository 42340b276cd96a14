/*
 * Extends the hellocharts line renderer so that, after the library draws the lines, it overlays a
 * unit caption at the top left, a legend at the top right and text labels beside the lower and
 * upper limit lines. The constructor scales text size and spacing to the screen, makes one paint
 * per coloured line and copies the SeriesInfo list kept in the chart view's tag. Paints and series
 * infos are matched by list index, so the tag list needs at least as many entries as there are
 * paints. The legend pass in draw picks the limit paints by series name, and drawLimitText runs
 * after it.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.renderer.LineChartRenderer;
import lecho.lib.hellocharts.view.Chart;
import lecho.lib.hellocharts.view.LineChartView;

class LineChartRendererEx extends LineChartRenderer {

    /**
     * Base size for a 320 px wide screen; the constructor multiplies it by width/320, e.g. 720 px
     * wide gives 8 * 2.25 = 18.
     */
    private float textSize = 8.0f;
    /**
     * Replaced in the constructor by 1.5 * textSize (18 gives 27); used both as the left inset of
     * text and as the vertical step between legend rows.
     */
    private float TEXT_INTERVAL = 1.0f;
    /**
     * Not scaled, so this right margin of the legend is in raw pixels on every screen.
     */
    private float RIGHT_INTERVAL = 15.0f;
    /**
     * Gap between a limit line and its label, scaled by height/480.
     */
    private float LIMIT_INTERVAL = 5.0f;
    /**
     * Lines with colour 0 get no paint, so this list can be shorter than the chart's line list.
     */
    private List<Paint> paints = new ArrayList<Paint>();
    private String unitStr;
    private Number minLimit;
    private Number maxLimit;
    private List<SeriesInfo> seriesInfos;
    private float maxWidth;
    /**
     * Set in draw when a legend name matches; not cleared afterwards, so it stays set for later
     * draws.
     */
    private Paint maxPaint;
    private Paint minPaint;

    public LineChartRendererEx(Context context, Chart chart, LineChartDataProvider dataProvider, String unit, Number min, Number max) {
        super(context, chart, dataProvider);
        float ratioX = context.getResources().getDisplayMetrics().widthPixels / 320f;
        textSize *= ratioX;
        float ratioY = context.getResources().getDisplayMetrics().heightPixels / 480f;
        LIMIT_INTERVAL *= ratioY;
        for (int i = 0; i < dataProvider.getLineChartData().getLines().size(); i++) {
            Line elemLine = dataProvider.getLineChartData().getLines().get(i);
            if (elemLine.getColor() != 0) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(elemLine.getColor());
                paint.setTextSize(textSize);
                paint.setAntiAlias(true);
                paints.add(paint);
            }
        }
        // The chart must be a LineChartView whose tag is a List<SeriesInfo>, or the casts throw.
        // cloneList makes a new list holding the same SeriesInfo objects, so reordering the tag
        // list later does not affect this renderer.
        seriesInfos = cloneList((List<SeriesInfo>) ((LineChartView) chart).getTag());
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(textSize);
        TEXT_INTERVAL = textSize * 1.5f;
        unitStr = unit;
        // Only a non-blank unit gets the prefix; a blank but non-null unit is still drawn as it
        // is.
        if (unitStr != null && !unitStr.trim().isEmpty()) {
            unitStr = "单位:" + unitStr;
        }
        minLimit = min;
        maxLimit = max;
    }

    /**
     * Shallow copy by index; a null source throws NullPointerException at size().
     */
    private <T> List<T> cloneList(List<T> srcList) {
        List<T> desList = new ArrayList<T>();
        for (int i = 0; i < srcList.size(); i++) {
            desList.add(srcList.get(i));
        }
        return desList;
    }

    @Override
    protected void drawLabelTextAndBackground(Canvas canvas, char[] labelBuffer, int startIndex, int numChars, int autoBackgroundColor) {
        super.drawLabelTextAndBackground(canvas, labelBuffer, startIndex, numChars, autoBackgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // The library draws lines and axes first, so the text added below is painted on top of
        // them.
        super.draw(canvas);
        // With no coloured lines there is no paint to draw with, so the unit, legend and limit
        // labels are all skipped.
        if (paints == null || paints.size() == 0) {
            return;
        }
        // Every legend name starts at the same x, so the widest one decides where the column sits
        // and ends RIGHT_INTERVAL from the right edge.
        maxWidth = GetMaxTextWidth();
        float intervalTop = TEXT_INTERVAL;
        Rect chartContentRect = computator.getContentRectMinusAllMargins();
        if (unitStr != null) {
            // Drawn in the first line's colour, with its baseline one TEXT_INTERVAL below the
            // content top.
            canvas.drawText(unitStr, chartContentRect.left + TEXT_INTERVAL, chartContentRect.top + intervalTop, paints.get(0));
        }
        for (int i = 0; i < paints.size(); i++) {
            SeriesInfo info = seriesInfos.get(i);
            // An empty series gets no legend row, but i still advances, so a blank row is left in
            // its place.
            if (info.getDataEntities().size() == 0) {
                continue;
            }
            String lineName = info.getSeriesText();
            // Example: right edge 700, RIGHT_INTERVAL 15 and maxWidth 80 put the text at 605; the
            // bar runs from 500 to 600, leaving 5 px before the text.
            float textX = chartContentRect.right - RIGHT_INTERVAL - maxWidth;
            // Row positions are fixed pixels (baseline 50, bar top 45) plus i rows, not offsets
            // from the content top; the 5 px bar sits just above the text baseline.
            float textY = (50) + i * intervalTop;
            float lineleft = textX - (100) - (5);
            float lineRight = lineleft + (100);
            float lineTop = 45 + i * intervalTop;
            float lineBottom = lineTop + 5;
            // The limit series are recognised only by these legend names, and their paints colour
            // the limit labels.
            if (lineName.equalsIgnoreCase("上限值")) {
                maxPaint = paints.get(i);
            }
            if (lineName.equalsIgnoreCase("下限值")) {
                minPaint = paints.get(i);
            }
            canvas.drawText(lineName, textX, textY, paints.get(i));
            canvas.drawRect(lineleft, lineTop, lineRight, lineBottom, paints.get(i));
        }
        drawLimitText(canvas);
    }

    private void drawLimitText(Canvas canvas) {
        Rect chartContentRect = computator.getContentRectMinusAllMargins();
        if (minLimit != null && minPaint != null) {
            // computeRawY turns the data value into a pixel y on the canvas.
            float minYLogicValue = computator.computeRawY(minLimit.floatValue());
            String minLabelContent = "下限值:" + minLimit.floatValue();
            float minXLogicValue = chartContentRect.left + TEXT_INTERVAL;
            // The lower-limit label goes below its line (y + LIMIT_INTERVAL + textSize) unless it
            // would pass the bottom edge; then it goes above. Example: line at 400, textSize 18,
            // gap 10 gives 428; with the bottom at 420 it gives 390 instead.
            if (minYLogicValue + textSize + LIMIT_INTERVAL > chartContentRect.bottom) {
                minYLogicValue = minYLogicValue - LIMIT_INTERVAL;
            } else {
                minYLogicValue = minYLogicValue + LIMIT_INTERVAL + textSize;
            }
            canvas.drawText(minLabelContent, minXLogicValue, minYLogicValue, minPaint);
        }

        if (maxLimit != null && maxPaint != null) {
            float maxYLogicValue = computator.computeRawY(maxLimit.floatValue());
            String maxLabelContent = "上限值:" + maxLimit.floatValue();
            float maxXLogicValue = chartContentRect.left + TEXT_INTERVAL;
            // The upper-limit label goes above its line unless its top would reach into the first
            // three text rows below the content top, where the unit caption is drawn; then it goes
            // below.
            if (maxYLogicValue - textSize - LIMIT_INTERVAL < (chartContentRect.top + 3 * TEXT_INTERVAL)) {
                maxYLogicValue = maxYLogicValue + LIMIT_INTERVAL + textSize;
            } else {
                maxYLogicValue = maxYLogicValue - LIMIT_INTERVAL;
            }
            canvas.drawText(maxLabelContent, maxXLogicValue, maxYLogicValue, maxPaint);
        }
    }

    /**
     * Measures each series name with its own paint, empty series included, and keeps the largest;
     * returns 0 when there are no paints.
     */
    private float GetMaxTextWidth() {
        float maxWidth = 0;
        for (int i = 0; i < paints.size(); i++) {
            String lineName = seriesInfos.get(i).getSeriesText();
            float messureWidth = paints.get(i).measureText(lineName);
            if (maxWidth > messureWidth) {
                continue;
            }
            maxWidth = messureWidth;
        }
        return maxWidth;
    }
}
