/*
 * Wraps reads, writes and removals on one private SharedPreferences file whose name comes from the
 * static prefsName, which must be set before any call. Writes use apply, so they return before the
 * data reaches disk.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static String prefsName;

    /**
     * Removes all the given keys through one editor and a single apply; passing no keys still
     * applies an empty edit.
     */
    public static void remove(Context c, String... ps) {
        SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        for (String p : ps) {
            spe.remove(p);
        }
        spe.apply();
    }

    public static void putString(Context c, String k, String v) {
        SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(k, v);
        spe.apply();
    }

    public static String getStringOrDefault(Context c, String k, String v) {
        SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) {
            return v;
        }
        return sp.getString(k, v);
    }

    /**
     * Returns an empty string for a missing key; use getStringOrDefault to choose another
     * fallback.
     */
    public static String getString(Context c, String k) {
        SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        return sp.getString(k, "");
    }
}
