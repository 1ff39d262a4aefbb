/*
 * Holds one bank card as a mutable bean with a getter and setter per field and no validation. It
 * implements Serializable and every field is a String, so a whole card can be put into an Intent
 * extra or Bundle.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * A bank card of the user.
 */
public class BankCardModel implements Serializable {
    private String cardId; //银行卡ID
    private String bankName; //银行名称
    private String name; //持卡人
    /**
     * The card number is kept as a String, which keeps leading zeros and allows more digits than a
     * long can hold.
     */
    private String cardNo; //卡号
    private String toProName; //开户省
    private String toCityName; //开户市
    private String toAccDept; //开户网点

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getToProName() {
        return toProName;
    }

    public void setToProName(String toProName) {
        this.toProName = toProName;
    }

    public String getToCityName() {
        return toCityName;
    }

    public void setToCityName(String toCityName) {
        this.toCityName = toCityName;
    }

    public String getToAccDept() {
        return toAccDept;
    }

    public void setToAccDept(String toAccDept) {
        this.toAccDept = toAccDept;
    }
}
