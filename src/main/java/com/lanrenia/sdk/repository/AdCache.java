/*
 * Serves one ad record through a two-source fallback: a cached record is returned when present,
 * otherwise the primary source is tried and, if it fails, the secondary once. A successful primary
 * result is kept in memory and returned to later loadAds calls until markRefreshNeeded clears it.
 * Secondary results are passed through without being kept. The useFallback flag carries a primary
 * failure into a recursive loadAds call, which reads and resets it, so the next load again starts
 * at the primary.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.AdInfo;

/**
 * 广告缓存
 */
public class AdCache implements AdSource{

    private static AdCache instance;

    private final AdSource primary;
    private final AdSource secondary;
    private boolean useFallback = false;

    private AdInfo cachedAd;

    private AdCache(@NonNull AdSource primary, @NonNull AdSource secondary){
        this.primary = checkNotNull(primary);
        this.secondary = checkNotNull(secondary);
    }

    /**
     * The first call builds the instance; later calls return it and ignore their arguments until
     * clearInstance runs.
     */
    public static AdCache getInstance(AdSource primary, AdSource secondary){
        if(instance == null){
            instance = new AdCache(primary, secondary);
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    public void markRefreshNeeded(){
        cachedAd = null;
    }

    @Override
    public void loadAds(final int gameId, final int position, @NonNull final AdCallback callback) {
        checkNotNull(callback);

        if(cachedAd != null && !useFallback){
            callback.onSuccess("CachedData", cachedAd);
            return;
        }

        if(useFallback){
            // 备用来源只用这一次，下次仍先从服务器拉取
            useFallback = false;
            secondary.loadAds(gameId, position, new AdCallback() {

                @Override
                public void onSuccess(String msg, AdInfo ads) {

                    callback.onSuccess(msg, ads);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                    callback.onError(errCode, errMsg);
                }
            });
        }else{
            // 先从服务器拉取，失败时再用本地的
            primary.loadAds(gameId, position, new AdCallback() {

                @Override
                public void onSuccess(String msg, AdInfo ads) {
                    cachedAd = ads;
                    callback.onSuccess(msg, ads);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                    // Re-entering loadAds with the flag set skips the cache check and goes to the
                    // secondary; if the secondary also fails, its error reaches the caller.
                    useFallback = true;
                    loadAds(gameId, position, callback);
                }
            });
        }
    }
}
