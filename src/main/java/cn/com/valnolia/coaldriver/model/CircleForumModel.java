/*
 * One bean type serves three kinds of row: a circle, a thread and a post. Each kind uses only its
 * own subset of fields and leaves the rest null. Every field is a String, including counts, sizes,
 * flags and times, so callers parse a value before any arithmetic or comparison. Because the class
 * is Serializable, a whole row can be passed in an Intent extra.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * One row of the circle screens: a circle (fid...), a thread (tid...) or a post (pid...),
 * filled by hand from the reply maps.
 */
public class CircleForumModel implements Serializable {
    /**
     * fid, name, fimg, message, thread and joins describe a circle. thread and joins are counts
     * held as text.
     */
    private String fid; //圈子ID
    private String name; //圈子名称
    private String fimg; //圈子图片
    private String message; //内容
    private String thread; //主题数
    private String joins; //参与人数
    /**
     * The fields from tid through clickRate describe a thread. uid, author and userPhoto identify
     * the person who wrote it.
     */
    private String tid; //帖子ID
    private String subject; //帖子标题
    private String uid; //发帖人ID
    private String author; //发帖人
    private String replies; //回复数
    /**
     * dateline is plain text, and this class fixes no format for it.
     */
    private String dateline; //发布时间
    private String attachment; //附件图片
    /**
     * digest is a flag stored as text, so test it with a string comparison such as
     * "1".equals(digest), which is also false when digest is null.
     */
    private String digest; //精华 0/1
    private String clickRate; //点击数
    private String userPhoto; //头像
    /**
     * pid identifies a post rather than a thread or a circle.
     */
    private String pid; //回复ID
    /**
     * width and height are text and must be parsed before computing an aspect ratio. For example,
     * "800" and "600" give 800 / 600 = 1.33.
     */
    private String width; //图片宽
    private String height; //图片高
    /**
     * shareId and description are used only for sharing. Like every other field, they are null
     * until set.
     */
    private String shareId; //分享ID
    private String description; //分享描述

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFimg() {
        return fimg;
    }

    public void setFimg(String fimg) {
        this.fimg = fimg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getJoins() {
        return joins;
    }

    public void setJoins(String joins) {
        this.joins = joins;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getClickRate() {
        return clickRate;
    }

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
