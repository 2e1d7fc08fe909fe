/*
 * Keeps one help record in memory in front of two sources. The secondary is read first, and the
 * primary is used when the secondary fails or after markStale. A primary result is cached and
 * replaces the secondary's contents, while a secondary result is cached only. Each successful load
 * clears the stale flag.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.HelpInfo;

public class HelpCache implements HelpSource{

    private static HelpCache instance;

    private final HelpSource primary;
    private final HelpSource secondary;
    private boolean stale = false;
    private HelpInfo help;

    private HelpCache(@NonNull HelpSource primary, @NonNull HelpSource secondary){
        this.primary = checkNotNull(primary);
        this.secondary = checkNotNull(secondary);
    }

    public static HelpCache getInstance(HelpSource primary, HelpSource secondary){
        if(instance == null){
            instance = new HelpCache(primary, secondary);
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    public void markStale(){
        stale = true;
    }

    private void cacheHelp(HelpInfo help){
        this.help = help;
        stale = false;
    }

    /**
     * Clears before saving so the secondary holds only the newest record.
     */
    private void saveSecondary(HelpInfo help){
        secondary.clear();
        secondary.save(help);
    }

    @Override
    public void load(@NonNull final HelpCallback callback) {
        checkNotNull(callback);

        // A null record after clear falls through even when not stale, so the next load asks the
        // secondary first.
        if(help != null && ! stale){
            callback.onSuccess("CachedData", help);
            return;
        }

        if(stale){
            loadFromPrimary(callback);
        }else{
            secondary.load(new HelpCallback() {
                @Override
                public void onSuccess(String msg, HelpInfo help) {
                    cacheHelp(help);
                    callback.onSuccess(msg, help);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    loadFromPrimary(callback);
                }
            });
        }
    }

    private void loadFromPrimary(@NonNull final HelpCallback callback) {
        primary.load(new HelpCallback() {
            @Override
            public void onSuccess(String msg, HelpInfo help) {
                cacheHelp(help);
                saveSecondary(help);
                callback.onSuccess(msg,help);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void save(@NonNull HelpInfo help) {
        checkNotNull(help);

        // Writes through but does not reset stale, so a stale cache still reloads from the primary
        // on the next load.
        primary.save(help);
        secondary.save(help);

        this.help = help;
    }

    @Override
    public void clear(){
        // Leaves stale untouched; with stale false, the next load reads the now-empty secondary
        // and reaches the primary only if that read fails.
        primary.clear();
        secondary.clear();
        this.help = null;
    }
}
