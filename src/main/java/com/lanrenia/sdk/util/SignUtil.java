/*
 * sign delegates to StringUtils.sign; the two device getters read Build fields and ignore their
 * Context argument.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.os.Build;

import com.lanrenia.sdk.common.StringUtils;

import java.util.Map;

public class SignUtil {

    /**
     * 统计上报的签名，与接口签名同一算法
     */
    public static String sign(Map<String, String> params, String key) {
        return StringUtils.sign(params, key);
    }

    /**
     * Build.SERIAL is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }
}
