/*
 * Resolves a channel name in three tiers. The first is a static in-memory value. The second is the
 * default SharedPreferences, used only while the stored version code matches the installed one.
 * The third scans the APK's zip entries under META-INF. A value found in the APK is saved along
 * with the version code. The caller's default is returned only when all tiers come up empty, and
 * it is never cached, so the next call repeats the full lookup.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    private static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromPrefs(context);  // 从SP中读取
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // Saving here means the zip scan runs once per installed version; after an update the
        // version check in readChannelFromPrefs fails and the APK is scanned again.
        channel = readChannelFromApk(context, "yxchannel");  // 从APK中读取
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        return defaultChannel; //默认value
    }

    /**
     * 从apk的META-INF中读取渠道号
     */
    private static String readChannelFromApk(Context context, String channelKey) {
        String channel = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Uses the first matching entry. startsWith also matches longer names such as
                // META-INF/yxchannelX_y.
                if (entryName.startsWith(key)) {//META-INF/yxchannel_
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore. For example,
        // META-INF/yxchannel_abc_1 gives "abc_1". A name without an underscore, with only a
        // trailing one, or no match at all gives an empty string, because split drops trailing
        // empty parts and leaves fewer than two.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return channel.substring(split[0].length() + 1);
        }
        return "";
    }

    /**
     * 把渠道号保存到SharedPreferences，以及versionCode进行存储
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("yxchannel", channel);
        edit.putInt("yxchannel_version", getVersionCode(context));
        // commit writes synchronously, so the stored pair is on disk before getChannel returns.
        edit.commit();
    }

    /**
     * 从SharedPreferences获取渠道名，如果获取之前保存的版本号和当前的不一样则返回空字符串
     */
    private static String readChannelFromPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int currentVersionCode = getVersionCode(context);
        // A version code of -1 on either side means it could not be read or was never saved, and
        // both cases force an APK scan.
        if (currentVersionCode == -1) {
            return "";
        }
        int codeFromPrefs = sp.getInt("yxchannel_version", -1);
        if (codeFromPrefs == -1) {
            return "";
        }
        //之前保存的版本号和现在的不一样，则返回空字符串
        if (currentVersionCode != codeFromPrefs) {
            return "";
        }
        return sp.getString("yxchannel", "");
    }

    /**
     * 获取版本号
     */
    private static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws.
        int code = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
