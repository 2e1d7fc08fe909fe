/*
 * Caches the gift bag list in memory by id and in list order, in front of two sources. The
 * secondary is read first, and the primary is used when the secondary fails or the cache is stale.
 * A primary list result replaces both the memory map and the secondary's contents, while a
 * secondary list result refreshes only memory. Single-bag lookups return a cached entry that
 * already has a card code; otherwise they fetch the bag and copy its claim flag and card code into
 * the cached entry. markStale and clear force the next list load to the primary.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包缓存
 */
public class GiftbagCache implements GiftbagSource{

    private static GiftbagCache instance;

    private final GiftbagSource primary;
    private final GiftbagSource secondary;
    private boolean stale = false;

    /**
     * Null until a list is cached or a bag is saved; LinkedHashMap keeps the source's order for
     * later load results.
     */
    private Map<String, GiftbagInfo> giftbags;

    private GiftbagCache(@NonNull GiftbagSource primary, @NonNull GiftbagSource secondary){
        this.primary = checkNotNull(primary);
        this.secondary = checkNotNull(secondary);
    }

    public static GiftbagCache getInstance(GiftbagSource primary, GiftbagSource secondary){
        if(instance == null){
            instance = new GiftbagCache(primary, secondary);
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    /**
     * Clears and refills the map. With duplicate ids, the last entry's value wins but keeps the
     * first one's position, while the caller still receives the raw list with its duplicates.
     */
    private void cacheAll(List<GiftbagInfo> list){
        if(giftbags == null){
            giftbags = new LinkedHashMap<String, GiftbagInfo>();
        }
        giftbags.clear();
        for(GiftbagInfo gift : list){
            giftbags.put(gift.getId(), gift);
        }
        stale = false;
    }

    /**
     * Empties the secondary, then saves each bag, so the secondary mirrors the latest primary
     * list.
     */
    private void replaceSecondary(List<GiftbagInfo> giftbags){
        secondary.clear();
        for(GiftbagInfo g : giftbags){
            secondary.save(g);
        }
    }

    @Nullable
    private GiftbagInfo findById(@NonNull String id){
        checkNotNull(id);

        if(giftbags == null || giftbags.isEmpty()){
            return null;
        }else{
            return giftbags.get(id);
        }
    }

    public void markStale(){
        stale = true;
    }

    @Override
    public void load(final String userId, final String serverId, @NonNull final GiftbagListCallback callback) {
        checkNotNull(callback);
        // 读取缓存
        if(giftbags != null && ! stale){
            // Hands out a copy of the values so callers cannot change the map's membership, though
            // the bag objects themselves are shared.
            callback.onSuccess("CachedData", new ArrayList<>(giftbags.values()));
            return;
        }

        if(stale){
            fetchList(userId, serverId, callback);
        }else{
            // 先从secondary读取，失败时再从primary拉取
            secondary.load(userId, serverId, new GiftbagListCallback() {
                @Override
                public void onSuccess(String msg, List<GiftbagInfo> giftbags) {
                    cacheAll(giftbags);
                    callback.onSuccess(msg, giftbags);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    fetchList(userId, serverId, callback);
                }
            });
        }
    }

    private void fetchList(String userId, String serverId, @NonNull final GiftbagListCallback callback){
        primary.load(userId, serverId, new GiftbagListCallback() {
            @Override
            public void onSuccess(String msg, List<GiftbagInfo> giftbags) {
                cacheAll(giftbags);
                replaceSecondary(giftbags);
                callback.onSuccess(msg, giftbags);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Takes the bag's type id from the cached list, or an empty one when the bag is not cached. It
     * goes straight to the primary, skipping the cached card code and the secondary.
     */
    public void fetchGiftbagStub(String userId, String serverId, String giftbagId, @NonNull final GiftbagCallback callback){
        GiftbagInfo giftbag = findById(giftbagId);
        fetchGiftbag(userId, serverId, giftbagId, giftbag == null ? "" : giftbag.getTypeId(), callback);
    }

    @Override
    public void loadGiftbag(final String userId, final String serverId, final String giftId, final String typeId, @NonNull final GiftbagCallback callback) {

        checkNotNull(userId);
        checkNotNull(typeId);
        checkNotNull(callback);

        GiftbagInfo giftbag = findById(giftId);

        // A non-empty card code means the bag has already been claimed, so no source is asked.
        if(giftbag != null && StringUtils.isNotEmpty(giftbag.getCardCode())){
            callback.onSuccess("CachedData", giftbag);
            return;
        }

        // Single-bag lookups read stale but never reset it; only a list load through cacheAll
        // does.
        if(stale){
            fetchGiftbag(userId, serverId, giftId, typeId, callback);
        }else{
            // 先从secondary读取，失败时再从primary拉取
            secondary.loadGiftbag(userId, serverId, giftId, typeId, new GiftbagCallback() {
                @Override
                public void onSuccess(String msg, GiftbagInfo giftbag) {
                    GiftbagInfo temp = findById(giftbag.getId());
                    if (temp == null) {
                        // 列表缓存里没有这个礼包，直接交出取到的
                        callback.onSuccess(msg, giftbag);
                        return;
                    }
                    // Updates the cached object in place, so list copies handed out earlier see
                    // the new claim state; the put keeps the entry's position.
                    temp.setHasGet(giftbag.getHasGet());
                    temp.setCardCode(giftbag.getCardCode());
                    giftbags.put(giftbag.getId(), temp);
                    callback.onSuccess(msg, temp);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    fetchGiftbag(userId, serverId, giftId, typeId, callback);
                }
            });
        }
    }

    /**
     * Unlike fetchList, this does not write the primary's single-bag result to the secondary.
     */
    private void fetchGiftbag(String userId, String serverId, String giftId, String typeId, @NonNull final GiftbagCallback callback){
        primary.loadGiftbag(userId, serverId, giftId, typeId, new GiftbagCallback() {
            @Override
            public void onSuccess(String msg, GiftbagInfo gift) {
                GiftbagInfo temp = findById(gift.getId());
                if (temp == null) {
                    // 列表缓存里没有这个礼包，直接交出取到的
                    callback.onSuccess(msg, gift);
                    return;
                }
                temp.setHasGet(gift.getHasGet());
                temp.setCardCode(gift.getCardCode());
                giftbags.put(gift.getId(), temp);
                callback.onSuccess(msg, temp);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void save(@NonNull GiftbagInfo giftbag){
        checkNotNull(giftbag);

        // Writes through to both sources and memory but leaves stale as it is.
        primary.save(giftbag);
        secondary.save(giftbag);

        if(giftbags == null){
            giftbags = new LinkedHashMap<String, GiftbagInfo>();
        }
        giftbags.put(giftbag.getId(), giftbag);
    }

    @Override
    public void clear(){
        primary.clear();
        secondary.clear();

        if(giftbags == null){
            giftbags = new LinkedHashMap<String, GiftbagInfo>();
        }
        giftbags.clear();
        // Both sources are now empty, so the next load skips the secondary and refills everything
        // from the primary.
        stale = true;
    }
}
