/*
 * Reads and writes single string, boolean and int values in one named SharedPreferences file,
 * opened in private mode on every call.
 */
package com.lanrenia.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存
 *
 */
public class PrefsStore {

    private final Context context;
    private final String prefsName;

    public PrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public void putString(String key, String value) {
        // Opening by name on each call returns the same shared instance, since Android keeps one
        // SharedPreferences object per name.
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);

        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting whether the write succeeded.
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns defValue when the key is missing; a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

}
