/*
 * Sends debug-level messages to logcat, under a fixed tag or one the caller gives.
 */
package com.melmevo.function.message;

import android.util.Log;

public class XLog {
    private static final String TAG = "liuliang";

    public static void xLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void xLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
