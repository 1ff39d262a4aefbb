/*
 * Its four fields are all Strings, so the bean is Serializable with no extra work and fits into an
 * Intent extra whole.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * What the pay screen hands to the payment detail screen.
 */
public class OrderPayDetailModel implements Serializable {
    private String orderId; //订单ID
    /**
     * payType is a String code and must be compared with equals.
     */
    private String payType; //支付方式
    private String title; //标题
    private String content; //说明

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
