/*
 * Declares a help record store with asynchronous load, save and clear, reporting load results
 * through the nested callback.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.HelpInfo;

public interface HelpSource {

    void load(@NonNull HelpCallback callback);

    void save(@NonNull HelpInfo help);

    void clear();

    public interface HelpCallback{

        void onSuccess(String msg, HelpInfo help);

        void onError(int errCode, String errMsg);
    }
}
