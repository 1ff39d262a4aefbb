/*
 * Holds six string fields (numberId, number, collieryName, licenseNumber, numDate and bayType),
 * each with a plain getter and setter and no validation or links between them.
 */
package cn.com.valnolia.coaldriver.model;

public class MyBuyNumModel {
    private String numberId;
    private String number;
    private String collieryName;
    private String licenseNumber; //车牌号
    /**
     * The date is an unparsed string, so sorting entries by it compares text rather than time.
     */
    private String numDate; //购买数量日期
    /**
     * bayType is text, and no fixed set of values is enforced for it here.
     */
    private String bayType;

    public String getBayType() {
        return bayType;
    }

    public void setBayType(String bayType) {
        this.bayType = bayType;
    }

    public String getNumberId() {
        return numberId;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCollieryName() {
        return collieryName;
    }

    public void setCollieryName(String collieryName) {
        this.collieryName = collieryName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getNumDate() {
        return numDate;
    }

    public void setNumDate(String numDate) {
        this.numDate = numDate;
    }
}
