package com.lanrenia.sdk.api;

import com.lanrenia.sdk.data.model.UserInfo;

/**
 * Login result callbacks: the logged-in user, a cancel, or a coded failure.
 */
public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String message);
}
