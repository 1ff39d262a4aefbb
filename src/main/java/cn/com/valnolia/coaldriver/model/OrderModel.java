/*
 * Gathers one order's data in a single flat object: coal identity and grade, order status and
 * type, payment, prices and tonnage, receiver and contact numbers, the transport party and the
 * mine. Every field is a String and package-private, so classes in the same package can read or
 * write them directly without the accessors. Nothing is derived or validated, and setting one
 * field never updates another, even where two fields look related.
 */
package cn.com.valnolia.coaldriver.model;

public class OrderModel {
    /**
     * Because the fields are package-private, a direct assignment from another class in this
     * package bypasses any logic later added to a setter.
     */
    String coalId;
    String paymentType;
    String orderId;
    /**
     * Status and type are free text; the class defines no allowed codes and performs no state
     * transitions.
     */
    String orderStatus;
    String orderType;
    String address;
    String coalName;
    String caloricity;
    /**
     * orderFreight, orderFirsePrice, onePrice, ton and yunFei are all strings. For onePrice "500"
     * and ton "30", a caller must parse both to get 15000, and nothing keeps orderFreight
     * consistent with such a product.
     */
    String orderFreight;
    String orderFirsePrice;
    /**
     * Order time is kept as text, with no parsing and no time zone attached.
     */
    String orderTime;
    String ton;
    String yunFei;
    String receiver;  //收货人姓名
    String mobile; //收货人电话
    String tel;//紧急联系人电话
    String note;//（备注）
    /**
     * carNum is a plain string, and its format is not checked.
     */
    String carNum;
    String onePrice;
    /**
     * The trans fields form one group and the mine fields below form another. Each field is set on
     * its own, so a partly filled group is possible.
     */
    String transName;
    String transPhone;
    String transAddress;
    String transTime;
    String mineName;
    String mineAdd;
    String minePhone;
    /**
     * coalProcess and the later process field are separate, and writing one leaves the other
     * unchanged, so callers must consistently read the one they wrote.
     */
    String coalProcess;
    /**
     * coalNumber is another independent string and is not derived from coalId or coalName.
     */
    String coalNumber;
    String process;
    String colliery;

    public String getCoalNumber() {
        return coalNumber;
    }

    public void setCoalNumber(String coalNumber) {
        this.coalNumber = coalNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    /**
     * Although it is declared between methods, this is an ordinary package-private instance field
     * like the ones at the top.
     */
    String mineOrefield; //工作面
    public String getMineOrefield() {
        return mineOrefield;
    }

    public void setMineOrefield(String mineOrefield) {
        this.mineOrefield = mineOrefield;
    }

    public String getCoalId() {
        return coalId;
    }

    public void setCoalId(String coalId) {
        this.coalId = coalId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoalName() {
        return coalName;
    }

    public void setCoalName(String coalName) {
        this.coalName = coalName;
    }

    public String getCaloricity() {
        return caloricity;
    }

    public void setCaloricity(String caloricity) {
        this.caloricity = caloricity;
    }

    public String getOrderFreight() {
        return orderFreight;
    }

    public void setOrderFreight(String orderFreight) {
        this.orderFreight = orderFreight;
    }

    public String getOrderFirsePrice() {
        return orderFirsePrice;
    }

    public void setOrderFirsePrice(String orderFirsePrice) {
        this.orderFirsePrice = orderFirsePrice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getOnePrice() {
        return onePrice;
    }

    public void setOnePrice(String onePrice) {
        this.onePrice = onePrice;
    }

    public String getTon() {
        return ton;
    }

    public void setTon(String ton) {
        this.ton = ton;
    }

    public String getYunFei() {
        return yunFei;
    }

    public void setYunFei(String yunFei) {
        this.yunFei = yunFei;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public String getTransPhone() {
        return transPhone;
    }

    public void setTransPhone(String transPhone) {
        this.transPhone = transPhone;
    }

    public String getTransAddress() {
        return transAddress;
    }

    public void setTransAddress(String transAddress) {
        this.transAddress = transAddress;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getMineName() {
        return mineName;
    }

    public void setMineName(String mineName) {
        this.mineName = mineName;
    }

    public String getMineAdd() {
        return mineAdd;
    }

    public void setMineAdd(String mineAdd) {
        this.mineAdd = mineAdd;
    }

    public String getMinePhone() {
        return minePhone;
    }

    public void setMinePhone(String minePhone) {
        this.minePhone = minePhone;
    }

    public String getCoalProcess() {
        return coalProcess;
    }

    public void setCoalProcess(String coalProcess) {
        this.coalProcess = coalProcess;
    }
}
