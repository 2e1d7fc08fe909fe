/*
 * Writes Android log lines under the shared static tag, each prefixed with the caller's thread,
 * file, line and method found by walking the current stack. debug, info and warn are gated by a
 * static minimum level, while error always logs and passes the throwable on to Log.e.
 */
package com.lanrenia.sdk.util;

import android.util.Log;

public class LogUtils {

    public static String tag = "Logger";

    /**
     * Defaults to 0, below every Log level constant, so all messages pass until setLevel raises
     * it; setting it to 8 (named NOTPRINT below) suppresses debug, info and warn.
     */
    private static int level;

    public static void setLevel(final int level) {
        LogUtils.level = level;
    }

    /**
     * Returns "NULL" for any level not listed, including the default 0.
     */
    public static String getLevelName() {
        String ln = "NULL";
        switch (level) {
            case Log.VERBOSE:
                ln = "VERBOSE";
                break;

            case Log.DEBUG:
                ln = "DEBUG";
                break;

            case Log.INFO:
                ln = "INFO";
                break;

            case Log.WARN:
                ln = "WARN";
                break;

            case Log.ERROR:
                ln = "ERROR";
                break;

            case 8:
                ln = "NOTPRINT";
                break;

            default:
                break;
        }
        return ln;
    }

    private static String getCallerLocation() {
        final StackTraceElement[] elements = Thread.currentThread()
                .getStackTrace();
        if (elements == null)
            return "";
        // Skips native frames, Thread's own frames and this class's frames; the first remaining
        // frame is the code that called the logger, formatted like "main:Foo.java 42 bar".
        for (final StackTraceElement element : elements) {
            if (element.isNativeMethod())
                continue;
            if (element.getClassName().equals(Thread.class.getName()))
                continue;
            if (element.getClassName().equals(LogUtils.class.getName()))
                continue;
            return new StringBuilder().append(Thread.currentThread().getName())
                    .append(":").append(element.getFileName()).append(" ")
                    .append(element.getLineNumber()).append(" ")
                    .append(element.getMethodName()).toString();
        }
        return "";
    }

    private static String buildPrefix() {
        return new StringBuilder().append(getCallerLocation()).append("\n")
                .append("log:").toString();
    }

    public static void debug(final Object msg) {
        final String prefix = buildPrefix();
        if (Log.DEBUG >= level)
            Log.d(LogUtils.tag, new StringBuilder().append(prefix).append(msg)
                    .toString());
    }

    public static void info(final Object msg) {
        final String prefix = buildPrefix();
        if (Log.INFO >= level)
            Log.i(LogUtils.tag, new StringBuilder().append(prefix).append(msg)
                    .toString());
    }

    /**
     * Logs without a level check. The throwable is passed separately, so Log.e appends its stack
     * trace after the message.
     */
    public static void error(final Object msg, final Throwable e) {
        final String prefix = getCallerLocation();
        Log.e(LogUtils.tag, new StringBuilder().append(prefix).append("\n")
                .append("Throwable:").append(msg).toString(), e);
    }

    public static void warn(final Object msg) {
        final String prefix = buildPrefix();
        if (Log.WARN >= level)
            Log.w(LogUtils.tag, new StringBuilder().append(prefix).append(msg)
                    .toString());
    }
}
