/*
 * Sends signed GET requests to two member email endpoints, one to send an email and one to reset
 * it, and turns each JSON reply into a callback. Both methods build the same kind of parameter
 * map, sign it with the app key and hand it to the shared HTTP client with a fresh listener. The
 * listener treats ret 0 as success and wraps data.default in an EmptyInfo. Any other ret, a parse
 * failure or a transport exception goes to onError. App id, app key and locale are read once, when
 * the single instance is built.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import static com.google.common.base.Preconditions.checkNotNull;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.http.HttpClient.HttpCallback;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.DeviceInfo;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 邮件业务类
 */
public class EmailService implements EmptyInfoSource {
    private static EmailService instance;
    private PrefsStore prefs;
    private Resources resources;
    private final String appId;
    private final String appKey;
    private final String locale;

    private EmailService(@NonNull Context context) {
        checkNotNull(context);
        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();
        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        locale = DeviceInfo.getLocale();
    }

    /**
     * Only the first call's context is used; a different context takes effect only after
     * clearInstance.
     */
    public static EmailService getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EmailService(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }


    /**
     * 发送邮件
     */

    public void sendEmail(String userName, String email, String type, @NonNull EmptyInfoCallback callback) {
        checkNotNull(callback);

        //参数
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("username", userName);//用户名
        map.put("email", email);//邮箱
        // Concatenating with an empty string turns a null type into the text "null", whereas
        // resetEmail puts the raw value.
        map.put("for", type + "");
        map.put("l", locale);//语言
        // Milliseconds since the epoch, as decimal text.
        map.put("ts", System.currentTimeMillis() + "");//当前时间
        // The signature is computed before the sign entry is added, so it covers every other
        // parameter, timestamp included.
        String sign = StringUtils.sign(map, appKey);
        map.put("sign", sign);//签名
        //发送http请求（网络请求）
        String url = "https://api.vendor.example/member/sendEmail";
        HttpClient.getInstance().get(url,map,listener(callback), false);
    }

    /**
     发送resetEmail请求
     */

    public void resetEmail(String userName, String code, String type, @NonNull EmptyInfoCallback callback) {
        checkNotNull(callback);

        //参数
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("username", userName);//用户名
        map.put("code", code);//code码
        map.put("for", type);
        map.put("l", locale);//语言
        map.put("ts", System.currentTimeMillis() + "");//当前时间
        String sign = StringUtils.sign(map, appKey);
        map.put("sign", sign);//签名
        //发送http请求（网络请求）
        String url = "https://api.vendor.example/member/resetEmail";
        HttpClient.getInstance().get(url,map,listener(callback), false);
    }

    /**
     * Http请求结果回调函数
     */
    private HttpCallback listener(final EmptyInfoCallback callback) {
        // A new callback is built per request, so code and message start at -1 and empty text for
        // each call.
        return new HttpCallback() {
            int code = -1;
            String message = "";

            @Override
            public void onSuccess(Object result) {
                // Preset so that a reply whose msg cannot be read keeps the parse-error text.
                message = resources.getString(R.string.acehand_json_parse_error);

                //解析json数据
                EmptyInfo emptyInfo = new EmptyInfo();

                try {
                    JSONObject json = new JSONObject(result.toString());

                    code = json.getInt("ret");
                    message = json.getString("msg");

                    JSONObject jsonObject = json.getJSONObject("data");
                    String data = jsonObject.getString("default");

                    emptyInfo.setInfo(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code 0 here means ret was read as 0 but msg or data.default was missing. For
                    // example, {"ret":0,"msg":"ok"} without data becomes code -1 with the
                    // parse-error text. A nonzero ret keeps the server's code and whatever message
                    // was read.
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }

                // Success needs ret 0 and a readable data.default; anything else goes to onError.
                if (code == 0) {
                    //成功回调
                    callback.onSuccess(message, emptyInfo);
                } else {
                    //失败回调
                    callback.onError(code, message);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                //错误消息
                if (e instanceof ParseError) {
                    message = resources.getString(R.string.acehand_miss_parameter);
                } else if (e instanceof TimeoutError) {
                    message = resources.getString(R.string.acehand_time_out);
                } else if (e instanceof NetworkError) {
                    message = resources.getString(R.string.acehand_network_exception);
                } else if (e instanceof ServerError) {
                    message = resources.getString(R.string.acehand_server_exception);
                } else if (e instanceof UnknownHostException) {
                    message = resources.getString(R.string.acehand_unknownhost_exception);
                } else {
                    message = e.getMessage();
                }
                //失败回调
                callback.onError(code, message);
            }
        };
    }
}
