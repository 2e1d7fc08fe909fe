/*
 * Reads one meta-data value from the manifest's application element and returns it as a string.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * @Title: MetaDataUtils
 * @Package com.lanrenia.sdk.util2
 */

public class MetaDataUtils {

    public static String getMetaData(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String value;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Values of any type become text through String.valueOf, so integer 123 becomes "123".
            // A missing bundle, a missing key or a failed lookup all give "".
            Object data = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            value = data == null ? "" : String.valueOf(data);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }
}
