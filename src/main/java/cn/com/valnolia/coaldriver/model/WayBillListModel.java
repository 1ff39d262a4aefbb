/*
 * Plain holder for one waybill row: sixteen string fields, each read and written only through its
 * own getter and setter, with no checks, conversion or defaults.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * Numeric-looking values such as calories, ton and freightPrice are kept as text, so callers that
 * compare or calculate with them must parse them and handle null or non-numeric strings
 * themselves.
 */
public class WayBillListModel {
    private String transorderHisId;
    /**
     * Status is a string, so any test on it is a text comparison; nothing here limits which values
     * it may take.
     */
    private String status;
    private String addressFrom;
    private String mineName;
    private String addressFromDetail;
    private String addressEnd;
    private String consignee;
    private String addressEndDetail;
    private String coalName;
    private String calories;
    private String ton;
    private String freightPrice;
    private String contacts;
    private String tel;
    private String mentAddress;
    private String dateline;

    /**
     * Every field starts as null and stays null until its setter runs, and no getter replaces a
     * null with a default.
     */
    public String getTransorderHisId() {
        return transorderHisId;
    }

    /**
     * Setters store the given reference as is, including null or empty strings; no setter trims,
     * validates or copies the value.
     */
    public void setTransorderHisId(String transorderHisId) {
        this.transorderHisId = transorderHisId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(String addressFrom) {
        this.addressFrom = addressFrom;
    }

    public String getMineName() {
        return mineName;
    }

    public void setMineName(String mineName) {
        this.mineName = mineName;
    }

    public String getAddressFromDetail() {
        return addressFromDetail;
    }

    public void setAddressFromDetail(String addressFromDetail) {
        this.addressFromDetail = addressFromDetail;
    }

    public String getAddressEnd() {
        return addressEnd;
    }

    public void setAddressEnd(String addressEnd) {
        this.addressEnd = addressEnd;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddressEndDetail() {
        return addressEndDetail;
    }

    public void setAddressEndDetail(String addressEndDetail) {
        this.addressEndDetail = addressEndDetail;
    }

    public String getCoalName() {
        return coalName;
    }

    public void setCoalName(String coalName) {
        this.coalName = coalName;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getTon() {
        return ton;
    }

    public void setTon(String ton) {
        this.ton = ton;
    }

    public String getFreightPrice() {
        return freightPrice;
    }

    public void setFreightPrice(String freightPrice) {
        this.freightPrice = freightPrice;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMentAddress() {
        return mentAddress;
    }

    public void setMentAddress(String mentAddress) {
        this.mentAddress = mentAddress;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
