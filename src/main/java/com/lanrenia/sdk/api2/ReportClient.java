/*
 * Sends analytics reports (device install, login, logout, payment, level, version) to fixed
 * endpoints in EndpointsLegacy. Each report method builds a fresh parameter map and stamps it with
 * the current time in milliseconds. It then signs the map with SignUtil using the caller's private
 * key, adds the result as "sign" and hands the map to sendGetRequest. sendGetRequest runs the GET
 * on a new background thread through HttpHelper, and the reply comes back on the main thread,
 * where it is only logged; callers get nothing back. The single shared instance holds no state.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.http2.HttpCallback;
import com.lanrenia.sdk.http2.HttpHelper;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.n.JsonResponse;
import com.lanrenia.sdk.util.LogUtils;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportClient {

    private static ReportClient instance;

    /**
     * Lazily creates the single instance with double-checked locking. The outer null test skips
     * the lock once the instance exists, and the inner test stops two threads that both passed the
     * outer test from each creating one.
     */
    public static ReportClient getInstance() {

        if (instance == null) {
            synchronized (ReportClient.class) {
                if (instance == null)
                    instance = new ReportClient();
            }
        }
        return instance;
    }

    private ReportClient() {

    }

    /**
     * Returns at once, and the response is handled later on the main thread. The url given to the
     * callback is the endpoint without its query string, so log lines name the endpoint, not the
     * parameters. A body code of 200 is logged as success, -103 logs the server message at debug
     * level, and any other code logs it as a warning; HTTP failures and non-200 statuses arrive at
     * onError.
     */
    public void sendGetRequest(String url, Map<String, String> params) {
        HttpHelper.requestAsyncWithParams(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {

                String json = (String)data;
                JsonResponse response = JsonResponse.fromJson(json);
                if (response.getCode() == 200) {
                    LogUtils.debug(url + " collection success");
                } else if (response.getCode() == -103) {
                    LogUtils.debug(response.getMsg());
                } else {
                   LogUtils.warn(response.getMsg());
                }
            }

            @Override
            public void onError(String url, Throwable e) {
                LogUtils.error(url, e);
            }
        });

    }

    public void reportDevice(String gameId, String privateKey, String deviceUuid, String channelName, String imei, String mac, String androidId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("gid", gameId);
            params.put("device", deviceUuid);
            params.put("channel", channelName);
            params.put("os", "android");
            params.put("imei", imei);
            params.put("mac", mac);
            params.put("androidid", androidId);
            params.put("time", System.currentTimeMillis() + "");
            // The signature covers every key put so far; "sign" is added afterwards, so it is
            // never part of its own input.
            String sign = SignUtil.sign(params, privateKey);
            params.put("sign", sign);

        sendGetRequest(EndpointsLegacy.INSTALL, params);
    }

    public void reportLogin(String gameId, String privateKey, String deviceUuid, String channelName, String uid, String uname) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        params.put("uid", uid);
        params.put("cuid", uname);
        params.put("device", deviceUuid);
        params.put("channel", channelName);
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        String sign = SignUtil.sign(params, privateKey);
        params.put("sign", sign);
        sendGetRequest(EndpointsLegacy.LOGIN, params);
    }

    /**
     * Unlike reportLogin, no "os" field is put, so the signed set has one key fewer.
     */
    public void reportLogout(String gameId, String privateKey, String deviceUuid, String channelName, String uid, String uname) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        params.put("uid", uid);
        params.put("cuid", uname);
        params.put("device", deviceUuid);
        params.put("channel", channelName);
        params.put("time", System.currentTimeMillis() + "");
        String sign = SignUtil.sign(params, privateKey);
        params.put("sign", sign);
        sendGetRequest(EndpointsLegacy.LOGOUT, params);
    }

    /**
     * Order id and money are passed through as the given strings; nothing here formats or checks
     * them.
     */
    public void reportPayment(String gameId, String privateKey, String deviceUuid, String channelName, String uid, String uname, String order, String money) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        params.put("uid", uid);
        params.put("cuid", uname);
        params.put("orderid", order);
        params.put("paymoney", money);
        params.put("channel", channelName);
        params.put("device", deviceUuid);
        params.put("time", System.currentTimeMillis() + "");
        String sign = SignUtil.sign(params, privateKey);
        params.put("sign", sign);
        sendGetRequest(EndpointsLegacy.PAY_LOG, params);
    }

    /**
     * Sends server id and level, and no device, channel or os fields.
     */
    public void reportLevel(String gameId,
                            String privateKey,
                            String uid,
                            String uname,
                            String serverId,
                            String role,
                            String level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        params.put("uid", uid);
        params.put("cuid", uname);
        params.put("sid", serverId);
        params.put("level", level);
        params.put("time", System.currentTimeMillis() + "");

        String sign = SignUtil.sign(params, privateKey);
        params.put("sign", sign);

        // role is added after signing, so it is not part of the signature
        params.put("role", UrlUtils.urlEncode(role));
        // fetchWithParams passes every value through URLEncoder, including the role value already
        // run through UrlUtils.urlEncode.
        sendGetRequest(EndpointsLegacy.ROLE_INFO_V1, params);
    }

    public void reportVersion(String gameId, String privateKey, String deviceUuid, String channelName, int code, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        params.put("device", deviceUuid);
        params.put("channel", channelName);
        params.put("versionCode", code + "");
        params.put("versionName", name);
        // The fixed cpsCode and cpsName strings are put before signing, so they are covered by the
        // signature like the caller's values.
        params.put("cpsCode", "189");
        params.put("cpsName", "1.8.9");
        params.put("os", "android");
        params.put("time", System.currentTimeMillis() + "");
        String sign = SignUtil.sign(params, privateKey);
        params.put("sign", sign);
        sendGetRequest(EndpointsLegacy.INDEX_SDK, params);
    }
    
}
