/*
 * Describes one transport order: ids, status and times, start and end places, distance and
 * tonnage, freight and allowance, pickup and delivery addresses, coal data, an attention flag,
 * images, and lock, remaining-count and activity values. It implements Serializable, and all
 * fields are private with plain accessors, including several declared next to their accessors
 * further down. Money and tonnage are ints, while distance, status and flags are strings, so
 * related fields differ in type.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the class structure, so any field
 * change stops copies serialized before it from being read.
 */
public class TransOrderModel implements Serializable {
    private String transId; //运单ID
    private String routeId; //线路ID
    /**
     * Status and both time values are strings; this class defines no status codes and no time
     * format.
     */
    private String transStatus; //运单状态
    private String transTime; //运单生成日期
    private String freezeTime; //冻结时间
    private String fromAdds;   //线路发布地起点城市名称
    private String toAdds;     //线路发布地终点城市名称
    /**
     * Distance is a String while ton and freight are ints, so a per-kilometre rate needs parsing.
     * For distance "200" and freight 1000, the caller parses 200 and divides to get 5.
     */
    private String distance;    //运输距离
    /**
     * int fields default to 0, so an order whose ton, freight or allowance was never set reads as
     * 0 rather than as missing.
     */
    private int ton; //运输吨数
    private int freight; //运费
    private int allowance; //津贴
    /**
     * allowanceType is an int code whose values are not defined here.
     */
    private int allowanceType; //津贴类型
    private String transDate ;  //提货日期
    /**
     * These three address strings share the same existing note but hold separate values, and
     * setting one never fills the others.
     */
    private String fromDetailAdds ; //取货与送货地址
    private String toDetailAdds ; //取货与送货地址
    private String deliveryAdds ; //取货与送货地址
    /**
     * coalNumber and coaltype carry the same existing note yet are distinct fields, so updating
     * one leaves the other as it was.
     */
    private String coalNumber ; //煤种
    private int caloricity ; //大卡分类
    /**
     * isAttention is text rather than a boolean, so callers must compare strings to read it.
     */
    private String isAttention ;//是否关注
    private String picUrl ;//小图地址
    private String transNum ;
    private String addressFrom ; //取货地址
    private String addressEnd ; //送货地址

    private String  coaltype ;   //煤种

    public String getTransNum() {
        return transNum;
    }

    public void setTransNum(String transNum) {
        this.transNum = transNum;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    /**
     * routeImg is another field declared partway through the class, and it is separate from
     * picUrl.
     */
    private String routeImg;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteImg() {
        return routeImg;
    }

    public void setRouteImg(String routeImg) {
        this.routeImg = routeImg;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(String addressFrom) {
        this.addressFrom = addressFrom;
    }

    public String getAddressEnd() {
        return addressEnd;
    }

    public void setAddressEnd(String addressEnd) {
        this.addressEnd = addressEnd;
    }

    public String getCoaltype() {
        return coaltype;
    }

    public void setCoaltype(String coaltype) {
        this.coaltype = coaltype;
    }

    public int getCaloricity() {
        return caloricity;
    }

    public void setCaloricity(int caloricity) {
        this.caloricity = caloricity;
    }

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

    public String getFromAdds() {
        return fromAdds;
    }

    public void setFromAdds(String fromAdds) {
        this.fromAdds = fromAdds;
    }

    public String getToAdds() {
        return toAdds;
    }

    public void setToAdds(String toAdds) {
        this.toAdds = toAdds;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getTon() {
        return ton;
    }

    public void setTon(int ton) {
        this.ton = ton;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public int getAllowance() {
        return allowance;
    }

    public void setAllowance(int allowance) {
        this.allowance = allowance;
    }

    public int getAllowanceType() {
        return allowanceType;
    }

    public void setAllowanceType(int allowanceType) {
        this.allowanceType = allowanceType;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getFromDetailAdds() {
        return fromDetailAdds;
    }

    public void setFromDetailAdds(String fromDetailAdds) {
        this.fromDetailAdds = fromDetailAdds;
    }

    public String getToDetailAdds() {
        return toDetailAdds;
    }

    public void setToDetailAdds(String toDetailAdds) {
        this.toDetailAdds = toDetailAdds;
    }

    public String getDeliveryAdds() {
        return deliveryAdds;
    }

    public void setDeliveryAdds(String deliveryAdds) {
        this.deliveryAdds = deliveryAdds;
    }

    public String getCoalNumber() {
        return coalNumber;
    }

    public void setCoalNumber(String coalNumber) {
        this.coalNumber = coalNumber;
    }

    /**
     * lockStatus, like leftNum below, is an int declared beside its accessors, and it reads 0
     * until set.
     */
    private int lockStatus;
    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    private int leftNum; //剩余份数
    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    private String activityText; //活动
    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }
}
