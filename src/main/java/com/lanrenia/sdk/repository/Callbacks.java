/*
 * Holds a generic callback: success with a message and typed data, or an error code with text.
 */
package com.lanrenia.sdk.repository;

// 通用回调
public interface Callbacks {
    interface GenericCallback<T> {

        void onSuccess(String msg, T data);

        void onError(int errCode, String errMsg);
    }
}
