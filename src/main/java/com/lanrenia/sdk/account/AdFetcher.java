/*
 * Requests one ad for a game id and position from the ads endpoint and turns the JSON reply into
 * an AdInfo handed to an AdCallback. A lazily created singleton captures Resources, app id and app
 * key from the first Context it is given. loadAds builds and signs the query, then passes a fresh
 * anonymous HttpCallback for that request. That callback either parses the reply or maps a
 * transport error to a localized message. Each reply or error ends in one call to the caller's
 * onSuccess or onError.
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
import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.AdSource;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcher implements AdSource {

    /**
     * Shared instance; only the first Context passed to getInstance decides its resources and
     * credentials, and later Contexts are ignored.
     */
    private static AdFetcher instance = null;

    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;

    public static AdFetcher getInstance(@NonNull Context context){
        if (instance == null) {
            instance = new AdFetcher(context);
        }
        return instance;
    }

    private AdFetcher(@NonNull Context context){
        Preconditions.checkNotNull(context);

        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        // App id and key are read once here, so values changed later through AcehandSDK do not
        // reach this object.
        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
    }

    @Override
    public void loadAds(int gameId, int position,@NonNull AdCallback adCallback) {
        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("webid",String.valueOf(gameId));
        params.put("type",String.valueOf(position));
        // Wall-clock time in milliseconds, sent as a decimal string.
        params.put("ts",""+System.currentTimeMillis());

        // sign receives the map after the four other parameters are in it and before the sign key
        // exists; a parameter put after this line would not be among what sign received.
        params.put("sign", StringUtils.sign(params, appKey));

        HttpClient.getInstance().get("https://api.example/game/ads",params,listener(adCallback),false);
    }

    private HttpClient.HttpCallback listener(final AdCallback callback) {
        return new HttpClient.HttpCallback() {

            // Per-request state: code stays -1 until a reply's ret field is parsed, so a transport
            // failure reported through onError carries -1.
            int code = -1;
            String message = "";

            @Override
            public void onSuccess(Object response) {
                // Preset so that a body that is not JSON, or lacks ret or msg, still ends in
                // onError with code -1 and the parse-error text.
                message = resources.getString(R.string.acehand_json_parse_error);

                AdInfo adInfo = new AdInfo();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    code = json.getInt("ret");
                    message = json.getString("msg");
                    // data is read before ret is checked, so a reply with a nonzero ret and no
                    // data object throws here; the catch then keeps the server's ret and msg.
                    JSONObject data = json.getJSONObject("data");

                    if(code == 0){
                        adInfo.setId(data.getString("id"));
                        adInfo.setContent(data.getString("content"));
                        adInfo.setDescription(data.getString("description"));
                        adInfo.setAddTime(data.getInt("addtime"));
                        adInfo.setEndTime(data.getInt("end_time"));
                        adInfo.setAppId(data.getString("aid"));
                        adInfo.setImage(data.getString("image"));
                        adInfo.setStatus(data.getInt("status"));
                        adInfo.setTitle(data.getString("title"));
                        adInfo.setType(data.getString("type"));
                        adInfo.setUrl(data.getString("url"));
                        adInfo.setWebConfigId(data.getString("webconfig_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded: ret 0 with end_time missing yields (-1,
                    // parse-error text), while ret 5 with no data keeps (5, server msg).
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if(code == 0){
                    callback.onSuccess(message, adInfo);
                }else {
                    LogUtils.warn(code+","+message);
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
                callback.onError(code,message);
            }
        };
    }

}
