/*
 * Keeps the navigation list in memory in front of two sources. The secondary is read first, and
 * the primary is used when that read fails or after markStale. A primary result is cached and also
 * saved to the secondary, while a secondary result is cached only. Any successful load clears the
 * stale flag, while save writes through to both sources and memory without changing it.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.NavigationInfo;

import java.util.ArrayList;
import java.util.List;

public class NavigationCache implements NavigationSource {

    private static NavigationCache instance;

    private final NavigationSource primary;
    private final NavigationSource secondary;
    private boolean stale = false;
    private List<NavigationInfo> navigations;

    private NavigationCache(@NonNull NavigationSource primary, @NonNull NavigationSource secondary){
        this.primary = checkNotNull(primary);
        this.secondary = checkNotNull(secondary);
    }

    public static NavigationCache getInstance(NavigationSource primary, NavigationSource secondary){
        if(instance == null){
            instance = new NavigationCache(primary, secondary);
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    private void cacheNavigations(List<NavigationInfo> navigations){
        // Keeps the given list itself rather than a copy, so later changes to that list show up in
        // the cache.
        this.navigations = navigations;
        stale = false;
    }

    private void saveSecondary(List<NavigationInfo> navs){
        // Saves without clearing first; what happens to older entries depends on the secondary's
        // save.
        secondary.save(navs);
    }

    public void markStale(){
        stale = true;
    }

    @Override
    public void loadNavigation(final String serverId, final String userId , final String userName, @NonNull final NavigationCallback callback) {
        checkNotNull(callback);

        if(navigations != null && ! stale){
            // The message here is "Cached Data" with a space, and the stored list itself is
            // returned, not a copy.
            callback.onSuccess("Cached Data", this.navigations);
            return;
        }

        if(stale){
            loadFromPrimary(serverId, userId, userName,  callback);
        }else{
            secondary.loadNavigation(serverId, userId, userName, new NavigationCallback() {
                @Override
                public void onSuccess(String msg, List<NavigationInfo> navigations) {
                    cacheNavigations(navigations);
                    callback.onSuccess(msg, navigations);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    loadFromPrimary(serverId, userId, userName, callback);
                }
            });
        }
    }

    /**
     * Failures here go straight to the caller with no further fallback.
     */
    private void loadFromPrimary(final String serverId, final String userId, String userName, @NonNull final NavigationCallback callback){
        primary.loadNavigation(serverId, userId, userName, new NavigationCallback() {
            @Override
            public void onSuccess(String msg, List<NavigationInfo> navigations) {
                cacheNavigations(navigations);
                saveSecondary(navigations);
                callback.onSuccess(msg, navigations);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void save(@NonNull List<NavigationInfo> navigations) {
        checkNotNull(navigations);

        primary.save(navigations);
        secondary.save(navigations);

        // Stores a copy, so the caller's later changes to its list do not reach the cache.
        this.navigations = new ArrayList<NavigationInfo>(navigations);
    }
}
