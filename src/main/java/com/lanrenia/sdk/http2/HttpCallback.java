/*
 * Receives the result or failure of one HTTP request, keyed by URL.
 */
package com.lanrenia.sdk.http2;

public interface HttpCallback {
    void onSuccess(String url, Object content);
    void onError(String url, Throwable t);
}
