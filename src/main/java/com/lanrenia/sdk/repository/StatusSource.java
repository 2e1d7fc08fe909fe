/*
 * Contract for a status store that is read asynchronously through a callback and written directly;
 * CachedStatusSource both implements it and wraps two instances.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.StatusInfo;

public interface StatusSource {

    interface StatusCallback {
        void onStatusLoaded(String source, StatusInfo data);

        void onError(int code, String msg);
    }

    void getStatus(@NonNull StatusCallback callback);

    void saveStatus(@NonNull StatusInfo data);
}
