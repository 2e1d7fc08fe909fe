/*
 * Holds help-center contact details and exposes them through getters that turn null or empty
 * values into an empty string, so callers can show them without null checks; only getUrl returns
 * the stored value untouched.
 */
package com.lanrenia.sdk.data.model;

import android.text.TextUtils;

/**
 * 帮助中心数据
 */

public class HelpInfo {

    /**
     * Fields are filled only through the setters; nothing here parses or validates them.
     */
    private String qrcodeUrl;
    private String callphone;
    private String qq;
    private String qqGroup;
    private String weChat;
    private String serviceHours;
    private String url;

    public String getQrcodeUrl() {
        if (TextUtils.isEmpty(qrcodeUrl)) {
            return "";
        } else if (qrcodeUrl.contains("\\")) {
            qrcodeUrl = qrcodeUrl.replace("\\", "");
        }
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getCallphone() {
        if (TextUtils.isEmpty(callphone)) {
            return "";
        }
        return callphone;
    }

    public void setCallphone(String callphone) {
        this.callphone = callphone;
    }

    public String getQq() {
        if (TextUtils.isEmpty(qq)) {
            return "";
        }
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqGroup() {
        if (TextUtils.isEmpty(qqGroup)) {
            return "";
        }
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getWeChat() {
        if (TextUtils.isEmpty(weChat)) {
            return "";
        }
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getServiceHours() {
        if (TextUtils.isEmpty(serviceHours)) {
            return "";
        }
        return serviceHours;
    }

    public void setServiceHours(String serviceHours) {
        this.serviceHours = serviceHours;
    }

    /**
     * Unlike the other getters, this may return null.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
