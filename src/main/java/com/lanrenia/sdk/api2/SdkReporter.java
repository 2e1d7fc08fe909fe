/*
 * Sends signed analytics events to the EndpointsPrimary URLs, adding the device IP to each and
 * keeping transport failures on disk for replay. Report methods build a parameter map, sign it
 * with the config's appId and pass it to postRequest, which sends it asynchronously. On a
 * transport error, the request's query string is appended to a newline-separated list in
 * preferences under the callback's URL. retryFailedReports runs after install, logout, payment and
 * role-info reports; it replays the saved register, payment and role-info lines and removes each
 * only after a code-200 reply. Non-200 replies are logged and never saved.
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
 * 数据采集 API 请求
 */
public class SdkReporter {
    /**
     * Shared instance created on the first getInstance call, checked before and after taking the
     * class lock.
     */
    private static SdkReporter instance;

    @SuppressWarnings("unused")
    public static SdkReporter getInstance() {
        if (instance == null) {
            synchronized (SdkReporter.class) {
                if (instance == null) {
                    instance = new SdkReporter();
                }
            }
        }
        return instance;
    }

    private SdkReporter() {
        // non-public
    }

    /**
     * Returns immediately. Code 200 logs success and -103 logs at debug level; any other code logs
     * a warning prefixed with the endpoint passed in rather than the callback URL.
     */
    public void postRequest(final AnalyConfig config, final String endpoint, final Map<String, String> params) {
        HttpHelper.requestAsyncWithParams(endpoint, params, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                JsonResponse jsonResponse = JsonResponse.fromJson((String) response);
                if (jsonResponse.getCode() == 200) {
                    LogUtils.debug(url + " collection success");
                } else if (jsonResponse.getCode() == -103) {
                    LogUtils.debug(jsonResponse.getMsg());
                } else {
                    LogUtils.warn(endpoint + "," + jsonResponse.getMsg());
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
     * The install report includes the IMEI, MAC, Android id and IP, then starts a replay pass that
     * runs alongside this request.
     */
    public void reportInstall(AnalyConfig config, String deviceUuid, String imei, String wifiMac, String androidId, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("device", deviceUuid);
        params.put("os", "android");
        params.put("imei", imei);
        params.put("mac", wifiMac);
        params.put("device_ip", ip);
        params.put("androidid", androidId);
        // The timestamp is signed with the rest; on failure it is saved and replayed unchanged
        // inside the stored query.
        params.put("time", System.currentTimeMillis() + "");
        // Signs the map as filled so far; keys put after this line are sent unsigned.
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsPrimary.INSTALL, params);

        retryFailedReports(config);
    }

    /**
     * Register sends the login type under reg_type plus an area field. It triggers no replay
     * itself, but its saved failures are replayed by other reports.
     */
    public void reportRegister(AnalyConfig config, String deviceUuid, String userId, String userName, String loginType, String area, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("reg_type", loginType);
        params.put("area", area);
        params.put("device", deviceUuid);
        params.put("device_ip", ip);
        params.put("channel", config.channel);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsPrimary.REGISTER, params);
    }

    /**
     * 试玩登录
     */
    public void reportLoginTrial(AnalyConfig config, String deviceUuid, String userId, String userName, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("uid", userId);
        params.put("device_ip", ip);
        params.put("username", userName);
        // Trial login always sends the fixed login_type 2, while reportLogin takes the value from
        // the caller.
        params.put("login_type", "2");
        params.put("device", deviceUuid);
        params.put("channel", config.channel);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsPrimary.LOGIN_TRIAL, params);
    }

