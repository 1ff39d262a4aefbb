/*
 * Holds one event in the list: its text, a time window, a link and picture, an order id and a lock
 * flag, with getters and setters only.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * An event of the events list.
 */
public class EventsModel {
    private String title; //标题
    private String content; //内容
    /**
     * beginTime and endTime are strings. Comparing them as text orders them correctly only if both
     * use the same zero-padded format.
     */
    private String beginTime; //开始时间
    private String endTime; //结束时间
    private String orderId; //订单ID
    private String pageUrl; //页面地址
    private String picture; //图片
    /**
     * isLock is an int and defaults to 0 when never set. This class does not define what other
     * values mean.
     */
    private int isLock; //是否锁定

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }
}
