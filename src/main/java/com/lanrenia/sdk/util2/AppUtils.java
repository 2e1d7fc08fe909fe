/*
 * Reads app facts through PackageManager, such as name, version and the MD5 of the signing
 * certificate, and also installs APK files and exits the process. Methods without a Context
 * parameter use SdkCore.getContext(), so that context has to be available before they are called.
 */
package com.lanrenia.sdk.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;

import com.lanrenia.sdk.core.SdkCore;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * @Title: AppUtils
 * @Package com.lanrenia.sdk.util2
 */

public class AppUtils {

    /**
     * Get package info.
     *
     * @param context Context
     * @param packageName 包名
     * @return PackageInfo
     */
    private static PackageInfo getPackageInfo(final Context context, final String packageName) {
        // Flags 0 fetch only basic fields. An unknown package prints the exception and returns
        // null.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取自己的PackageInfo
     */
    private static PackageInfo getSelfPackageInfo() {
        Context context = SdkCore.getContext();
        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * 获取自己的包名
     */
    public static String getPackageName() {
        return SdkCore.getContext().getPackageName();
    }


    /**
     * Return the application's name.
     *
     * @param context Context
     * @return the application's name
     */
    public static String getAppName(final Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        int labelRes = ai.labelRes;
        // labelRes 0 means the label was written as literal text, so nonLocalizedLabel is used.
        // Otherwise the string resource is resolved for the current locale.
        return labelRes == 0 ? ai.nonLocalizedLabel.toString() : context.getString(labelRes);
    }


    /**
     * Return the application's version code.
     *
     * @return the application's version code
     */
    public static int getVersionCode() {
        return getSelfPackageInfo().versionCode;
    }


    /**
     * Return the application's version name.
     *
     * @return the application's version name
     */
    public static String getVersionName() {
        return getSelfPackageInfo().versionName;
    }

    /**
     * Return the application's version code.
     *
     * @return the application's version code
     */
    public static int getVersionCode(final Context context) {
        // Same as getVersionCode() but uses the caller's context instead of SdkCore's.
        return getPackageInfo(context,context.getPackageName()).versionCode;
    }

    /**
     * 获得应用签名MD5
     */
    public static String getSignatureMd5() {
        return getSignatureMd5(SdkCore.getContext(), getPackageName());
    }

    /**
     * 获得应用签名MD5
     */
    public static String getSignatureMd5(Context appContext, String packageName) {
        // An empty string means no installed package matched packageName.
        Signature signature = getSignature(appContext,packageName);
        if (signature == null) {
            return "";
        }
        return md5Hex(signature.toByteArray());

    }

    public static Signature getSignature(Context appContext, String packageName){
        PackageManager pm = appContext.getPackageManager();
        // Lists every installed package with its signatures and scans for a matching name, instead
        // of querying that one package.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packageInfos) {
            String name = packageInfo.packageName;
            if (name.equals(packageName)) {
                // Only the first signature is used, so for a package with several signers only
                // that one is hashed.
                return packageInfo.signatures[0];
            }
        }
        return null;
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bytes){
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            byte[] message = md5.digest();
            for (int i = 0; i < message.length; i++) {
                // toHexString drops leading zeros, so a '0' is prepended to single digits: byte
                // 0x0a gives "0a", not "a".
                if (Integer.toHexString(0xFF & message[i]).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xFF & message[i]));
                } else {
                    buffer.append(Integer.toHexString(0xFF & message[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * 安装APK
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            // An Activity launches the installer for result with request code 1; other contexts
            // just start it. Exceptions, for example when no activity handles the intent, are
            // printed and ignored.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用退出
     */
    public static void exitApp(){
        // Registered activities are finished first, then the process is killed; System.exit(1)
        // runs only if killProcess returns.
        ActivityStack.finishAll();
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

}
