/*
 * Holds one coal sheet's details as nine independent strings and ties it to an order through
 * orderId. Each setter only stores its argument and each getter returns it, so no field depends on
 * another and nothing is validated.
 */
package cn.com.valnolia.coaldriver.model;

public class CarryCoalSheetModel {
    private String coalNumber;
    /**
     * Status is free text, and this class enforces no allowed set of codes.
     */
    private String coalNumberStatus;
    private String colliery; //采煤公司名
    private String coalName; //煤的名字
    private String process; //工艺
    /**
     * The heat-value class is text here, while DailyMarketQuotationModel and TransOrderModel hold
     * caloricity as an int, so moving a value between them needs parsing.
     */
    private String caloricity;//热值分类
    private String tel;  //联系电话
    private String orderId;
    /**
     * Tonnage is a String, so it must be parsed before any arithmetic; "30.5" and a non-number are
     * both stored as given.
     */
    private String ton;

    public String getCoalNumber() {
        return coalNumber;
    }

    public void setCoalNumber(String coalNumber) {
        this.coalNumber = coalNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCoalNumberStatus() {
        return coalNumberStatus;
    }

    public void setCoalNumberStatus(String coalNumberStatus) {
        this.coalNumberStatus = coalNumberStatus;
    }

    public String getCoalName() {
        return coalName;
    }

    public void setCoalName(String coalName) {
        this.coalName = coalName;
    }

    public String getColliery() {
        return colliery;
    }

    public void setColliery(String colliery) {
        this.colliery = colliery;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getCaloricity() {
        return caloricity;
    }

    public void setCaloricity(String caloricity) {
        this.caloricity = caloricity;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTon() {
        return ton;
    }

    public void setTon(String ton) {
        this.ton = ton;
    }
}
