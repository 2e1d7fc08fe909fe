/*
 * Answers every ad request from the device side. loadAds ignores the game id and position and at
 * once calls onSuccess with the tag "Local Data" and a newly built AdInfo. The single instance
 * comes from the context of the first getInstance call; its PrefsStore is never read.
 */
package com.lanrenia.sdk.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.repository.AdSource;
import com.lanrenia.sdk.storage.PrefsStore;

/**
 * Local ad data source; always answers with an empty ad.
 */
public class LocalAdSource implements AdSource {

    private static LocalAdSource instance;

    private PrefsStore prefs;

    // Prevent direct instantiation.
    private LocalAdSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        this.prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
    }

    /**
     * Later calls return the existing instance, and their context is not used.
     */
    public static LocalAdSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalAdSource(context);
        }
        return instance;
    }

    @Override
    public void loadAds(int gameId, int position, @NonNull AdCallback callback) {

        String url = "Local Data";
        AdInfo info = new AdInfo();

        callback.onSuccess(url, info);
    }
}
