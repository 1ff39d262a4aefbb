/*
 * Holds one waybill row in six String fields with plain accessors. No field is parsed or checked.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A waybill in the logistics list.
 */
public class LogisticsModel {
    private String transId; //运单ID
    /**
     * transStatus is a code held as text, and this class does not list its values.
     */
    private String transStatus; //运单状态
    private String transTime; //运单生成日期
    /**
     * freezeTime and licenseNumber have the same names and types as the fields of
     * FreezeTransDriverListModel.
     */
    private String freezeTime; //冻结时间
    private String licenseNumber; //车牌号
    /**
     * Test "1".equals(isEvaluation) for an evaluated bill. This returns false both for "0" and for
     * a field that was never set.
     */
    private String isEvaluation; //是否已评价 0/1

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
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

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public void setIsEvaluation(String isEvaluation) {
        this.isEvaluation = isEvaluation;
    }
}
