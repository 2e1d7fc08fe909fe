/*
 * Sends signed analytics events to the EndpointsExtended URLs and keeps transport failures in
 * preferences for later replay. Each report method fills a parameter map, signs it with the
 * config's appId and hands it to postRequest, which sends it asynchronously. On a transport error,
 * postRequest appends the request's query string to a newline-separated list stored under the
 * callback's URL. retryFailedReports runs after install, role-info, logout and payment reports; it
 * replays the saved register, payment and role-info lines and removes each line only after a
 * code-200 reply.
 */
package com.lanrenia.sdk.api2;

import android.text.TextUtils;

import com.lanrenia.sdk.analytics.AnalyticsAgent.AnalyConfig;
import com.lanrenia.sdk.http2.HttpCallback;
import com.lanrenia.sdk.http2.HttpHelper;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.n.JsonResponse;
import com.lanrenia.sdk.util.LogUtils;
import com.lanrenia.sdk.util.PrefsUtils;
import com.lanrenia.sdk.util.SignUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * API Request
 */
public class ExtendedReporter {
    /**
     * getInstance creates this on its first call, checking it before and after taking the class
     * lock.
     */
    private static ExtendedReporter instance;

    public static ExtendedReporter getInstance() {
        if (instance == null) {
            synchronized (ExtendedReporter.class) {
                if (instance == null) {
                    instance = new ExtendedReporter();
                }
            }
        }
        return instance;
    }

    private ExtendedReporter() {
        // non-public
    }

