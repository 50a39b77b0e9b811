/*
 * Offers static methods named by log level; each one goes through print, which writes one entry to
 * Android's log and appends the stack trace when a throwable is given.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

/**
 * Log facade for the ad modules; a logging failure never reaches the caller.
 */
public final class LogTool {

    private LogTool() {
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        try {
            // String.valueOf turns a null tag or message into "null"; catching Throwable rather
            // than Exception also swallows Errors raised while logging.
            Log.println(priority, String.valueOf(tag),
                    tr == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(tr));
        } catch (Throwable ignored) {
            // logging is best effort
        }
    }
}
