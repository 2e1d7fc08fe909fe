/*
 * Sends signed account requests to a remote member service and turns its JSON replies into
 * callbacks: login, activation, registration, profile lookup, token check, email binding, password
 * reset and password change. Each request method fills a parameter map with the app id, its own
 * fields, the client id and a millisecond timestamp, then adds a signature computed from that map
 * with the app key, and hands it to the shared HttpClient as a GET. Replies go through one of
 * three handlers that read "ret", "msg" and "data" and treat ret 0 as success. Transport
 * exceptions are mapped to localized messages. The ids, the key and the resources are read once,
 * when the single instance is built.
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
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.http.HttpClient.HttpCallback;
import com.lanrenia.sdk.repository.EmptyInfoSource.EmptyInfoCallback;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.repository.UserSource.UserCallback;
import com.lanrenia.sdk.repository.UserSource.UserListCallback;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and updates member accounts through the remote member API.
 */
public class MemberRepository implements UserSource {

    /**
     * Process-wide instance, created lazily by getInstance and never replaced afterwards.
     */
    private static MemberRepository instance;

    private final PrefsStore prefs;

    private final Resources resources;

    private final String appId;

    private final String appKey;

    private final String clientId;

    /**
     * Builds the instance on the first call only; later calls ignore their context, so the first
     * caller's context fixes the resources, app id and app key for the rest of the process.
     */
    public static MemberRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MemberRepository(context);
        }
        return instance;
    }

    /**
     * Rejects a null context before reading from it; the SDK singleton must already be able to
     * return the app id and key at this point, since both are copied into final fields here.
     */
    private MemberRepository(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();
        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        clientId = DeviceInfo.getClientId();
    }

    /**
     * Picks a localized message by exception type, checked in the order shown, so a subclass of
     * NetworkError also gets the network message. Any other exception falls back to its own
     * getMessage(), which may be null.
     */
    private String getErrorMessage(Exception e) {
        String msg;
        if (e instanceof ParseError)
            msg = resources.getString(R.string.acehand_miss_parameter);
        else if (e instanceof TimeoutError)
            msg = resources.getString(R.string.acehand_time_out);
        else if (e instanceof NetworkError)
            msg = resources.getString(R.string.acehand_network_exception);
        else if (e instanceof ServerError)
            msg = resources.getString(R.string.acehand_server_exception);
        else if (e instanceof UnknownHostException)
            msg = resources.getString(R.string.acehand_unknownhost_exception);
        else
            msg = e.getMessage();
        return msg;
    }

    /**
     * Builds the reply handler shared by login, activation and registration; each call returns a
     * fresh object, so ret_code starts at -1 for every request.
     */
    private HttpCallback userInfoListener(final UserCallback dataCallback) {
        return new HttpCallback() {

            // Stays -1 until onSuccess reads "ret"; onError reports this value, so a transport
            // failure on a fresh listener reaches the callback as code -1.
            int ret_code = -1;

            @Override
            public void onSuccess(Object result) {
                // Preset so that a reply whose "ret" cannot be read ends with ret_code still -1
                // and this parse-error text.
                String msg = resources.getString(R.string.acehand_json_parse_error);
                JSONObject json;
                JSONObject json_data;
                UserInfo user = new UserInfo();
                try {
                    // result must be non-null: toString() runs inside the try, but a
                    // NullPointerException is not caught by the JSONException handler below.
                    json = new JSONObject(result.toString());
                    ret_code = json.getInt("ret");
                    msg = json.getString("msg");
                    json_data = json.getJSONObject("data");
                    if (ret_code == 0) {
                        user.setUserID(json_data.getString("uid"));
                        user.setUserName(json_data.getString("username"));
                        user.setAccessToken(json_data.getString("access_token"));
                        user.setAccountType(json_data.getString("is_trial"));
                        // Tests the raw reply text, not the data object. When the text mentions
                        // pr_info, data must hold it as a string, and the password field is filled
                        // by passing that value through SdkInitializer.decrypt.
                        if (result.toString().contains("pr_info")) {
                            user.setPrinfo(json_data.getString("pr_info"));
                            user.setPassword(SdkInitializer.decrypt(user.getPrinfo()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a failure after ret 0 becomes a parse error. For example, ret 3 with no
                    // "data" keeps code 3 and the server's msg, while ret 0 with no "uid" becomes
                    // code -1 with the parse-error text.
                    if (ret_code == 0) {
                        ret_code = -1;
                        msg = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if (ret_code == 0) {
                    // On success the callback gets the server's msg together with the filled user.
                    dataCallback.onDataLoaded(msg, user);
                } else {
                    LogUtils.error(result);
                    dataCallback.onDataNotAvailable(ret_code, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                dataCallback.onDataNotAvailable(ret_code, getErrorMessage(e));
            }
        };
    }

    /**
     * Logs in with the encoded credential (pr_info) plus login type, open id and token. Because
     * the reply goes through userInfoListener, success needs uid, username, access_token and
     * is_trial as strings in data.
     */
    @Override
    public void loginWithPrinfo(String username, String prinfo, String loginType, String openId, String token, @NonNull UserCallback cb) {
        String url = "https://member.service.example/member/login";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("pr_info", prinfo);
        params.put("login_type", loginType);
        params.put("openid", openId);
        params.put("token", token);
        params.put("l", clientId);
        // Millisecond epoch timestamp as decimal text; it is put before signing so it becomes part
        // of the signed map.
        params.put("ts", "" + System.currentTimeMillis());
        // The signature has to be the last entry put, so the map handed to StringUtils.sign
        // already holds every other parameter; a field put after this line is not in the map at
        // signing time.
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, userInfoListener(cb), false);
    }

    /**
     * Sends the customer name, activation type and code along with the credential; the reply is
     * parsed exactly like a login reply.
     */
    @Override
    public void activateAccount(String username, String prinfo, String customerName, String activeType, String actCode, @NonNull UserCallback cb) {
        String url = "https://member.service.example/member/customerActive";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("pr_info", prinfo);
        params.put("customer_name", customerName);
        params.put("act_type", activeType);
        params.put("code", actCode);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, userInfoListener(cb), false);
    }

    /**
     * Registers with the registration type and code; a successful reply yields the same user
     * fields as a login.
     */
    @Override
    public void register(String username, String prinfo, String regType, String code, @NonNull UserCallback cb) {
        String url = "https://member.service.example/member/register";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("pr_info", prinfo);
        params.put("reg_type", regType);
        params.put("code", code);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, userInfoListener(cb), false);
    }

    /**
     * Fetches a profile using its own inline handler. Unlike userInfoListener, it reads the id
     * from "id" rather than "uid" and sets no token or password.
     */
    @Override
    public void loadUser(String username, @NonNull UserCallback cb) {
        String url = "https://member.service.example/member/getUserinfo";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, new HttpCallback() {

            int ret_code = -1;

            @Override
            public void onSuccess(Object result) {
                String msg = resources.getString(R.string.acehand_json_parse_error);
                JSONObject json;
                JSONObject json_data;
                UserInfo user = new UserInfo();
                try {
                    json = new JSONObject(result.toString());
                    ret_code = json.getInt("ret");
                    msg = json.getString("msg");
                    json_data = json.getJSONObject("data");
                    if (ret_code == 0) {
                        user.setUserID(json_data.getString("id"));
                        user.setUserName(json_data.getString("username"));
                        // type, realname and email may be JSON null and then become empty strings.
                        // email_status has no such guard, so a missing or null value throws and
                        // the reply is reported as code -1 with the parse-error text.
                        user.setAccountType(json_data.isNull("type") ? "" : json_data.getString("type"));
                        user.setRealName(json_data.isNull("realname") ? "" : json_data.getString("realname"));
                        user.setEmail(json_data.isNull("email") ? "" : json_data.getString("email"));
                        user.setEmailStatus(json_data.getInt("email_status"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (ret_code == 0) {
                        ret_code = -1;
                        msg = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if (ret_code == 0) {
                    cb.onDataLoaded(msg, user);
                } else {
                    // Logs the code and message instead of the raw reply text.
                    LogUtils.error(ret_code + "," + msg);
                    cb.onDataNotAvailable(ret_code, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Reports -1 unless this same handler object already read a "ret" value.
                cb.onDataNotAvailable(ret_code, getErrorMessage(e));
            }
        }, false);
    }

    @Override
    public void getUser(@NonNull UserCallback cb) {
    }

    @Override
    public void getUserList(@NonNull UserListCallback cb) {}

    @Override
    public void saveUser(@NonNull UserInfo userInfo) {}

    @Override
    public void updateUser(@NonNull UserInfo userInfo) {}

    /**
     * Asks the service whether an access token is still accepted; the outcome arrives through
     * emptyInfoListener.
     */
    @Override
    public void checkLoginToken(String username, String accessToken, @NonNull EmptyInfoCallback cb) {
        String url = "https://member.service.example/member/checkLoginToken";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("access_token", accessToken);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, emptyInfoListener(cb), false);
    }

    @Override
    public void bindEmail(String username, String email, String code, @NonNull EmptyInfoCallback cb) {
        // Throws NullPointerException on a null callback before any request is built.
        Preconditions.checkNotNull(cb);
        String url = "https://member.service.example/member/bindEmail";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("email", email);
        params.put("code", code);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, emptyInfoListener(cb), false);
    }

    /**
     * Identifies the account by email and verification code; the new credential is sent twice,
     * under pr_info_y and pr_info_qr, both taken from the same argument.
     */
    @Override
    public void resetPassword(String email, String newPrinfo, String code, @NonNull EmptyInfoCallback cb) {
        Preconditions.checkNotNull(cb);
        String url = "https://member.service.example/member/findPwd";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", "");
        params.put("email", email);
        params.put("code", code);
        params.put("pr_info_y", newPrinfo);
        params.put("pr_info_qr", newPrinfo);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, emptyInfoListener(cb), false);
    }

    /**
     * Sends the old credential as pr_info and the new one twice, under pr_info_y and pr_info_qr,
     * then reports through emptyInfoListener.
     */
    @Override
    public void changePassword(String username, String oldInfo, String newInfo, @NonNull EmptyInfoCallback cb) {
        Preconditions.checkNotNull(cb);
        String url = "https://member.service.example/member/pwdUpd";
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("username", username);
        params.put("pr_info", oldInfo);
        params.put("pr_info_y", newInfo);
        params.put("pr_info_qr", newInfo);
        params.put("l", clientId);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("sign", StringUtils.sign(params, appKey));
        HttpClient.getInstance().get(url, params, emptyInfoListener(cb), false);
    }

    /**
     * Reply handler for requests whose data carries one string under "default". It keeps the same
     * ret and msg rules as userInfoListener, but reports through onSuccess and onError and logs
     * nothing on failure.
     */
    private HttpCallback emptyInfoListener(final EmptyInfoCallback infoCallback) {
        return new HttpCallback() {
            int ret_code = -1;

            @Override
            public void onSuccess(Object result) {
                String msg = resources.getString(R.string.acehand_json_parse_error);
                JSONObject json;
                JSONObject json_data;
                EmptyInfo info = new EmptyInfo();
                try {
                    json = new JSONObject(result.toString());
                    ret_code = json.getInt("ret");
                    msg = json.getString("msg");
                    json_data = json.getJSONObject("data");
                    if (ret_code == 0) {
                        // A ret 0 reply without a data.default string ends as code -1 with the
                        // parse-error text.
                        info.setInfo(json_data.getString("default"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (ret_code == 0) {
                        ret_code = -1;
                        msg = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if (ret_code == 0) {
                    infoCallback.onSuccess(msg, info);
                } else {
                    infoCallback.onError(ret_code, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                infoCallback.onError(ret_code, getErrorMessage(e));
            }
        };
    }
}
