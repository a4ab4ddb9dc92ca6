/*
 * Static wrappers around android.util.Log. The one-argument forms write under the shared
 * "CallRecorder" tag and turn any object, null included, into text with String.valueOf; the
 * two-string forms pass the caller's tag through. log and debug both write at debug level.
 */
package com.drabeto.callrecorder.utils;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log under one tag unless a tag is given.
 */
public class AppLogger {

    private static final String TAG = "CallRecorder";

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        // The throwable is passed along as well, so Log also writes its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
