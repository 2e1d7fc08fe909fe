package com.lanrenia.sdk.api;

/**
 * Payment result callbacks, each of the three carrying cpOrderID as its first argument.
 */
public interface PayNotifier {
    void onSuccess(String cpOrderID, String extraData, String spOrderID);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String extraData);
}
