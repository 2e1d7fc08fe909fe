/*
 * Loads support contact details for the app and device locale and hands them to a HelpCallback as
 * a HelpInfo. A lazily created singleton captures Resources, app id and locale from its first
 * Context. load sends appid, l and plateform, with no timestamp or signature. It passes an
 * anonymous HttpCallback that turns ret 0 into onSuccess and everything else into onError;
 * transport errors go through getErrorMessage. save and clear keep nothing, so each load goes to
 * the server.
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
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.HelpSource;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpRepository implements HelpSource {

    /**
     * Shared instance; only the first Context passed to getInstance decides its resources, app id
     * and locale.
     */
    private static HelpRepository instance = null;

    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;

    private final String locale;

    public static HelpRepository getInstance(@NonNull Context context){
        if (instance == null) {
            instance = new HelpRepository(context);
        }
        return instance;
    }

    private HelpRepository(@NonNull Context context){
        Preconditions.checkNotNull(context);

        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        locale = DeviceInfo.getLocale();
    }

    /**
     * The instanceof checks run in order and the first match picks a localized string; otherwise
     * the exception's own message, which can be null, is returned.
     */
    private String getErrorMessage(Exception error){
        String message;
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
            message = error.getMessage();
        }
        return message;
    }

    @Override
    public void save(@NonNull HelpInfo data) {
        //nothing to do here
    }

    @Override
    public void clear() {
        //nothing to do here
    }

    @Override
    public void load(@NonNull final HelpCallback callback) {

        // Three fixed entries; unlike the other loaders, the map is never passed to
        // StringUtils.sign.
        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("l",locale);
        params.put("plateform","android");

        HttpClient.getInstance().get("https://api.example/sdk/kefu", params, new HttpClient.HttpCallback() {
            // Starts at -1 and is changed only by onSuccess, so onError reports -1 for transport
            // failures.
            int code = -1;
            @Override
            public void onSuccess(Object response) {

                // Preset so a body that is not JSON, or lacks ret or msg, ends in onError with
                // code -1 and this text.
                String message = HelpRepository.this.resources.getString(R.string.acehand_json_parse_error);

                HelpInfo helpInfo = new HelpInfo();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    code = json.getInt("ret");
                    message = json.getString("msg");

                    // data is read before ret is checked; a nonzero ret with no data object
                    // throws, and the catch keeps the server's ret and msg.
                    JSONObject data = json.getJSONObject("data");
                    if(code == 0){
                        helpInfo.setQrcodeUrl(data.getString("qrcode"));
                        helpInfo.setCallphone(data.getString("hotline"));
                        helpInfo.setQq(data.getString("qq"));
                        helpInfo.setQqGroup(data.getString("qq_qun"));
                        helpInfo.setWeChat(data.getString("weixin"));
                        helpInfo.setUrl(data.getString("link"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded; for example, ret 0 without the weixin key
                    // gives (-1, parse-error text).
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                // There is no emptiness check here; any reply with ret 0 whose six keys all parse
                // is delivered.
                if(code == 0){
                    callback.onSuccess(message,helpInfo);
                }else {
                    LogUtils.error(code+","+message);
                    callback.onError(code,message);
                }


            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                callback.onError(code,HelpRepository.this.getErrorMessage(error));
            }
        },false);
    }
}
