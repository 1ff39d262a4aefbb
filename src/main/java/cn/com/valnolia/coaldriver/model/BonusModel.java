/*
 * Holds the outcome of one bonus draw along with the data for sharing it, using plain getters and
 * setters and no logic.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * The result of a bonus draw.
 */
public class BonusModel {
    private String id; //红包ID
    /**
     * money is text, so it must be parsed before any arithmetic.
     */
    private String money; //金额
    /**
     * type is the only int field, so it defaults to 0 when never set while the String fields
     * default to null. A stored 0 therefore cannot be told apart from an unset value.
     */
    private int type; //类型
    private String resultPic; //结果图片或文字
    private String resultInfo; //结果说明
    /**
     * sharePic, shareTitle, pageUrl and description together describe the share and are separate
     * from the result fields above.
     */
    private String sharePic; //分享图片
    private String shareTitle; //分享标题
    private String pageUrl; //分享页面
    private String description; //分享描述

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResultPic() {
        return resultPic;
    }

    public void setResultPic(String resultPic) {
        this.resultPic = resultPic;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
