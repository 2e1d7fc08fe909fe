/*
 * Fetches the gift-bag list for a user and server, and obtains the card code of one gift bag,
 * through signed GET requests whose JSON replies become GiftbagInfo objects. A lazily created
 * singleton captures Resources, app id, app key and device locale from its first Context. Each
 * request builds its parameter map and adds the signature last. It then passes an anonymous
 * HttpCallback that reads ret, msg and data. A ret of 0 reaches the caller's onSuccess; anything
 * else, including JSON failures and transport errors translated by getErrorMessage, reaches
 * onError. save and clear keep nothing, so each load goes to the server.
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
import com.lanrenia.sdk.crypto.Md5Utils;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.GiftbagSource;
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

public class GiftbagRepository implements GiftbagSource {

    /**
     * Shared instance; only the first Context passed to getInstance decides its resources,
     * credentials and locale.
     */
    private static GiftbagRepository instance = null;

    private PrefsStore prefs;
    private Resources resources;

    private final String appId;
    private final String appKey;
    /**
     * Read once at construction, so a later change of device locale is not picked up by this
     * instance.
     */
    private final String locale;

    public static GiftbagRepository getInstance(@NonNull Context context){
        if (instance == null) {
            instance = new GiftbagRepository(context);
        }
        return instance;
    }

    private GiftbagRepository(@NonNull Context context){
        Preconditions.checkNotNull(context);

        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
        resources = context.getResources();

        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
        locale = DeviceInfo.getLocale();
    }

    /**
     * Translates a transport or lookup failure into a localized string. The instanceof checks run
     * in order and the first match wins; otherwise the exception's own message, which can be null,
     * is used.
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
    public void save(@NonNull GiftbagInfo data) {
        // nothing to do here
    }

    @Override
    public void clear() {
        // nothing to do here
    }

    /**
     * 不需要 本地缓存。
     *
     */
    @Override
    public void load(String uid,String serverId, @NonNull final GiftbagListCallback callback) {

        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("uid",uid);
        params.put("sid",serverId);
        params.put("l",locale);
        params.put("ts",""+System.currentTimeMillis());

        // sign receives the map with appid, uid, sid, l and ts already in it and no sign key yet;
        // anything put afterwards would not be among what it received.
        params.put("sign", StringUtils.sign(params, appKey));

        HttpClient.getInstance().get("https://api.example/game/cardList", params, new HttpClient.HttpCallback() {
            // Starts at -1 and is changed only by onSuccess, so onError reports -1 for transport
            // failures.
            int code = -1;
            @Override
            public void onSuccess(Object response) {

                // Preset so a body that is not JSON, or lacks ret or msg, ends in onError with
                // code -1 and this text.
                String message = GiftbagRepository.this.resources.getString(R.string.acehand_json_parse_error);

                List<GiftbagInfo> gifts = new ArrayList<>();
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

                            GiftbagInfo gift = new GiftbagInfo();
                            gift.setName(data.getString("name"));
                            gift.setTypeId(data.getString("card_type_id"));
                            gift.setIconUrl(data.getString("logo"));
                            gift.setContent(data.getString("card_content"));
                            gift.setTypeName(data.getString("card_type_name"));
                            gift.setAppid(data.getString("gid"));
                            gift.setAppname(data.getString("appname"));
                            gift.setSid(data.getString("sid"));
                            gift.setRemain(data.getInt("remain"));
                            gift.setHasGet(data.getInt("has_get"));
                            // card_num is read only when has_get is 1, so entries not yet taken
                            // may omit it without failing the list.
                            if(gift.getHasGet() == 1){
                                gift.setCardCode(data.getString("card_num"));
                            }
                            // The id is the MD5 of the type id followed by the app id; for
                            // card_type_id 12 and app id 100 the hashed string is "12100", so one
                            // card type in one app maps to one id.
                            gift.setId(Md5Utils.md5(gift.getTypeId() + GiftbagRepository.this.appId));
                            // Values are concatenated as they are, without URL encoding.
                            gift.setDetailUrl("https://api.example/v1/card/detail?appid=" + GiftbagRepository.this.appId+"&card_type_id="+gift.getTypeId());

                            gifts.add(gift);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded; since the exception leaves the loop, one
                    // entry missing a key turns the whole reply into onError(-1, parse-error text)
                    // and the partly filled list is dropped.
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if(code == 0){
                    // A successful reply with an empty data array ends in onError(0, "") rather
                    // than an empty list.
                    if(gifts.size() > 0){
                        callback.onSuccess(message,gifts);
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
                callback.onError(code,GiftbagRepository.this.getErrorMessage(error));
            }
        },false);
    }

    /**
     * 领取的 礼包 没有缓存，直接访问服务器
     *
     */
    @Override
    public void loadGiftbag(String uid, String serverId, final String id, final String typeId, @NonNull final GiftbagCallback callback) {

        Map<String,String> params = new HashMap<>();

        params.put("appid",appId);
        params.put("uid",uid);
        params.put("sid",serverId);
        // cid carries the card type id; id is not sent and is only copied into the result.
        params.put("cid",typeId);
        params.put("l",locale);
        params.put("ts",""+System.currentTimeMillis());

        params.put("sign", StringUtils.sign(params, appKey));

        HttpClient.getInstance().get("https://api.example/game/cardDetail", params, new HttpClient.HttpCallback() {
            int code = -1;
            @Override
            public void onSuccess(Object response) {

                String message = GiftbagRepository.this.resources.getString(R.string.acehand_json_parse_error);

                GiftbagInfo gift = new GiftbagInfo();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    code = json.getInt("ret");
                    message = json.getString("msg");
                    // Unlike load, the card is read without checking ret first; with a nonzero ret
                    // it is filled if data is present, but the ret check below discards it.
                    JSONObject data = json.getJSONObject("data");

                        gift.setId(id);
                        // Only id, hasGet and the card code are set; hasGet is fixed at 1 because
                        // the reply carries the card code, and the other fields keep GiftbagInfo's
                        // defaults.
                        gift.setHasGet(1);
                        gift.setCardCode(data.getString("card"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a ret of 0 is downgraded: ret 0 without a card key becomes (-1,
                    // parse-error text), while a nonzero ret keeps the server's code and msg.
                    if (code == 0) {
                        code = -1;
                        message = resources.getString(R.string.acehand_json_parse_error);
                    }
                }
                if(code == 0){
                    callback.onSuccess(message,gift);
                }else {
                    LogUtils.error(code+","+message);
                    callback.onError(code,message);
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // Reports -1 for transport failures, since nothing else sets code on this
                // callback.
                callback.onError(code,GiftbagRepository.this.getErrorMessage(error));
            }
        },false);
    }
}
