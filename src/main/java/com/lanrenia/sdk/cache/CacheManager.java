/*
 * Crash logger installed as the process-wide default handler for uncaught exceptions. Each crash
 * is written to its own file in the crash directory and then passed on to the handler that was
 * installed before.
 */
package com.lanrenia.sdk.cache;

import com.lanrenia.sdk.util2.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃日志：未捕获的异常写入崩溃目录，再交给原来的处理者
 */

public class CacheManager implements Thread.UncaughtExceptionHandler {

    private static CacheManager instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String crashDir;
    private boolean debug;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * @param debug    同时输出到日志
     * @param crashDir 崩溃日志目录
     */
    public void init(boolean debug, String crashDir) {
        this.debug = debug;
        this.crashDir = crashDir;
        // Only the first init registers this handler and remembers the previous one. Later calls
        // just update debug and crashDir.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // One file per crash, named from the current time in milliseconds.
        File file = new File(crashDir, "crash_" + System.currentTimeMillis() + ".log");
        // A write failure is printed and swallowed, so the exception still reaches the previous
        // handler.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debug) {
            LogUtils.error(ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
