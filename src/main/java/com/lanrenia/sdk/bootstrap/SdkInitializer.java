/*
 * Sets up SDK-wide services at startup: core, resources, screen metrics, the file root, preference
 * and log names, Volley logging and image loading. It also provides AES helpers whose output fits
 * in URLs.
 */
package com.lanrenia.sdk.bootstrap;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.lanrenia.sdk.core.SdkCore;
import com.lanrenia.sdk.cache.CacheManager;
import com.lanrenia.sdk.crypto.AesUtils;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.PrefsUtils;
import com.lanrenia.sdk.util2.ResourceHolder;
import com.lanrenia.sdk.util2.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class SdkInitializer {

    public static void init(Context context) {
        SdkCore.init(context);

        ResourceHolder.init(context);

        ScreenUtils.init(context);

        // setRootDir runs before FileUtils.getCrashDir is read for CacheManager below.
        FileUtils.setRootDir(context, "SampleSDK" + File.separator + context.getPackageName());

        PrefsUtils.prefsName = "SDK_PREFS_SAMPLE";

        LogUtils.tag = "SampleSDK";

        VolleyLog.TAG = "SampleSDK";

        VolleyLog.DEBUG = false;

        LogUtils.setLevel(Log.INFO);

        CacheManager.getInstance().init(false, FileUtils.getCrashDir().getPath());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    private static final String SEED = "YOUR_AES_KEY_16B";

    // Base64 characters '+' and '/' are swapped for '!' and '-' so the result is safe in URLs
    public static String encrypt(String text) {
        String encrypted = AesUtils.encrypt(SEED, text);

        encrypted = encrypted.replace("+", "!");
        encrypted = encrypted.replace("/", "-");

        return encrypted;
    }

    /**
     * Reverses encrypt's character swap. Standard Base64 never contains '!' or '-', so mapping
     * them back is unambiguous; for example, "a!b-" becomes "a+b/" before decryption.
     */
    public static String decrypt(String text) {
        text = text.replace("!", "+");
        text = text.replace("-", "/");

        return AesUtils.decrypt(SEED, text);
    }
}
