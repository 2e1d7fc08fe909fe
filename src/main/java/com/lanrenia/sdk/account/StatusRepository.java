/*
 * Fetches a set of status flags and a pay method for this app and passes them to a StatusCallback
 * as a StatusInfo. A lazily created singleton captures Resources, app id, app key and locale from
 * its first Context. getStatus sends app id, locale, timestamp and SDK version, then adds the
 * signature. Its anonymous HttpCallback keeps code and message as fields shared by its two
 * methods. A ret of 0 ends in onStatusLoaded, and JSON or transport failures end in onError with a
 * localized message. saveStatus keeps nothing, so each call goes to the server.
 */
package com.lanrenia.sdk.account;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRepository implements StatusSource {

    /**
     * Shared instance; only the first Context passed to getInstance decides its resources,
     * credentials and locale.
     */
    private static StatusRepository instance = null;

    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;
    private final String locale;

    public static StatusRepository getInstance(@NonNull Context context){
        if (instance == null) {
            instance = new StatusRepository(context);
        }
        return instance;
    }

    private StatusRepository(@NonNull Context context){
        Preconditions.checkNotNull(context);

        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        // Read once, so a later change of device locale is not picked up by this instance.
        locale = DeviceInfo.getLocale();
    }

    @Override
    public void saveStatus(@NonNull StatusInfo info) {
        //nothing to do here
    }

    @Override
    public void getStatus(@NonNull final StatusCallback callback) {

        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("l",locale);
        params.put("ts",""+System.currentTimeMillis());
        params.put("version",AcehandSDK.VERSION_NAME);

        // sign receives the map with appid, l, ts and version already in it and no sign key yet;
        // anything put afterwards would not be among what it received.
        params.put("sign", StringUtils.sign(params, appKey));

        HttpClient.getInstance().get("https://api.example/game/getSdkstatus", params, new HttpClient.HttpCallback() {

            // Shared by onSuccess and onError; code stays -1 until a reply's ret is parsed, and
            // each method overwrites message before using it.
            int code = -1;
            String message = "";
            @Override
            public void onSuccess(Object response) {

                // Preset so a body that is not JSON, or lacks ret or msg, ends in onError with
                // code -1 and this text.
                message = StatusRepository.this.resources.getString(R.string.acehand_json_parse_error);

                StatusInfo info = new StatusInfo();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    code = json.getInt("ret");
                    message = json.getString("msg");

                    // data is read before ret is checked; a nonzero ret with no data object
                    // throws, and the catch keeps the server's ret and msg.
                    JSONObject data = json.getJSONObject("data");
                    if(code == 0){
                        info.setId(data.getString("id"));
                        info.setAppid(data.getString("appid"));
                        info.setAppname(data.getString("appname"));
                        // getInt also accepts numeric strings but throws on a missing key, so each
                        // of these keys must be present for the reply to succeed.
                        info.setDefaultStatus(data.getInt("default_status"));
                        info.setTrialStatus(data.getInt("trial_status"));
                        info.setPhoneStatus(data.getInt("phone_status"));
                        // The JSON keys differ from the setter names here: account_status fills
                        // UnameStatus and auth_status fills OauthStatus.
                        info.setUnameStatus(data.getInt("account_status"));
                        info.setOauthStatus(data.getInt("auth_status"));
                        info.setStatus(data.getInt("status"));
                        info.setFbOauthStatus(data.getInt("fb_auth_status"));
                        info.setGgOauthStatus(data.getInt("gg_auth_status"));
                        info.setAndroidPayStatus(data.getInt("android_pay_status"));
                        info.setPayMethod(data.getString("pay_method"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded; for example, ret 0 without pay_method gives
                    // (-1, parse-error text).
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if(code == 0){
                    callback.onStatusLoaded(message,info);
                }else {
                    LogUtils.error(code+","+message);
                    callback.onError(code,message);
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // The instanceof checks run in order and the first match picks the localized
                // string.
                if(error instanceof ParseError){
                    message = resources.getString(R.string.acehand_miss_parameter);
                }else if(error instanceof TimeoutError){
                    message = resources.getString(R.string.acehand_time_out);
                }else if(error instanceof NetworkError){
                    message = resources.getString(R.string.acehand_network_exception);
                }else if(error instanceof ServerError){
                    message = resources.getString(R.string.acehand_server_exception);
                }else if( error instanceof UnknownHostException){
                    message = resources.getString(R.string.acehand_unknownhost_exception);
                } else{
                    // Any other exception falls back to its own message, which can be null.
                    message = error.getMessage();
                }
                // For transport failures code is still -1, its starting value.
                callback.onError(code,message);
            }
        },false);
    }
}
