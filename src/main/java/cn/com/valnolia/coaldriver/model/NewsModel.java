/*
 * Holds one news item in seven String fields with plain accessors and no validation.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A news item.
 */
public class NewsModel {
    /**
     * newsId is a String, so ids must be compared with equals, not ==.
     */
    private String newsId; //新闻ID
    private String newsTitle; //标题
    private String newsPic; //图片
    private String newsAuthor; //作者
    private String newsUrl; //新闻地址
    /**
     * dateline is text, so sorting by date needs either parsing or a fixed format shared by all
     * items.
     */
    private String dateline; //时间
    /**
     * Like every field here, description is null until set.
     */
    private String description; //描述

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public void setNewsPic(String newsPic) {
        this.newsPic = newsPic;
    }

    public String getNewsAuthor() {
        return newsAuthor;
    }

    public void setNewsAuthor(String newsAuthor) {
        this.newsAuthor = newsAuthor;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
