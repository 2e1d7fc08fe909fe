/*
 * Posts a signed install event to EndpointsMinimal.INSTALL without an AnalyConfig. reportInstall
 * builds the parameter map from its own arguments, signs it with appId and passes it to
 * postRequest. postRequest sends the request asynchronously and only logs the outcome; unlike the
 * other reporters, it saves nothing for retry.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.http2.HttpCallback;
import com.lanrenia.sdk.http2.HttpHelper;
import com.lanrenia.sdk.n.JsonResponse;
import com.lanrenia.sdk.util.LogUtils;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * API Request
 */
public class MinimalReporter {
    /**
     * Shared instance created on the first getInstance call, checked before and after taking the
     * class lock.
     */
    private static MinimalReporter instance;

    public static MinimalReporter getInstance() {
        if (instance == null) {
            synchronized (MinimalReporter.class) {
                if (instance == null) {
                    instance = new MinimalReporter();
                }
            }
        }
        return instance;
    }

    private MinimalReporter() {
        // non-public
    }

    /**
     * Code 200 logs success, -103 logs at debug level and any other code logs a warning; a
     * transport error is logged and dropped.
     */
    public void postRequest(final String endpoint, final Map<String, String> params) {
        HttpHelper.requestAsyncWithParams(endpoint, params, new HttpCallback() {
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
            }
        });
    }

    public void reportInstall(String appKey, String appId, String deviceUuid, String channel, String deviceId, String wifiMac, String androidId) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", appKey);
        params.put("device", deviceUuid);
        params.put("channel", channel);
        params.put("os", "android");
        // The deviceId argument is sent under the imei key.
        params.put("imei", deviceId);
        params.put("mac", wifiMac);
        params.put("androidid", androidId);
        params.put("time", System.currentTimeMillis() + "");
        // The signature covers every field above, including the timestamp.
        params.put("sign", SignUtil.sign(params, appId));
        postRequest(EndpointsMinimal.INSTALL, params);
    }
}
