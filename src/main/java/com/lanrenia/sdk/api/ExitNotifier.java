package com.lanrenia.sdk.api;

/**
 * Exit result callbacks for the game: success, cancel, or a coded failure.
 */
public interface ExitNotifier {
    void onSuccess();

    void onCancel();

    void onFailed(String code, String message);
}
