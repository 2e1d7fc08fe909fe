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
            value = String.valueOf(applicationInfo.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }
}
