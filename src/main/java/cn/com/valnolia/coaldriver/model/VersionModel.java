/*
 * Stores newVer, nowVer, updateContent, appUrl, patchUrl, patchVer and an int type, and is
 * Serializable. It only holds values; it neither compares versions nor acts on the URLs.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

public class VersionModel implements Serializable {
    /**
     * Versions are strings, so String.compareTo orders "1.10" before "1.9", because '1' sorts
     * before '9' at the third character. A numeric comparison needs the parts split and parsed.
     */
    private String newVer;
    private String nowVer;
    private String updateContent;
    private String appUrl;
    private String patchUrl;
    /**
     * type is an int that defaults to 0 when never set, and its codes are not defined here.
     */
    private int type;
    private String patchVer;

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    public String getNowVer() {
        return nowVer;
    }

    public void setNowVer(String nowVer) {
        this.nowVer = nowVer;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPatchVer() {
        return patchVer;
    }

    public void setPatchVer(String patchVer) {
        this.patchVer = patchVer;
    }
}
