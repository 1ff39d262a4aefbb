/*
 * Holds one supplier summary row: name, times, count, a chargeSale value and a total, all as
 * strings, plus an int supplier type.
 */
package cn.com.valnolia.coaldriver.model;

public class ChargeSaleServiceModel {
    private String suppliersName;
    private String getTimes;
    private String chargeSale;
    private String getCount;
    private String sumMoney;
    /**
     * As an int, this field defaults to 0 when never set, so an unset type cannot be told apart
     * from an explicit 0.
     */
    private int suppliersType;

    public int getSuppliersType() {
        return suppliersType;
    }

    public void setSuppliersType(int suppliersType) {
        this.suppliersType = suppliersType;
    }

    public String getChargeSale() {
        return chargeSale;
    }

    public void setChargeSale(String chargeSale) {
        this.chargeSale = chargeSale;
    }

    public String getSuppliersName() {
        return suppliersName;
    }

    public void setSuppliersName(String suppliersName) {
        this.suppliersName = suppliersName;
    }

    /**
     * The field is named getTimes, so the bean-style accessor becomes getGetTimes; getGetCount
     * below follows the same rule.
     */
    public String getGetTimes() {
        return getTimes;
    }

    public void setGetTimes(String getTimes) {
        this.getTimes = getTimes;
    }

    public String getGetCount() {
        return getCount;
    }

    public void setGetCount(String getCount) {
        this.getCount = getCount;
    }

    public String getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }
}
