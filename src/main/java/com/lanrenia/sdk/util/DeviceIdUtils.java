/*
 * Static helpers that read device identifiers, turning a null value into an empty string; getImei
 * and getMacAddress also swallow exceptions, and getDeviceUuid keeps a generated id in
 * preferences.
 */
package com.lanrenia.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备标识，取不到时返回空字符串
 */

public class DeviceIdUtils {

    public static String getDeviceUuid(Context context) {
        String uuid = PrefsUtils.getString(context, "YXKJ_DEVICE_UUID");
        // An empty stored value counts as missing, so a random UUID is made and saved once, then
        // read back on later calls.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefsUtils.putString(context, "YXKJ_DEVICE_UUID", uuid);
        }
        return uuid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Without READ_PHONE_STATE this returns an empty string instead of asking for the
            // permission; any exception from getDeviceId, such as a SecurityException on newer
            // Android, also ends in an empty string.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return notNull(tm.getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Missing connection info gives an empty string as well.
            return info == null ? "" : notNull(info.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return notNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }
}
