/*
 * Writes info-level log lines under the tag "flutter".
 */
package com.lordarex.xchxshop.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "flutter";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
