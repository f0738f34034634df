/*
 * Wraps android.util.Log, writing debug, error and warning messages under one shared tag and
 * dropping all of them when DEBUG_ON is false.
 */
package com.app.iqube.catholicdevotion.utils;

import android.util.Log;

/**
 * Log utility
 *
 */
public class Logger {
    public static  boolean DEBUG_ON = true;
    public static String TAG = "CatholicApp";

    public static void d(String msg) {
        if(DEBUG_ON) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if(DEBUG_ON) {
            Log.e(TAG, msg);
        }
    }

    public static void w(String msg) {
        if(DEBUG_ON) {
            Log.w(TAG, msg);
        }
    }
}
