/*
 * A Serializable bean for one system message. Its snake_case field names carry over into the
 * accessor names, such as getMsg_id.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * A system message. is_read is 0 while unread.
 */
public class MessageModel implements Serializable {
    /**
     * msg_id and msg_type are Strings even when they hold numbers, so compare them with equals.
     */
    private String msg_id; //消息ID
    private String title; //标题
    private String content; //内容
    private String dateline; //时间
    private String msg_type; //消息类型
    /**
     * is_read is an int, so a message whose value was never set reads as 0 and therefore counts as
     * unread.
     */
    private int is_read; //是否已读

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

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

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
