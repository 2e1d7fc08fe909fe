/*
 * Builds the request language tag from the default Locale; getLocale, getClientId and
 * getClientInfo all return that same tag.
 */
package com.lanrenia.sdk.util2;

import android.os.Build;

import java.util.Locale;

/**
 * 设备信息：接口的语言参数 l
 */

public class DeviceInfo {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 当前语言，如 zh-TW
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Locale zh_TW gives zh-TW; a locale with no country, such as en, gives just en.
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getLocale() {
        return getLanguage();
    }

    public static String getClientId() {
        return getLanguage();
    }

    public static String getClientInfo() {
        return getLanguage();
    }
}
