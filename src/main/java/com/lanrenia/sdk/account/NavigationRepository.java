/*
 * Loads the navigation entries for a server, user and user name, and delivers them to a
 * NavigationCallback as NavigationInfo objects. A singleton created under a lock captures
 * Resources, app id, app key and locale from its first Context. The request carries the app id,
 * the ids, the user name, the locale and the SDK version, and the signature is added after them;
 * it carries no timestamp. A ret of 0 with a non-empty list reaches onSuccess. JSON failures, an
 * empty list and transport errors mapped by getErrorMessage reach onError.
 */
package com.lanrenia.sdk.account;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.NavigationSource;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationRepository implements NavigationSource {

    /**
     * Shared instance; only the first Context passed to getInstance decides its resources,
     * credentials and locale.
     */
    private static NavigationRepository instance = null;

    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;
    private final String locale;


    /**
     * synchronized, so threads calling this at the same moment on first use see one instance.
     */
    public static synchronized NavigationRepository getInstance(@NonNull Context context){
        if (instance == null) {
            instance = new NavigationRepository(context);
        }
        return instance;
    }

    private NavigationRepository(@NonNull Context context){
        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        // Read once, so a later change of device locale is not picked up by this instance.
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
    public void save(@NonNull List<NavigationInfo> datas) {
        //nothing to do here
    }

    @Override
    public void loadNavigation(String sid, String uid, String userName, @NonNull final NavigationCallback callback) {
        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("sid",sid);
        params.put("uid",uid);
        params.put("username",userName);
        params.put("l",locale);
        params.put("version",AcehandSDK.VERSION_NAME);

        // sign receives the map with the six other entries already in it and no sign key yet;
        // anything put afterwards would not be among what it received.
        params.put("sign", StringUtils.sign(params, appKey));

        HttpClient.getInstance().get("https://api.example/sdk/nav", params, new HttpClient.HttpCallback() {
            // Starts at -1 and is changed only by onSuccess, so onError reports -1 for transport
            // failures.
            int code = -1;
            @Override
            public void onSuccess(Object response) {

                // Preset so a body that is not JSON, or lacks ret or msg, ends in onError with
                // code -1 and this text.
                String message = NavigationRepository.this.resources.getString(R.string.acehand_json_parse_error);

                List<NavigationInfo> navInfos = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    code = json.getInt("ret");
                    message = json.getString("msg");
                    // The array is read before ret is checked; a nonzero ret with no data array
                    // throws, and the catch keeps the server's ret and msg.
                    JSONArray datas = json.getJSONArray("data");
                    if(code == 0){
                        for(int i=0; i<datas.length(); i++){
                            JSONObject data = datas.getJSONObject(i);

                            NavigationInfo navInfo = new NavigationInfo();
                            navInfo.setTitle(data.getString("name"));
                            navInfo.setUrl(data.getString("url"));
                            navInfo.setIconUrlN(data.getString("icon_s_on"));
                            navInfo.setIconUrlP(data.getString("icon_s"));

                            // red_flag is optional: when absent, the dynamic flag keeps
                            // NavigationInfo's default; when present but neither a boolean nor a
                            // "true"/"false" string, getBoolean throws and the whole list fails.
                            if(data.has("red_flag")){
                                navInfo.setDynamic(data.getBoolean("red_flag"));
                            }

                            navInfos.add(navInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded; one entry missing url turns the whole reply
                    // into onError(-1, parse-error text).
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if(code == 0){
                    // A successful reply with an empty data array ends in onError(0, "") rather
                    // than an empty list.
                    if(navInfos.size() > 0){
                        callback.onSuccess(message,navInfos);
                    }else{
                        callback.onError(code,"");
                    }
                }else {
                    LogUtils.error(code+","+message);
                    callback.onError(code,message);
                }

            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // code is still -1 here unless onSuccess ran first on this callback.
                callback.onError(code,NavigationRepository.this.getErrorMessage(error));
            }
        },false);
    }

}
