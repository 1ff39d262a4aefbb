/*
 * Holds one buyer the driver recommended: the buyer's details and the outcome of the
 * recommendation, with plain accessors.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A buyer recommended by the driver.
 */
public class BuyersRecommendModel {
    private String customerName; //客户名称
    private String customerAddress; //客户地址
    private String name; //联系人
    private String phone; //电话
    /**
     * pass and whetherRewards are yes/no flags kept as Strings, so checks compare string values
     * rather than booleans. Their exact encoding is not fixed by this class.
     */
    private String pass; //是否通过
    private String whetherRewards; //是否奖励
    /**
     * rewardsMoney is text as well and must be parsed before it is summed.
     */
    private String rewardsMoney; //奖励金额

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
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

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getWhetherRewards() {
        return whetherRewards;
    }

    public void setWhetherRewards(String whetherRewards) {
        this.whetherRewards = whetherRewards;
    }

    public String getRewardsMoney() {
        return rewardsMoney;
    }

    public void setRewardsMoney(String rewardsMoney) {
        this.rewardsMoney = rewardsMoney;
    }
}
