/*
 * String helpers for URLs: the last path segment without its query, a query string built from a
 * map, a URL's query split into a map, and UTF-8 form encoding of one value. HttpClient uses the
 * first two to build GET URLs and to key response parsing.
 */
package com.lanrenia.sdk.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Title: UrlUtils
 * @Package com.lanrenia.sdk.url
 */

public class UrlUtils {

    public static String getFileName(String url) {
        String[] pathSegments = url.split("/");
        String fileName = pathSegments[pathSegments.length - 1];
        return fileName.split("\\?")[0];
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns "?k1=v1&k2=v2" in iteration
     * order, and a null value is written as "null".
     */
    public static String buildQueryString(Map<String, String> bodyParams) {
        StringBuffer sb = new StringBuffer();
        if (bodyParams != null && bodyParams.size() > 0) {
            Set<String> keySet = bodyParams.keySet();
            int i = 0;
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (i == 0) {
                    sb.append("?" + key);
                    sb.append("=" + bodyParams.get(key));
                } else {
                    sb.append("&" + key);
                    sb.append("=" + bodyParams.get(key));
                }
                i++;
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 解析url里的QueryParams参数
     */
    public static Map<String, String> parseQueryParams(String url) {
        if (url != null && url.length() > 0) {
            Map<String,String> paramMap = new HashMap<>();
            if (url.indexOf("?") < 0) {
                return paramMap;
            }
            // Text after the first '?' is split on '&' and then on '=', so "p?a=1&b=2" gives {a=1,
            // b=2}. "a=b=c" stores "b". A pair such as "a" or "a=" has no second element, and
            // indexing it throws ArrayIndexOutOfBoundsException.
            String paramsString = url.substring(url.indexOf("?") + 1, url.length());
            String [] paramArray = paramsString.split("&");
            for (int i = 0; i < paramArray.length; i++) {
                String[] eachParam = paramArray[i].split("=");
                paramMap.put(eachParam[0], eachParam[1]);
            }
            return paramMap;
        }
        // A null or empty URL is rejected with ClassCastException rather than an empty map.
        throw new ClassCastException("url not complete");
    }

    public static String urlEncode(String s) {
        try {
            // Produces form encoding: "a b&c" becomes "a+b%26c".
            String encodeStr = URLEncoder.encode(s, "UTF-8");
            return  encodeStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "URLEncoder Fail";
        }
    }
}
