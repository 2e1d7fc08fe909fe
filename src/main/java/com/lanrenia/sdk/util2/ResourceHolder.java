/*
 * Caches a Context's Resources and package name in static fields when init is called; nothing here
 * reads them back.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Title: ResourceHolder
 * @Package com.lanrenia.sdk.util2
 * @Description: 资源文件
 */

public class ResourceHolder {

    private static Resources resources;
    private static String packageName;

    public static final void init(Context context){
        resources = context.getResources();
        packageName = context.getPackageName();
    }

}
