package com.lanrenia.sdk.http;

/**
 * @Title: ResponseParser
 * @Package com.lanrenia.sdk.http
 */

public interface ResponseParser {
    /**
     * fileName is the last path segment of the request url without its query. obj is the raw
     * response string. The return value is passed to onSuccess.
     */
    Object parse(String fileName, Object obj);
}
