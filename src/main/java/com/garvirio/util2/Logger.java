/*
 * Sends the app's log lines to android.util.Log at verbose, debug, info or error level, and the
 * overloads without a tag fall back to DEFAULT_TAG.
 */
package com.garvirio.util2;

import android.util.Log;

/**
 * Static front for android.util.Log. The one-argument forms log under DEFAULT_TAG. A null
 * message is logged as "null", since Log itself refuses one.
 */
public class Logger {

    public static final String DEFAULT_TAG = "AppLog";

    public static void log(String message) {
        log(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        // log writes at verbose level, the lowest that Log offers.
        Log.v(tag, String.valueOf(message));
    }

    /**
     * d, logError and logTag only forward to debug, error and log, so every call ends in one of
     * the four Log calls in this class.
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String message) {
        debug(DEFAULT_TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(DEFAULT_TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logTag(String tag, String message) {
        log(tag, message);
    }
}
