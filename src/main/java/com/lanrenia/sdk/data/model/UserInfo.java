/*
 * Mutable account record filled through setters; the boolean helpers derive the account kind from
 * accountType and the email binding from emailStatus, and toString prints a short summary of
 * identifying fields.
 */
package com.lanrenia.sdk.data.model;

/**
 * 用户信息
 */

public class UserInfo {

    private String userID;
    private String userName;
    private String prinfo;
    private String accessToken;
    private String accountType;
    private String nickname;
    private String idCard;
    private String realName;
    private String email;
    private String password;
    private String lastLoginTime;
    private int emailStatus;
    /**
     * deleteEnable has no setter here, so an instance filled only through this class's setters
     * always reports false from isDeleteEnable.
     */
    private boolean deleteEnable;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrinfo() {
        return prinfo;
    }

    public void setPrinfo(String prinfo) {
        this.prinfo = prinfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * 游客账号
     */
    public boolean isTourist() {
        // Calling equals on the constant lets a null accountType yield false instead of throwing;
        // a null or unknown type is neither tourist nor normal.
        return UserFilterType.TOURIST.equals(accountType);
    }

    /**
     * 正式账号
     */
    public boolean isNormalUser() {
        return UserFilterType.NORMAL.equals(accountType);
    }

    public boolean isBindEmail() {
        // Only emailStatus exactly 1 counts as bound; the default 0 and any other value give
        // false.
        return emailStatus == 1;
    }

    public boolean isDeleteEnable() {
        return deleteEnable;
    }

    @Override
    public String toString() {
        // The summary leaves out password, accessToken, idCard, realName and nickname, so printing
        // a UserInfo does not show them.
        return "UserInfo{userID=" + userID + ", userName=" + userName + ", accountType=" + accountType
                + ", email=" + email + ", emailStatus=" + emailStatus + "}";
    }
}
