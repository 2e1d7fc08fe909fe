/*
 * Mutable record for one notice or ad, filled field by field through setters, with content as the
 * only value this class reads back.
 */
package com.lanrenia.sdk.data.model;

/**
 * 公告/广告信息
 */

public class AdInfo {

    private String id;
    private String content;
    private String description;
    private String appId;
    private String image;
    private String title;
    private String type;
    private String url;
    private String webConfigId;
    /**
     * The time and status fields are primitives, so a record whose setters were never called
     * reports 0 for them rather than null, while the string fields stay null.
     */
    private int addTime;
    private int endTime;
    private int status;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebConfigId(String webConfigId) {
        this.webConfigId = webConfigId;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
