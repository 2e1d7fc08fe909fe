package com.lanrenia.sdk.api;

/**
 * Init result callbacks: success, or failure with a string code and message.
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
