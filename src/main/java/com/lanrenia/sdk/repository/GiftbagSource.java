/*
 * Declares a gift bag store that can load a user's list for a server or one bag by id and type,
 * save a bag and clear everything. It reports results through the two nested callbacks.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.List;

/**
 * 数据仓库，决定从本地或远程拉取数据
 */
public interface GiftbagSource {

    /**
     * 获取礼包列表回调
     */
    interface GiftbagListCallback {

        void onSuccess(String msg, List<GiftbagInfo> giftbags);

        void onError(int errCode, String errMsg);
    }

    /**
     * 获取礼包详情回调
     */
    interface GiftbagCallback {

        void onSuccess(String msg, GiftbagInfo giftbag);

        void onError(int errCode, String errMsg);
    }

    void load(String userId, String serverId, @NonNull GiftbagListCallback callback);

    void loadGiftbag(String userId, String serverId, String giftbagId, String typeId, @NonNull GiftbagCallback callback);

    void save(@NonNull GiftbagInfo giftbag);

    void clear();
}
