/*
 * Holds one return-trip offer in nine String fields with plain accessors and no checks.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A return-trip freight offer. cont holds the reply key "count".
 */
public class ReturnModel {
    private String btId; //回程ID
    /**
     * fromCity and toCity are city names as text, and nothing here derives a route from them.
     */
    private String fromCity; //出发城市
    private String toCity; //到达城市
    private String content; //内容
    private String contactName; //联系人
    /**
     * tel is text, which keeps leading zeros and separators.
     */
    private String tel; //电话
    /**
     * dateline is plain text with no parsing.
     */
    private String dateline; //时间
    private String explains; //说明
    /**
     * The field is named cont while the reply key is "count". Code that fills fields by matching
     * reply keys to field names would not find it, so it is set directly through setCont.
     */
    private String cont; //数量

    public String getBtId() {
        return btId;
    }

    public void setBtId(String btId) {
        this.btId = btId;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }
}
