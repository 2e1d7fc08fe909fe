/*
 * Reports runtime permission state. A single shared instance, reached through a holder class,
 * checks one permission, and a static method checks a whole grant-result array.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * @Title: PermissionUtils
 * @Package com.lanrenia.sdk.util2
 */

public class PermissionUtils {

    private PermissionUtils() {

    }

    public static PermissionUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once, so every call gets the same instance.
     */
    private static class SingletonHolder {
        static PermissionUtils instance = new PermissionUtils();
    }

    /**
     * 检查权限
     * @return 是否已获得该权限
     */
    public boolean checkPermission (Context context, String permission) {
        // Before Android 6.0, permissions are granted at install time, so the answer is always
        // true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context,
                permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否获取了所有权限
     *
     * @param grantResults 权限集合
     * @return 是否获取所有权限
     */
    public static boolean isAllGranted(int[] grantResults) {
        // An empty array, which the system passes when a permission request is interrupted, counts
        // as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
