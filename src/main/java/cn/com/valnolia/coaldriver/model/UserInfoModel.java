/*
 * Holds the logged-in user's profile as a plain bean, read and written only through getters and
 * setters, with no checks or conversion. The certification states and the first-login mark are
 * strings stored exactly as set. Counts, points, level and balance are ints. Before any setter
 * runs, string fields are null and int fields are 0, so readers must handle both.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * 登录用户信息
 */
public class UserInfoModel {
	private String userId;// 用户ID
	private String userName;// 用户名（手机号）
	private String nickname;// 昵称
	private String userPic;// 头像地址
	private String carNumber;// 车牌号
	private String password;// 登录凭证
	/**
	 * Stored as given; this class neither parses nor validates the status value, so callers
	 * compare the raw string.
	 */
	private String isCheckBuyer;// 买家认证状态
	private String isCheckDriver;// 司机认证状态
	private String isFirst;// 是否首次登录
	private String idNum;// 身份证号
	/**
	 * Int fields read 0 before any setter runs, and readers cannot tell that apart from a real
	 * zero.
	 */
	private int newMessageCount;// 未读消息数
	private int integral;// 积分
	private int level;// 等级
	/**
	 * Kept as a whole int exactly as set; no unit conversion happens here.
	 */
	private int userAccount;// 账户余额

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsCheckBuyer() {
		return isCheckBuyer;
	}

	public void setIsCheckBuyer(String isCheckBuyer) {
		this.isCheckBuyer = isCheckBuyer;
	}

	public String getIsCheckDriver() {
		return isCheckDriver;
	}

	public void setIsCheckDriver(String isCheckDriver) {
		this.isCheckDriver = isCheckDriver;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(int userAccount) {
		this.userAccount = userAccount;
	}
}
