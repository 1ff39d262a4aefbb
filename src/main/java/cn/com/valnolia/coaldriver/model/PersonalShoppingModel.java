/*
 * A Serializable bean for one shipping address, with six String fields and plain accessors.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * A shipping address of the user; tof is "1" for the default address.
 */
public class PersonalShoppingModel implements Serializable {
    private String addressId; //地址ID
    private String name; //收货人
    private String phone; //手机
    private String address; //地址
    /**
     * Test for the default address with "1".equals(tof), which also treats null as not default.
     */
    private String tof; //是否默认
    /**
     * addid and addressId are separate fields, so setting one does not change the other.
     */
    private String addid;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTof() {
        return tof;
    }

    public void setTof(String tof) {
        this.tof = tof;
    }

    public String getAddid() {
        return addid;
    }

    public void setAddid(String addid) {
        this.addid = addid;
    }
}
