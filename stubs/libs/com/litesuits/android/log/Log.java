// Stands in for litesuits android-common's Log: the same static calls, handed on to android.util.Log.
package com.litesuits.android.log;

public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, Throwable tr) {
        return android.util.Log.e(tag, "", tr);
    }
}
