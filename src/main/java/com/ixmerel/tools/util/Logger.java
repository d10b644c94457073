/*
 * Forwards every message to selnotia.log.Logger under one fixed tag. Only debug output can be
 * switched off; log, info and error always forward.
 */
package com.ixmerel.tools.util;

/**
 * 工具库的日志：只带消息，统一用 "ixmerel" 作标签写到 selnotia.log.Logger。
 */
public class Logger {
    static final String TAG = "ixmerel";
    /**
     * One static switch for the whole process. It starts on and is not synchronized.
     */
    static boolean debug = true;

    /** false 时不再输出 debug 日志 */
    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String msg) {
        selnotia.log.Logger.log(TAG, msg);
    }

    public static void log(String msg, Throwable e) {
        // The throwable is joined by string concatenation, so only its toString (class and
        // message) is written, not the stack trace.
        selnotia.log.Logger.log(TAG, msg + " " + e);
    }

    public static void debug(String msg) {
        if (debug) {
            selnotia.log.Logger.debug(TAG, msg);
        }
    }

    public static void info(String msg) {
        selnotia.log.Logger.info(TAG, msg);
    }

    public static void error(String msg) {
        selnotia.log.Logger.error(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        selnotia.log.Logger.error(TAG, msg + " " + e);
    }
}
