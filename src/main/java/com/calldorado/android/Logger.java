/*
 * Static wrappers that hand a tag and message to android.util.Log at verbose, debug, info, warn or
 * error level, or at error level with an exception.
 */
package com.calldorado.android;

import android.util.Log;

/**
 * The SDK's logging facade over android.util.Log.
 */
public final class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log; every
        // method here does the same.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
