/*
 * Wraps one Volley request queue for string GET and POST calls and hands each result to a caller's
 * HttpCallback. initInstance must run once with a Context; until then getInstance returns null. On
 * success, the response string goes through processor, if one is set, keyed by the URL's last path
 * segment without its query, and then goes to onSuccess. On failure, the VolleyError goes straight
 * to onError. Each request is tagged with its URL.
 */
package com.lanrenia.sdk.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanrenia.sdk.url.UrlUtils;

import java.util.Map;

/**
 * @Title: HttpClient
 * @Package com.lanrenia.sdk.http
 * @Description: 网络请求
 */

public class HttpClient {

    private static HttpClient instance;  // 单例
    private RequestQueue requestQueue;
    /**
     * When this is null, callers receive the raw response string unchanged.
     */
    private ResponseParser processor;
    private boolean debugMode = false;

    /**
     * Volley.newRequestQueue both builds and starts the queue, so requests added later run without
     * any further setup.
     */
    private HttpClient(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 获取单例
     */
    public static HttpClient initInstance(Context context) {
        // Later calls return the first instance and ignore the context they pass.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context);
                }
            }
        }
        return instance;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Get请求
     */
    public void get(final String baseUrl, Map<String, String>bodyParams, final HttpCallback callback, boolean shouldCache) {
        if (callback == null) {
            throw new NullPointerException("callback Can not be null");
        }
        if (baseUrl == null) {
            throw new NullPointerException("url Can not be null");
        }
        String query = UrlUtils.buildQueryString(bodyParams);
        // 无参数时不拼接查询串
        final String url = query == null ? baseUrl : baseUrl + query;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliver(response);
            }

            public void deliver(String response) {
                Object resultObject = response;
                if (processor != null) {
                    resultObject = processor.parse(UrlUtils.getFileName(url), resultObject);
                }
                VolleyLog.d("Url:%s, Response:%s", url, resultObject.toString());
                callback.onSuccess(resultObject);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs baseUrl, not the URL with its query string.
                VolleyLog.e("Url:%s, VolleyError:%s, Message:%s", baseUrl, error, error.getMessage());
                callback.onError(error);
            }
        };
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setTag(baseUrl);
        // The third argument is the backoff multiplier; at 1, the single retry keeps the same 5000
        // ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));  // 超时5s，重试次数为1
        // When caching is enabled, Volley may answer from its disk cache, depending on the
        // response's cache headers.
        request.setShouldCache(shouldCache);
        requestQueue.add(request);
    }

    /**
     * Post请求
     */
    public void post(final String url, final Map<String, String> params, final HttpCallback callback, boolean shouldCache) {
        if (callback == null) {
            throw new NullPointerException("callback Can not be null");
        }
        if (url == null) {
            throw new NullPointerException("url Can not be null");
        }
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliver(response);
            }

            public void deliver(String response) {
                Log.i("????", "onResponse: " + response);
                Log.i("????", "url: " + url);
                Object resultObject = response;
                if (processor != null) {
                    resultObject = processor.parse(UrlUtils.getFileName(url), resultObject);
                }
                callback.onSuccess(resultObject);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Url:%s, VolleyError:%s, Message:%s", url, error, error.getMessage());
                // networkResponse is null when no HTTP reply arrived (timeout, no connection), so
                // the raw body is logged only when the server answered.
                if (error.networkResponse != null) {
                    VolleyLog.e("VolleyError:%s, RawData:%s", error, new String(error.networkResponse.data));
                }
                callback.onError(error);
            }
        };
        // Overriding getParams makes Volley send the map as a form-encoded request body. No retry
        // policy is set, so POST keeps Volley's default.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag(url);
        request.setShouldCache(shouldCache);
        requestQueue.add(request);
    }


    /**
     * Volley's default delivery runs these callbacks on the main thread.
     */
    public interface HttpCallback {
        void onSuccess(Object response);

        void onError(Exception error);
    }
}