    /**
     * Returns at once. Code 200 logs success, -103 logs at debug level and any other code logs a
     * warning; none of these replies saves the request for retry.
     */
    public void postRequest(final AnalyConfig config, final String url, final Map<String, String> params) {
        HttpHelper.requestAsyncWithParams(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                JsonResponse jsonResponse = JsonResponse.fromJson((String) response);
                if (jsonResponse.getCode() == 200) {
                    LogUtils.debug(url + " collection success");
                } else if (jsonResponse.getCode() == -103) {
                    LogUtils.debug(jsonResponse.getMsg());
                } else {
                    LogUtils.warn(jsonResponse.getMsg());
                }
            }

            @Override
            public void onError(String url, Throwable error) {
                LogUtils.error(url, error);
                // 同一接口的失败记录逐行保存，不覆盖之前的
                String kept = PrefsUtils.getStringOrDefault(config.context, url, "");
                // A newline goes in only between lines: pending "a=1" plus a failed "b=2" stores
                // "a=1\nb=2", while a first failure stores just "b=2".
                PrefsUtils.putString(config.context, url, (kept.isEmpty() ? "" : kept + "\n") + UrlUtils.buildQueryString(params));
            }
        });
    }

    /**
     * Posts the device identifiers, then starts a replay pass that runs alongside this request
     * rather than after it.
     */
    public void reportInstall(AnalyConfig config, String deviceUuid, String imei, String wifiMac, String androidId) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("device", deviceUuid);
        params.put("os", "android");
        params.put("imei", imei);
        params.put("mac", wifiMac);
        params.put("androidid", androidId);
        // Millisecond timestamp, signed with the rest; on failure it is saved and replayed
        // unchanged inside the stored query.
        params.put("time", System.currentTimeMillis() + "");
        // Signs the map as filled so far; any key put after this line is sent but not signed.
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsExtended.INSTALL, params);
        retryFailedReports(config);
    }

    public void reportRegister(AnalyConfig config, String deviceUuid, String userId, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("device", deviceUuid);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        // Triggers no replay itself, but a failure saved here is replayed by the pass that other
        // reports start.
        postRequest(config, EndpointsExtended.REGISTER, params);
    }

    public void reportLogin(AnalyConfig config, String deviceUuid, String userId, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("device", deviceUuid);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        // Saved on failure like every report, though the replay pass reads only the register,
        // payment and role-info keys.
        postRequest(config, EndpointsExtended.LOGIN, params);
    }

    public void reportRoleInfo(AnalyConfig config, String userId, String userName, String serverId, String roleName, String roleLevel) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("sid", serverId);
        params.put("level", roleLevel);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));
        // Put after signing and URL-encoded first, so the role name is outside the signature.
        params.put("role", UrlUtils.urlEncode(roleName));

        postRequest(config, EndpointsExtended.ROLE_INFO_V1, params);
        retryFailedReports(config);
    }

    /**
     * Logout omits the os field sent by login and register.
     */
    public void reportLogout(AnalyConfig config, String deviceUuid, String userId, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("device", deviceUuid);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsExtended.LOGOUT, params);
        retryFailedReports(config);
    }

    public void reportPayment(AnalyConfig config, String deviceUuid, String userId, String userName, String orderId, String price) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("orderid", orderId);
        params.put("paymoney", price);
        params.put("device", deviceUuid);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsExtended.PAY_LOG, params);
        retryFailedReports(config);
    }

    /**
     * 试玩登录
     */
    public void reportLoginTrial(AnalyConfig config, String deviceUuid, String userId, String userName) {
        // Same fields as reportLogin, sent to the trial-login URL with no replay pass.
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("device", deviceUuid);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsExtended.LOGIN_TRIAL, params);
    }

    public void reportSdkVersion(AnalyConfig config, String deviceUuid, int versionCode, String versionName) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("device_uuid", deviceUuid);
        params.put("sdk_vercode", versionCode + "");
        params.put("sdk_vername", versionName);
        // Fixed literals, independent of the versionCode and versionName arguments.
        params.put("cpssdk_vercode", "189");
        params.put("cpssdk_vername", "1.8.9");
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));
        postRequest(config, EndpointsExtended.INDEX_SDK, params);
        // no need to retry on failed
    }

    /**
     * 失败重试机制
     */
    public void retryFailedReports(final AnalyConfig config) {
        Map<String, String> jsonMap = new HashMap<>();
        // Only these three URLs are replayed; an absent key reads as an empty string.
        jsonMap.put(EndpointsExtended.REGISTER, PrefsUtils.getStringOrDefault(config.context, EndpointsExtended.REGISTER, ""));
        jsonMap.put(EndpointsExtended.PAY_LOG, PrefsUtils.getStringOrDefault(config.context, EndpointsExtended.PAY_LOG, ""));
        jsonMap.put(EndpointsExtended.ROLE_INFO_V1, PrefsUtils.getStringOrDefault(config.context, EndpointsExtended.ROLE_INFO_V1, ""));

        Set<Map.Entry<String, String>> entries = jsonMap.entrySet();
        for (final Map.Entry<String, String> entry : entries) {
            final String key = entry.getKey();
            String json = entry.getValue();
            // Skips URLs with nothing pending, including lists emptied by earlier replays.
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            // Each saved line becomes its own request and all are fired at once, so "a=1\nb=2"
            // under the payment URL sends two requests; split drops a trailing empty piece.
            for (final String query : json.split("\n")) {
                // The stored query string is appended to the URL as is and sent through
                // requestAsync rather than the parameter-map call.
                HttpHelper.requestAsync(key + query, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object response) {
                        JsonResponse jsonResponse = JsonResponse.fromJson((String) response);
                        if (jsonResponse.getCode() == 200) {
                            LogUtils.debug(key + " remedy success");
                            // 只删除这一条，其间新存的失败记录留着
                            List<String> kept = new ArrayList<>(Arrays.asList(PrefsUtils.getStringOrDefault(config.context, key, "").split("\n")));
                            // remove drops only the first equal line, so a query saved twice needs
                            // two successful replays to clear.
                            kept.remove(query);
                            // Removing the last line stores an empty string, which later passes
                            // skip.
                            PrefsUtils.putString(config.context, key, TextUtils.join("\n", kept));
                        } else {
                            // A non-200 reply keeps the line for the next pass.
                            LogUtils.warn(jsonResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(String url, Throwable e) {
                        // Only logged; the line stays stored and is not added again.
                        LogUtils.error(url, e);
                    }
                });
            }
        }
    }
}
