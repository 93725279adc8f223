/*
 * Writes error-level messages to Android's log under one fixed tag.
 */
package com.melroro.ycwy.util;

import android.util.Log;

public class LOG {
    private static final String TAG = "ycwy";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
