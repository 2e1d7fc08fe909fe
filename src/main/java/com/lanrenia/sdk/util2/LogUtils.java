/*
 * Wraps android.util.Log. Each message is prefixed with the calling thread, file, line and method,
 * and messages below a configurable level are dropped. Every call logs under the shared static
 * tag, so tag should be set first.
 */
package com.lanrenia.sdk.util2;

import android.util.Log;

/**
 *  作用:
 *   1.可以格式化输出到logcat的字符串 会输出线程名字
 *  2.可以控制日志输出级别
 *  3.可以很方便切断所有日志输出
 */
public  class LogUtils {

    /**
     * Starts at 0, below Log.VERBOSE (2), so everything prints until setLevel is called. Setting 8
     * is above Log.ERROR (6), so all four methods stay silent.
     */
    private static int level;
    public static String tag;

    /**
     * 设置  日志打印级别
     *  @param levelParams 日志级别
     */
    public static void setLevel (int levelParams){
        level = levelParams;
    }

    public static String getLevelName (){
        switch (level){
            case Log.DEBUG:
                return "DEBUG";
            case Log.ERROR:
                return "ERROR";
            case Log.INFO:
                return "INFO";
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.WARN:
                return "WARN";
            case 8:
                return "NOTPRINT";
            default:
                return "NULL";
        }
    }

    /**
     * Walks the stack from the top and skips native frames, Thread's own frames and LogUtils
     * frames, so the first frame left is whoever called debug, info, warn or error. A result looks
     * like "main:MainActivity.java 42 onCreate".
     */
    private static String callerLocation() {

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack == null) {
            return "";
        }
        for (StackTraceElement caller : stack) {

            if (!caller.isNativeMethod()
                    && !caller.getClassName().equals(Thread.class.getName())
                    && !caller.getClassName().equals(LogUtils.class.getName()))

                return (Thread.currentThread().getName() + ":" + caller.getFileName() + " " + caller.getLineNumber() + " " + caller.getMethodName()) ;
        }
        return "";
    }



    /**
     * 输出调用位置前缀
     */
    private static String buildPrefix() {
        return callerLocation() + "\n" + "log:"  ;
    }

    //调试丶测试用
    public static  void debug (Object message)
    {
        // The prefix, including the stack walk, is built even when the level check below then
        // drops the message.
        String messagePrefix = buildPrefix();

        // A message prints when its level is at least level. With level Log.WARN (5), debug (3)
        // and info (4) are dropped, while warn and error print.
        if (Log.DEBUG >= level) {
            Log.d(tag, messagePrefix + message);
        }

    }

    public static void info(Object message) {
        String messagePrefix = buildPrefix();
        if (Log.INFO >= level) {
           Log.i(tag, messagePrefix + message);
        }

    }

    public static void warn(Object message) {
        String messagePrefix = buildPrefix();
        if (Log.WARN >= level) {
            Log.w(tag, messagePrefix + message);
        }

    }

    public static void error(Object message) {
        String messagePrefix = buildPrefix();
        if (Log.ERROR >= level  ) {
            Log.e(tag, messagePrefix + message);
        }

    }
}
