/*
 * Stand-in for the sensors' Bluetooth library (cn.net.zalvotia.tpmsservice), which is not served
 * anywhere. This file replaces the library's log helper L: InitApplication switches its debug
 * output off with L.isDebug = false.
 */
package cn.net.zalvotia.tpmsservice.utils;

import android.util.Log;

/**
 * The library's log helper. Info lines are written only while isDebug is true; errors always.
 */
public class L {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
