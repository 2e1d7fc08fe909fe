/*
 * Handles a dialog button click by opening the system's app-details settings page for this app.
 */
package com.lanrenia.sdk.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * @Title: PermissionSettingsListener
 * @Package com.lanrenia.sdk.util2
 */

class PermissionSettingsListener implements DialogInterface.OnClickListener {

    /**
     * Package-private and assigned by no constructor, so it must be set before the dialog is
     * clicked; otherwise the NullPointerException is caught and printed.
     */
    Activity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PackageInfo packageInfo = null;
        try {
            // The PackageInfo is fetched only for its packageName. The which argument is ignored,
            // so every button of the dialog opens the settings page.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            // 打开应用详情设置页
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageInfo.packageName));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
