/*
 * Holds a set of integer status flags and a few string identifiers for one app, including
 * per-method login switches, two further OAuth flags, a payment flag and a payment method string.
 * It is a plain mutable bean with no logic and no Parcelable support; each field is set through
 * its setter, and the meaning of the int values is left to the code that reads them.
 */
package com.lanrenia.sdk.data.model;

public class StatusInfo {

    private String id;
    private String appid;
    private String appname;
    /**
     * Every int status defaults to 0 until set, so an unset flag cannot be told apart from an
     * explicit 0.
     */
    private int defaultStatus;
    private int trialStatus;//游客登录
    private int phoneStatus;//手机登录
    private int unameStatus;//账号登录
    private int oauthStatus;
    private int status;

    /**
     * ggOauthStatus and fbOauthStatus are separate from oauthStatus, and each getter returns only
     * its own field.
     */
    private int ggOauthStatus;
    private int fbOauthStatus;

    private int androidPayStatus;

    /**
     * payMethod is free text and stays null if never set.
     */
    private String payMethod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public int getTrialStatus() {
        return trialStatus;
    }

    public void setTrialStatus(int trialStatus) {
        this.trialStatus = trialStatus;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getUnameStatus() {
        return unameStatus;
    }

    public void setUnameStatus(int unameStatus) {
        this.unameStatus = unameStatus;
    }

    public int getOauthStatus() {
        return oauthStatus;
    }

    public void setOauthStatus(int oauthStatus) {
        this.oauthStatus = oauthStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGgOauthStatus() {
        return ggOauthStatus;
    }

    public void setGgOauthStatus(int ggOauthStatus) {
        this.ggOauthStatus = ggOauthStatus;
    }

    public int getFbOauthStatus() {
        return fbOauthStatus;
    }

    public void setFbOauthStatus(int fbOauthStatus) {
        this.fbOauthStatus = fbOauthStatus;
    }

    public int getAndroidPayStatus() {
        return androidPayStatus;
    }

    public void setAndroidPayStatus(int androidPayStatus) {
        this.androidPayStatus = androidPayStatus;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
