package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;

import lecho.lib.hellocharts.renderer.AxesRenderer;
import lecho.lib.hellocharts.view.Chart;

/**
 * Axes renderer that adds nothing to AxesRenderer; the constructor only passes its arguments
 * through.
 */
class TimeChartRender extends AxesRenderer {

    public TimeChartRender(Context context, Chart chart) {
        super(context, chart);
    }
}
