/*
 * Declares the callback for requests whose success result is an EmptyInfo, as used by the email
 * service.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.EmptyInfo;

public interface EmptyInfoSource {

    //发送邮件结果回调
    public interface EmptyInfoCallback {
        /**
         * 成功
         */
        void onSuccess(String msg, EmptyInfo emptyInfo);

        /**
         * 失败
         */
        void onError(int errorCode, String errorMsg);
    }

}
