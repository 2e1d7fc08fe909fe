/*
 * Mutable record for one gift bag, filled through setters; most fields have getters, and isOpened
 * turns the received flag into a boolean.
 */
package com.lanrenia.sdk.data.model;

/**
 * 礼包信息
 */

public class GiftbagInfo {

    private String id;
    private String typeId;
    private String name;
    private String content;
    private String cardCode;
    private String iconUrl;
    private String appname;
    private String typeName;
    private String appid;
    private String sid;
    private String detailUrl;
    /**
     * remain and hasGet are primitives, so an unfilled record has 0 for both, which isOpened reads
     * as not yet received.
     */
    private int remain;
    private int hasGet;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public int getHasGet() {
        return hasGet;
    }

    /**
     * Takes the raw flag unchanged with no range check, so isOpened is the only place its meaning
     * is decided.
     */
    public void setHasGet(int hasGet) {
        this.hasGet = hasGet;
    }

    /**
     * 已领取
     */
    public boolean isOpened() {
        // Only the exact value 1 counts as received: hasGet of 0, 2 or -1 all give false, so any
        // other flag value the source sends is treated as not received.
        return hasGet == 1;
    }
}
