/*
 * Holds the data for one home-page banner, with one getter and setter per property and no logic or
 * checks, so an unset field stays null.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A banner of the home page.
 */
public class AdModel {
    /**
     * Every field is a String, ids included, so a caller must parse any value it uses as a number.
     */
    private String id; //广告ID
    private String type; //类型
    private String pageUrl; //页面地址
    private String content; //内容
    private String picture; //图片
    private String description; //描述

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
