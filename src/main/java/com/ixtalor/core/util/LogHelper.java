/*
 * Writes debug and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.ixtalor.core.util;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "XTSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
