/*
 * Describes one money history entry keyed by hisId, with name, type, status, pay type, amount,
 * time and content. All eight fields are strings with plain accessors and no checks.
 */
package cn.com.valnolia.coaldriver.model;

public class CashAdvancsHistoryModel {
    private String moneyName;
    private String hisId;
    private String payType;
    /**
     * Amount is text, so sums and comparisons need parsing first; "100" and "100.00" are different
     * strings even though they are equal as numbers.
     */
    private String amount;
    /**
     * Pay time is an unparsed string, so it keeps whatever date format it was given.
     */
    private String payTime;
    private String content;
    private String moneyType;
    private String moneyStatus; //付款状态


    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getHisId() {
        return hisId;
    }

    public void setHisId(String hisId) {
        this.hisId = hisId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getMoneyStatus() {
        return moneyStatus;
    }

    public void setMoneyStatus(String moneyStatus) {
        this.moneyStatus = moneyStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
