/*
 * Static helpers for the SDK. They cover MD5 request signing over sorted parameters, local
 * password checks that return a message or "", and login state kept in AcehandSDK.isLoginSuccess.
 * They also hold a stored safety-tip flag, a double-click guard and the local IP address.
 */
package com.lanrenia.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.core.SdkCore;
import com.lanrenia.sdk.crypto2.Md5Util;
import com.lanrenia.sdk.util.IpAddressUtils;
import com.lanrenia.sdk.util2.PrefsUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * 字符串、签名与登录状态工具
 */

public class StringUtils {

    private static long lastClickTime;

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 签名：参数按key排序，拼成 k1=v1&k2=v2 后接上key，取MD5
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Example: params {b=2, a=1} with key "k" become "a=1&b=2k", and the MD5 of that string is
        // returned. The key is appended with no separator.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return Md5Util.md5(sb.append(key).toString());
    }

    /**
     * 只对指定的字段签名
     */
    public static String signFields(Map<String, String> params, String key, String[] fields) {
        Map<String, String> needs = new TreeMap<>(params);
        // Keys not listed in fields are dropped, and listed fields that are absent are simply not
        // signed.
        needs.keySet().retainAll(Arrays.asList(fields));
        return sign(needs, key);
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * @return 错误提示，密码可用时返回空字符串
     */
    public static String validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return SdkCore.getContext().getString(R.string.acehand_please_enter_your_password);
        }
        // Example: "abc12" has five characters and gets the length message, while "abc123" passes.
        if (password.length() < 6) {
            return SdkCore.getContext().getString(R.string.acehand_password_length);
        }
        return "";
    }

    /**
     * 注册前检查密码只含字母和数字
     */
    public static String prevalidatePassword(String password) {
        // null passes, and so does "", because the pattern allows zero characters.
        if (password != null && !password.matches("[A-Za-z0-9]*")) {
            return SdkCore.getContext().getString(R.string.acehand_password_letters_digits);
        }
        return "";
    }

    public static boolean isLoggedIn(Context context) {
        // The context is not used; the answer comes from the static flag alone.
        return AcehandSDK.isLoginSuccess;
    }

    public static void clearLoginState(Context context) {
        AcehandSDK.isLoginSuccess = false;
    }

    /**
     * 安全提示（升级游客账号）是否已经显示过
     */
    public static boolean hasShownSafetyTips(Context context) {
        return PrefsUtils.getLong(context, "yxkj_tsSafetyTips", 0) > 0;
    }

    /**
     * 判断是否在快速双击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The first call is never fast, because lastClickTime starts at 0. Example: clicks at 1000
        // ms and 1300 ms make the second one fast, and lastClickTime stays at 1000. A click at
        // 1600 ms is then 600 ms later, counts as a new click, and updates lastClickTime.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static String fetchIp() {
        return IpAddressUtils.getLocalIpAddress(SdkCore.getContext());
    }
}
