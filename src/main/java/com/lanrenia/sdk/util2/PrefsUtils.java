/*
 * Stores and reads typed values in one private SharedPreferences file named by prefsName. Every
 * method reads prefsName on each call, so it must be set before first use, and changing it
 * switches later calls to another file.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Title: PrefsUtils
 * @Package com.lanrenia.sdk.util2
 * @Description: 本地存储
 */

public class PrefsUtils {

    public static String prefsName;

    /**
     * A put for an existing key overwrites its value, even if the old value had another type.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously and reports no error, but reads right afterwards
        // already see the new value in memory.
        editor.apply();// edit在进行修改时，都会开启一个内存镜像，对镜像进行修改，只有调用apply() 或 commit()才能真正对文件进行修改
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();// edit在进行修改时，都会开启一个内存镜像，对镜像进行修改，只有调用apply() 或 commit()才能真正对文件进行修改
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();// edit在进行修改时，都会开启一个内存镜像，对镜像进行修改，只有调用apply() 或 commit()才能真正对文件进行修改
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();// edit在进行修改时，都会开启一个内存镜像，对镜像进行修改，只有调用apply() 或 commit()才能真正对文件进行修改
    }

    /**
     * @param defaultValue 当获取不到key磁盘对应的value时，则返回默认值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }
        // A missing key gives defaultValue. A key stored with another type throws
        // ClassCastException.
        return sp.getInt(key, defaultValue);
    }

    /**
     * @param defaultValue 当获取不到key磁盘对应的value时，则返回默认值
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }
        // As with getInt, a key stored as an int rather than a long throws ClassCastException
        // instead of returning defaultValue.
        return sp.getLong(key, defaultValue);
    }

    /**
     * @param key          读取哪个key的value
     * @return 获取不到时返回空字符串
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        // A missing key gives "", which is indistinguishable from a stored empty string.
        return sp.getString(key, "");
    }
}
