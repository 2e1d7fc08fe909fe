/*
 * Performs blocking HTTP GET requests and reports each outcome to an HttpCallback on the main
 * thread. fetch takes a full URL, while fetchWithParams first builds a query string from a map.
 * Both treat any status other than 200, and any exception while connecting or reading, as an
 * error, and disconnect in finally once a connection was opened. The body is read fully into
 * memory before the callback is posted, so callbacks never touch the connection. These must run
 * off the main thread, as HttpHelper does.
 */
package com.lanrenia.sdk.http2;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpExecutor {

    public static void fetch(final String url, final HttpCallback callback) {
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Connecting may wait up to 10 seconds and each read up to 5 seconds; a timeout raises
            // an exception that ends in onError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            int response = conn.getResponseCode();
            if (response == 200) {
                notifySuccess(url, readStream(conn.getInputStream()), callback);
            } else {
                // Thrown only to reach the catch below, which turns it into an onError call
                // carrying this message.
                throw new NetworkErrorException("response status is " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(url, e, callback);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void fetchWithParams(String requestUrl, final Map<String, String> params, final HttpCallback callback){
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            // Keys come in HashMap iteration order, which is unspecified, so parameter order can
            // vary; for example, {gid=7, os=android} may give "gid=7&os=android" or
            // "os=android&gid=7".
            for (String key : params.keySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                String value = params.get(key);
                // Only values are encoded, in UTF-8 with spaces becoming '+'. A null value makes
                // URLEncoder throw, which is caught and reported through onError.
                sb.append(String.format("%s=%s", key, URLEncoder.encode(value, "utf-8")));

                index++;
            }
            String address = requestUrl + "?" + sb.toString();
            LogUtils.debug("request url: " + address);

            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            
            conn.connect();
            int rCode = conn.getResponseCode();
            if (rCode == 200) {
                // The callback receives requestUrl without the query, not the full address.
                notifySuccess(requestUrl, readAll(conn.getInputStream()), callback);
            } else {
                throw new NetworkErrorException("response status is " + rCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(requestUrl, e, callback);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1) {
            bao.write(buffer, 0, length);
        }
        is.close();

        // ByteArrayOutputStream.toString decodes with the platform default charset.
        String text = bao.toString();
        bao.close();
        return text;
    }

    public static String readAll(InputStream is) throws IOException {
        String result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.close();
            is.close();
            byte[] array = bos.toByteArray();
            result = new String(array);
        } catch (IOException e) {
            LogUtils.error(e.getMessage(), e);
            throw e;
        }

        return result;
    }

    /**
     * Creates a new Handler on the main looper for each call; the callback runs later on the main
     * thread, after this method has returned.
     */
    public static void notifyError(final String url, final Throwable t, final HttpCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(url, t);
            }
        });
    }

    public static void notifySuccess(final String url, final Object data, final HttpCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url, data);
            }
        });
    }
}
