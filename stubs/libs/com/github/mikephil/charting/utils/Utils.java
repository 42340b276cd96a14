// Stands in for MPAndroidChart's (2.x) Utils: keeps the context's display metrics for dp conversions.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class Utils {

    private static DisplayMetrics mMetrics;

    /** Must be called once before charts are built. */
    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        return mMetrics == null ? dp : dp * mMetrics.density;
    }
}
