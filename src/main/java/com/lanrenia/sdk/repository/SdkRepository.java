/*
 * Sends the SDK's HTTP requests for upgrade checks, order creation and purchase notification, and
 * reads one flag from shared preferences. Each request builds a parameter map from the app id and
 * key read once at construction. It hands that map to HttpClient with an anonymous callback and
 * parses a JSON body whose integer ret and string msg decide success. A ret of 0 yields a filled
 * model through GenericCallback.onSuccess. Any other ret, a parse failure or a transport exception
 * goes to onError with a message, and getErrorMessage turns transport errors into localized
 * strings.
 */
package com.lanrenia.sdk.repository;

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
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSP;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkRepository implements Callbacks {
    private boolean refreshNeeded = false;
    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;
    private final String clientInfo;

    private static SdkRepository instance;

    /**
     * The app id and key come from the context given on first creation only; getInstance returns
     * the same object for any later context until clearInstance.
     */
    private SdkRepository(@NonNull Context context) {
        Preconditions.checkNotNull(context);

        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        clientInfo = DeviceInfo.getClientInfo();
    }

    public static SdkRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SdkRepository(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void markRefreshNeeded() {
        refreshNeeded = true;
    }

    /**
     * Maps known request failures to localized resource strings, testing the types in the order
     * written. Anything else falls back to the exception's own message, which may be null.
     */
    private String getErrorMessage(Exception e) {
        return (e instanceof ParseError)
                ? resources.getString(R.string.acehand_miss_parameter)
                : (e instanceof TimeoutError)
                ? resources.getString(R.string.acehand_time_out)
                : (e instanceof NetworkError)
                ? resources.getString(R.string.acehand_network_exception)
                : (e instanceof ServerError)
                ? resources.getString(R.string.acehand_server_exception)
                : (e instanceof UnknownHostException)
                ? resources.getString(R.string.acehand_unknownhost_exception)
                : e.getMessage();
    }

    public void checkUpgrade(int versionCode, String channel, @NonNull final GenericCallback<UpgradeInfo> callback) {
        Preconditions.checkNotNull(callback);
        Map<String, String> params = new HashMap<>();

        params.put("appid", appId);
        // ts is the current time in milliseconds since the epoch, as a decimal string.
        params.put("ts", "" + System.currentTimeMillis());
        // The sign covers only appid and ts, because versionCode and channel are added after it is
        // computed.
        params.put("sign", StringUtils.sign(params, appKey));
        params.put("versionCode", String.valueOf(versionCode));
        params.put("channel", channel);

        HttpClient.getInstance().get("https://api.gamesdk.example/sdk/updateVersion", params, new HttpClient.HttpCallback() {
            // These start as -1 and a parse-error message, so a body that is not JSON or lacks ret
            // ends in onError with those values.
            int ret = -1;
            String msg = resources.getString(R.string.acehand_json_parse_error);

            @Override
            public void onSuccess(Object result) {
                UpgradeInfo info = new UpgradeInfo();
                try {
                    JSONObject localJSONObject = new JSONObject(result.toString());
                    ret = localJSONObject.getInt("ret");
                    msg = localJSONObject.getString("msg");

                    // data is read before ret is checked, so a non-zero ret without a data object
                    // throws here. ret and msg were already read, so the caller still gets the
                    // server's code and message.
                    JSONObject data = localJSONObject.getJSONObject("data");
                    if (ret == 0) {
                        info.setAppId(data.getString("appid"));
                        info.setAppName(data.getString("appname"));
                        info.setPackageName(data.getString("pack"));
                        info.setChannel(data.getString("e_name"));
                        info.setChannelName(data.getString("channel"));

                        info.setDownloadUrl(data.getString("download_path"));
                        info.setCompanyName(data.getString("company_name"));
                        info.setFileSize(data.getString("file_size"));
                        info.setForceUpgrade(data.getInt("force_update"));
                        info.setStatus(data.getInt("status"));
                        info.setUpdateTime(data.getString("update_time"));
                        info.setUpgradeContent(data.getString("update_content"));
                        info.setVersionCode(data.getInt("version"));
                        info.setVersionName(data.getString("version_name"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure after ret was read as 0, for example a missing field in data, is
                    // turned back into -1 with the parse-error message, so a partly filled
                    // UpgradeInfo is never reported as success.
                    if (ret == 0) {
                        ret = -1;
                        msg = resources.getString(R.string.acehand_json_parse_error);
                    }
                }

                if (ret == 0) {
                    callback.onSuccess(msg, info);
                } else if (ret == 26) {
                    LogUtils.info(ret + "," + msg);
                    callback.onError(ret, "");
                } else if (ret == 35) {
                    LogUtils.warn(ret + "," + msg);
                    callback.onError(ret, "");
                } else {
                    LogUtils.error(ret + "," + msg + ", " + result.toString());
                    callback.onError(ret, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // ret here is still its initial -1 unless onSuccess already ran on this callback.
                callback.onError(ret, getErrorMessage(e));
            }
        }, false);
    }

    public void beginPay(Context context, String memberUid, OrderInfo orderInfo, GameRoleInfo roleInfo, @NonNull final GenericCallback<OrderInfoFromSP> callback) {
        Preconditions.checkNotNull(callback);
        Map<String, String> params = new HashMap<>();

        params.put("member_uid", memberUid);
        params.put("app_id", appId);
        params.put("server_id", roleInfo.getServerID());
        params.put("product_id", orderInfo.getProductID());
        params.put("goods_name", UrlUtils.urlEncode(orderInfo.getProductName()));
        params.put("pay_amount", "" + orderInfo.getAmount());
        params.put("currency_code", orderInfo.getCurrencyCode());
        params.put("out_orderid", orderInfo.getOrderIDFromCP());
        params.put("pay_way_num", String.valueOf(0));
        params.put("pay_type", "googlewallet");
        params.put("param", UrlUtils.urlEncode(orderInfo.getExtraData()));

        params.put("cp_role_id", roleInfo.getGameRoleID());
        params.put("time", "" + System.currentTimeMillis());

        // Only these nine keys feed the signature. goods_name, param, pay_way_num and cp_role_id
        // are sent unsigned, and country_code is added after signing.
        String[] needs = new String[]{"member_uid", "pay_amount", "app_id", "server_id", "time", "pay_type", "out_orderid",
                "product_id", "currency_code"};
        params.put("sign", StringUtils.signFields(params, appKey, needs));
        params.put("country_code", StringUtils.getCountryCode(context));

        // Of the three requests, only order creation is sent as a POST.
        HttpClient.getInstance().post("https://api.gamesdk.example/pay/begin_pay", params, new HttpClient.HttpCallback() {
            int ret = -1;
            String msg = resources.getString(R.string.acehand_json_parse_error);

            @Override
            public void onSuccess(Object result) {
                OrderInfoFromSP orderInfo = new OrderInfoFromSP();
                String str = result.toString();
                try {
                    JSONObject localJSONObject = new JSONObject(str);
                    ret = localJSONObject.getInt("ret");
                    msg = localJSONObject.getString("msg");

                    JSONObject data = localJSONObject.getJSONObject("data");
                    if (ret == 0) {
                        orderInfo.setOrderID(data.getString("order_id"));
                    }

                } catch (JSONException e) {
                    // Unlike checkUpgrade, ret is not reset here. If ret was read as 0 and data or
                    // order_id is missing, onSuccess still runs with an OrderInfoFromSP whose
                    // order ID was never set.
                    e.printStackTrace();
                }

                if (ret == 0) {
                    callback.onSuccess(msg, orderInfo);
                } else {
                    // Failures log the code, message and raw body before reporting.
                    LogUtils.error(ret + "," + msg + ", " + result.toString());
                    callback.onError(ret, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                callback.onError(ret, getErrorMessage(e));
            }
        }, false);
    }

    public void notifyPurchase(String orderID, String jsonPurchaseInfo, String signaturePurchaseInfo,
                               String user_account, @NonNull final GenericCallback<EmptyInfo> callback) {
        Preconditions.checkNotNull(callback);
        Map<String, String> params = new HashMap<>();

        // The purchase details are sent without a timestamp or signature.
        params.put("order_id", orderID);
        params.put("inapp_purchase_data", jsonPurchaseInfo);
        params.put("inapp_data_signature", signaturePurchaseInfo);
        params.put("account", user_account);

        HttpClient.getInstance().get("https://api.gamesdk.example/pay/notify_url_android", params, new HttpClient.HttpCallback() {
            int ret = -1;
            String msg = resources.getString(R.string.acehand_json_parse_error);
            int isSandbox = 0;

            @Override
            public void onSuccess(Object result) {
                EmptyInfo info = new EmptyInfo();
                String str = result.toString();
                try {
                    JSONObject localJSONObject = new JSONObject(str);
                    ret = localJSONObject.getInt("ret");
                    msg = localJSONObject.getString("msg");
                    // is_sandbox is read last, so a body with ret 0 but no is_sandbox still
                    // succeeds and reports sandbox as 0.
                    isSandbox = localJSONObject.getInt("is_sandbox");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (ret == 0) {
                    // The sandbox flag reaches the caller as the string form of the integer,
                    // stored in EmptyInfo.
                    info.setInfo(String.valueOf(isSandbox));
                    callback.onSuccess(msg, info);
                } else {
                    LogUtils.error(ret + "," + msg + ", " + result.toString());
                    callback.onError(ret, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                callback.onError(ret, getErrorMessage(e));
            }
        }, false);
    }

    /**
     * Returns the stored terms flag and then stores false. With nothing saved, the first call
     * returns true and every later call returns false until something stores true again.
     */
    public boolean consumeTermsFlag() {
        boolean agree = prefs.getBoolean("yxkj_termsService", true);
        prefs.putBoolean("yxkj_termsService", false);
        return agree;
    }
}
