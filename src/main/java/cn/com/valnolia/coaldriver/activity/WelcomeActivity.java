/*
 * Startup screen that decides where the app goes next. Each resume requests the start-ad setting.
 * If a user id is stored, it also asks whether a waybill is open, saving its trans_id and starting
 * the location service when there is one. With an ad, it opens StartAdActivity. Without one, saved
 * credentials trigger a re-login that refreshes the stored user, and otherwise it goes straight
 * on. Every route to the main menu passes through goMainMenu, which sends the user to
 * DisclaimerActivity until the disclaimer flag is "1". The ad and waybill requests are independent
 * and run at the same time.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.guide.GuideActivity;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎
 */
public class WelcomeActivity extends BaseActivity {
	/** 访问网络 */
	private AbHttpUtil mAbHttpUtil = null;
	/** JSON解析 */
	private Gson gson = new Gson();
	/** 用户信息 */
	private UserInfoModel userInfo;

	/**
	 * Only sets up the view and HTTP helper; the requests are made in onResume so they repeat each
	 * time the screen returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_welcome);
		// 访问网络的初始化
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getTitleBar().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取启动页
		getStartAd();
		// 判断是否有未取货
		String userId = AgentUtils.getUserId(this.getApplicationContext());
		// The waybill check needs a logged-in user id; the ad request is sent regardless.
		if (!AbStrUtil.isEmpty(userId)) {
			hasTransId();
		}
	}

	/**
	 * 获取是否有未取货
	 */
	private void hasTransId() {
		// Errors are ignored here: every callback except onSuccess is empty, so this request never
		// changes navigation.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "waybill.hasWayBill");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		// 向后台发出请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 成功
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// 正常返回
							if (1 == result.getRet()) {
								List<Map<String, Object>> ds = result.getDat();
								for (Map<String, Object> map : ds) {
									String transId = AgentUtils
											.objectToString(map.get("trans_id"));
									// Both branches save trans_id, so an empty result replaces any
									// earlier stored id; only a non-empty one also starts the
									// location service.
									if (!AbStrUtil.isEmpty(transId)) {
										// 保存运单号
										AgentUtils
												.saveKeyValue(
														WelcomeActivity.this
																.getApplicationContext(),
														"trans_id",
														transId);
										// 如果有当前正在装载的运单直接开启GPS
										AgentUtils
												.startLocationService(WelcomeActivity.this
														.getApplicationContext());
									} else {
										// 保存运单号
										AgentUtils
												.saveKeyValue(
														WelcomeActivity.this
																.getApplicationContext(),
														"trans_id",
														transId);
									}
								}
							}
						}
					}

					// 开始
					@Override
					public void onStart() {
					}

					// 失败
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					// 完成
					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * 获取启动页广告
	 */
	private void getStartAd() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getStartAd");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		// 向后台发出请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 成功
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// 正常返回
							if (1 == result.getRet()) {
								List<Map<String, Object>> ds = result.getDat();
								// flag and picUrl end up as the last row's values. Rows [{flag 1,
								// pic a}, {flag 0, pic b}] give flag 0, so no ad is shown; with no
								// rows they keep 0 and "", giving the same result.
								int flag = 0;
								String picUrl = "";
								for (Map<String, Object> map : ds) {
									flag = AgentUtils.objectToInt(map
											.get("flag"));
									picUrl = AgentUtils.objectToString(map
											.get("pic_url"));
								}
								if (flag == 0 || AbStrUtil.isEmpty(picUrl)) {
									userInfo = AgentUtils
											.getUserInfo(WelcomeActivity.this);
									// Re-login needs both a user id and a password; without
									// either, the stored user is kept and the app goes straight to
									// the menu or disclaimer.
									if (userInfo == null
											|| AbStrUtil.isEmpty(userInfo
													.getUserId())
											|| AbStrUtil.isEmpty(userInfo
													.getPassword())) {
										goMainMenu();
									} else {
										login();
									}
								} else {
									// The ad image URL is passed under "transfer_key"; this screen
									// finishes, so it is not returned to.
									Intent intent = new Intent(
											WelcomeActivity.this,
											StartAdActivity.class);
									intent.putExtra("transfer_key", picUrl);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}

							} else {
								// A non-1 ret shows the server message, then goLogin erases the
								// saved user before moving on.
								AbToastUtil.showToast(WelcomeActivity.this,
										result.getMsg());
								goLogin();
							}
						} else {
							goLogin();
						}
					}

					// 开始
					@Override
					public void onStart() {
					}

					// 失败，可在此捕获错误信息
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Unlike login, any failure status shows the dialog; its button closes
						// this screen instead of going on.
						DialogUtils.getInstance(WelcomeActivity.this)
								.createDialog("请检查您的网络连接是否可用", "确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();
												DialogUtils.dismissDialog();
											}
										});
					}

					// 完成
					@Override
					public void onFinish() {
					}
				});
	}

	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 登录获取最新用户信息并跳转主页面
	 */
	private void login() {
		// Reads userInfo loaded in getStartAd, so it must only be called after that check found a
		// user id and password.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.login");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userInfo.getUserId());
		map.put("user_type", "2");
		map.put("username", userInfo.getUserName());
		map.put("password", userInfo.getPassword());
		params.put("dat", map);
		// 向后台发出请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 成功
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// 正常返回
							if (1 == result.getRet()) {
								List<Map<String, Object>> ds = result.getDat();
								for (Map<String, Object> map : ds) {
									// Fields are overwritten on the same userInfo object, so
									// anything the server omits keeps the saved value after
									// objectToString's conversion.
									userInfo.setUserId(AgentUtils
											.objectToString(map.get("user_id")));
									userInfo.setUserName(AgentUtils
											.objectToString(map.get("username")));
									userInfo.setNickname(AgentUtils
											.objectToString(map.get("nickname")));
									userInfo.setCarNumber(AgentUtils
											.objectToString(map
													.get("license_number")));
									// The picture is replaced only when the server sends one and
									// is stored as resource URL plus the returned path, e.g. base
									// + "x.jpg"; an empty value keeps the old picture.
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("user_pic")))) {
										userInfo.setUserPic(AgentUtils
												.getResourceUrl(WelcomeActivity.this
														.getApplicationContext())
												+ AgentUtils
														.objectToString(map
																.get("user_pic")));
									}
									userInfo.setIsCheckBuyer(AgentUtils
											.objectToString(map
													.get("is_check")));
									userInfo.setIsCheckDriver(AgentUtils
											.objectToString(map
													.get("is_check_driver")));
									userInfo.setNewMessageCount(AgentUtils
											.objectToInt(map
													.get("new_message_count")));
									// A positive count sets the new-message status to "1"; a count
									// of 0 leaves the saved status untouched.
									if (userInfo.getNewMessageCount() > 0) {
										AgentUtils
												.saveNewMsgStatus(
														WelcomeActivity.this,
														"1");
									}
								}
								// 保存用户信息
								AgentUtils.saveUserInfo(WelcomeActivity.this,
										userInfo);
								// 如果已经登录则开启接消息
								AgentUtils
										.startPushService(WelcomeActivity.this);
								// 昵称为空时跳转完善个人信息页面
								if (AbStrUtil.isEmpty(userInfo.getNickname())) {
									// An empty nickname leads to the profile screen, with this
									// class's name as the action; this branch does not call
									// finish.
									Intent intent = new Intent();
									intent.setClass(WelcomeActivity.this,
											ImprovePersonalInformationActivity.class);
									intent.setAction(WelcomeActivity.class
											.getName());
									startActivity(intent);
								} else {
									goMainMenu();
								}
							} else {
								// A rejected login clears the saved user through goLogin, so the
								// next start skips re-login.
								AbToastUtil.showToast(WelcomeActivity.this,
										result.getMsg());
								goLogin();
							}
						} else {
							AbToastUtil.showToast(WelcomeActivity.this,
									"数据解析失败");
							goLogin();
						}
					}

					// 开始
					@Override
					public void onStart() {
					}

					// 失败，可在此捕获错误信息
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 stops at the network dialog; any other failure continues
						// to the menu, keeping the stored user.
						if (statusCode == 600) {
							DialogUtils.getInstance(WelcomeActivity.this)
									.createDialog("请检查您的网络连接是否可用", "确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													finish();
													DialogUtils.dismissDialog();
												}
											});
						} else {
							goMainMenu();
						}
					}

					// 完成
					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * 清空用户信息并跳转主页面
	 */
	private void goLogin() {
		// An empty model means the next start finds no id or password and skips login.
		AgentUtils.saveUserInfo(this, new UserInfoModel());
		goMainMenu();
	}

	/**
	 * 跳转主页面
	 */
	private void goMainMenu() {
		// Both targets clear the activities above them and finish this screen, so Back does not
		// return here.
		if ("1".equals(AgentUtils.getDisclaimer(this))) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, DisclaimerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
