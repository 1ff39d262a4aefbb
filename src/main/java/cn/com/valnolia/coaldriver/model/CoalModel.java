/*
 * A Serializable bean for one coal offer, with a getter and setter for each of its seventeen
 * fields and no logic. Several values come in pairs of a display name and its ID: type/typeId,
 * heat/heatId and payType/payTypeId. When one half of a pair changes, the other must be set to
 * match.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * 煤炭信息（在煤炭相关界面之间传递）
 */
public class CoalModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after fields are added.
	 * Change it only when compatibility is meant to break.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 煤炭ID
	private String typeId;// 煤种ID
	private String type;// 煤种
	private String heat;// 热量
	private String heatId;// 热量ID
	/**
	 * The value alone does not show whether it holds a mine or a price, so the reader must know
	 * which screen filled it.
	 */
	private String orefield;// 煤矿（部分界面存放价格）
	private String oldPrice;// 原价
	private String process;// 加工方式
	private String payType;// 付款方式
	private String payTypeId;// 付款方式ID
	/**
	 * mineUrl, testsUrl and bgUrl are page or image addresses kept as text.
	 */
	private String mineUrl;// 煤矿介绍页面
	private String testsUrl;// 化验报告页面
	/**
	 * The three self* fields belong together: the address, contact and phone used when picking the
	 * coal up oneself.
	 */
	private String selfAddress;// 自提地址
	private String selfName;// 自提联系人
	private String selfTel;// 自提电话
	private String bgUrl;// 背景图片
	/**
	 * no is a String, so sorting by it compares text, and "10" sorts before "9".
	 */
	private String no;// 序号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeat() {
		return heat;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public String getHeatId() {
		return heatId;
	}

	public void setHeatId(String heatId) {
		this.heatId = heatId;
	}

	public String getOrefield() {
		return orefield;
	}

	public void setOrefield(String orefield) {
		this.orefield = orefield;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayTypeId() {
		return payTypeId;
	}

	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}

	public String getMineUrl() {
		return mineUrl;
	}

	public void setMineUrl(String mineUrl) {
		this.mineUrl = mineUrl;
	}

	public String getTestsUrl() {
		return testsUrl;
	}

	public void setTestsUrl(String testsUrl) {
		this.testsUrl = testsUrl;
	}

	public String getSelfAddress() {
		return selfAddress;
	}

	public void setSelfAddress(String selfAddress) {
		this.selfAddress = selfAddress;
	}

	public String getSelfName() {
		return selfName;
	}

	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}

	public String getSelfTel() {
		return selfTel;
	}

	public void setSelfTel(String selfTel) {
		this.selfTel = selfTel;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
