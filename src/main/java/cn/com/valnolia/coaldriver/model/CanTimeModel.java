/*
 * Pairs a time value with its id as plain strings; the setters store any input unchanged,
 * including null or malformed text.
 */
package cn.com.valnolia.coaldriver.model;

public class CanTimeModel {
    private String canTime;
    private String canTimeId;

    public String getCanTimeId() {
        return canTimeId;
    }

    public void setCanTimeId(String canTimeId) {
        this.canTimeId = canTimeId;
    }

    public String getCanTime() {
        return canTime;
    }

    public void setCanTime(String canTime) {
        this.canTime = canTime;
    }
}
