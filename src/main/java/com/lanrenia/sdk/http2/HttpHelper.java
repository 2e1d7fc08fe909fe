/*
 * Starts a new thread for each request to run the matching HttpExecutor call, so these methods
 * return at once. There is no pooling, limit or cancellation, and results arrive through the
 * callback on the main thread.
 */
package com.lanrenia.sdk.http2;

import java.util.Map;

public class HttpHelper {
    public static void requestAsync(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpExecutor.fetch(url, callback);
            }
        }).start();
    }

    public static void requestAsyncWithParams(final String url, final Map<String, String> params, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpExecutor.fetchWithParams(url, params, callback);
            }
        }).start();
    }
}
