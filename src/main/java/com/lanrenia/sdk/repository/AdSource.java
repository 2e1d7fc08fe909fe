/*
 * Declares an asynchronous ad loader that reports either an ad record with a message or an error
 * code with text.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.AdInfo;

public interface AdSource {

    void loadAds(int gameId, int position, @NonNull AdCallback callback);

    interface AdCallback{

        void onSuccess(String msg, AdInfo ads);

        void onError(int errCode, String errMsg);
    }

}
