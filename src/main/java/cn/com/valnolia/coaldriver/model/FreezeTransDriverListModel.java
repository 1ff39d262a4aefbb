/*
 * A three-string bean for one frozen-driver entry, holding the name, freeze time and plate number,
 * with accessors only.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A driver frozen on a waybill.
 */
public class FreezeTransDriverListModel {
    private String driverName; //司机姓名
    /**
     * freezeTime is plain text, not a parsed date.
     */
    private String freezeTime; //冻结时间
    private String licenseNumber; //车牌号

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getFreezeTime() {
        return freezeTime;
    }

    public void setFreezeTime(String freezeTime) {
        this.freezeTime = freezeTime;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
}