    /**
     * Login failures are saved like all others, but the replay pass does not read the login URL.
     */
    public void reportLogin(AnalyConfig config, String deviceUuid, String userId, String userName, String loginType, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("uid", userId);
        params.put("device_ip", ip);
        params.put("username", userName);
        params.put("login_type", loginType);

        params.put("device", deviceUuid);
        params.put("channel", config.channel);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsPrimary.LOGIN, params);
    }

    /**
     * Logout sends no os field and triggers a replay pass after posting.
     */
    public void reportLogout(AnalyConfig config, String deviceUuid, String userId, String userName, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("uid", userId);
        params.put("device_ip", ip);
        params.put("username", userName);
        params.put("device", deviceUuid);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config, EndpointsPrimary.LOGOUT, params);
        retryFailedReports(config);
    }

    /**
     * Payment adds product, currency, role and server fields to the order and amount that the
     * Extended version sends.
     */
    public void reportPayment(AnalyConfig config, String deviceUuid, String userId, String userName, String orderId,
                              String productId, String price, String currency, String roleId, String serverId, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("username", userName);
        params.put("gid", config.appKey);
        params.put("orderid", orderId);
        params.put("paymoney", price);
        params.put("device_ip", ip);
        params.put("channel", config.channel);
        params.put("device", deviceUuid);
        params.put("cp_role_id", roleId);
        params.put("product_id", productId);
        params.put("currency_code", currency);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));
        // Put after signing, so the server id is sent but not covered by the signature.
        params.put("sid", serverId);

        postRequest(config, EndpointsPrimary.PAY_LOG, params);
        retryFailedReports(config);
    }

    /**
     * The role report carries the role id and level but no channel, device or os.
     */
    public void reportRoleInfo(AnalyConfig config, String userId, String userName, String serverId, String roleId, String roleName, String roleLevel, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("uid", userId);
        params.put("username", userName);
        params.put("sid", serverId);
        params.put("device_ip", ip);
        params.put("cp_role_id", roleId);
        params.put("level", roleLevel);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));
        // Put after signing and URL-encoded first, so the role name is outside the signature.
        params.put("role", UrlUtils.urlEncode(roleName));

        postRequest(config, EndpointsPrimary.ROLE_INFO, params);
        retryFailedReports(config);
    }

    public void reportSdkVersion(AnalyConfig config, String deviceUuid, int versionCode, String versionName, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.appKey);
        params.put("channel", config.channel);
        params.put("device_uuid", deviceUuid);
        // versionCode is sent as decimal text, so 25 is sent as "25".
        params.put("sdk_vercode", versionCode + "");
        params.put("device_ip", ip);
        params.put("sdk_vername", versionName);
        // Fixed literals, independent of the versionCode and versionName arguments.
        params.put("cpssdk_vercode", "189");
        params.put("cpssdk_vername", "1.8.9");
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));
        postRequest(config, EndpointsPrimary.INDEX_SDK, params);
        // no need to retry on failed
    }

    /**
     * The activity report sends the device id under device_id rather than device and triggers no
     * replay.
     */
    public void reportActive(AnalyConfig config, String deviceUuid, String userId, String userName, String actType, String ip){

        Map<String,String> params = new HashMap<>();
        params.put("gid",config.appKey);
        params.put("channel",config.channel);
        params.put("uid",userId);
        params.put("username",userName);
        params.put("active_type",actType);
        params.put("device_ip",ip);
        params.put("device_id",deviceUuid);
        params.put("os","android");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", SignUtil.sign(params, config.appId));

        postRequest(config,EndpointsPrimary.ACTIVE, params);
    }

    @SuppressWarnings("WeakerAccess")
    public void retryFailedReports(final AnalyConfig config) {
        // Only these three URLs are replayed; an absent key reads as an empty string.
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put(EndpointsPrimary.REGISTER, PrefsUtils.getStringOrDefault(config.context, EndpointsPrimary.REGISTER, ""));
        jsonMap.put(EndpointsPrimary.PAY_LOG, PrefsUtils.getStringOrDefault(config.context, EndpointsPrimary.PAY_LOG, ""));
        jsonMap.put(EndpointsPrimary.ROLE_INFO, PrefsUtils.getStringOrDefault(config.context, EndpointsPrimary.ROLE_INFO, ""));

        Set<Map.Entry<String, String>> entries = jsonMap.entrySet();
        for (final Map.Entry<String, String> entry : entries) {
            final String key = entry.getKey();
            String json = entry.getValue();
            // Skips URLs with nothing pending, including lists emptied by earlier replays.
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            // Each saved line becomes its own request and all are fired at once; split drops a
            // trailing empty piece, so no empty query is sent.
            for (final String query : json.split("\n")) {
                // The stored query string is appended to the endpoint as is and sent through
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
