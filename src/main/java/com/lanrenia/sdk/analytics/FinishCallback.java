/*
 * Receives the outcome of init: code 0 with "success", or -1 with "fail" when required config
 * fields are empty.
 */
package com.lanrenia.sdk.analytics;

public interface FinishCallback {
    void onFinish(int code, String message);
}
