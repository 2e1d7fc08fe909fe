/*
 * Keeps the application Context in a static field; getContext returns null until init has run.
 */
package com.lanrenia.sdk.core;

import android.content.Context;

/**
 * 保存SDK的Application Context
 */

public class SdkCore {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
