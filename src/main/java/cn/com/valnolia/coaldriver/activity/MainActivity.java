/*
 * Runs the app's home screen, which switches between a trading layout and a logistics layout.
 * onCreate applies the layout saved under the "user_type" preference, or asks the user to pick one
 * when none is saved, and the title-bar quick button later flips it with a fade animation. Each
 * onResume posts four requests: carousel ads, trade totals, the current transport order and the
 * queue number; their callbacks fill the views on arrival and in no fixed order. Both the ad
 * callback and the totals callback rebuild the carousel from the shared mAdList. The remaining
 * public methods are click handlers, wired by name through @AbIocView, that open other screens.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.AdModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentApplication;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.risenumbertextview.RiseNumberTextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sample.AbOuterScrollView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	// 标题栏
	@AbIocView(id = R.id.main_title)
	private TitleBar titleBar;
	// 宽度固定的滚动view
	@AbIocView(id = R.id.main_abosv)
	private AbOuterScrollView mAbosv;
	// 交易部分
	@AbIocView(id = R.id.main_llyt_total)
	private LinearLayout llytTotal;
	// 广告轮播
	private AbSlidingPlayView abspvAd;
	// 物流版菜单
	@AbIocView(id = R.id.main_coaldriver_menu)
	private LinearLayout llytCoaldriverMenu;
	// 订单区域
	@AbIocView(id = R.id.main_slidingdraw_llyt_trans_order, click = "transOrderOnClick")
	private LinearLayout llytTransOrder;
	// 订单滑出
	@AbIocView(id = R.id.main_slidingdraw)
	private SlidingDrawer sdrQuick;
	// 手柄
	@AbIocView(id = R.id.main_slidingdraw_handle)
	private ImageView imgSddHandle;
	// 有订单时的订单区域
	@AbIocView(id = R.id.main_slidingdraw_llyt_have_trans_order)
	private LinearLayout llytHaveTransOrder;
	// 订单状态
	@AbIocView(id = R.id.main_slidingdraw_txt_status)
	private TextView txtTransOrderStatus;
	// 订单起点
	@AbIocView(id = R.id.main_slidingdraw_txt_from)
	private TextView txtTransOrderFrom;
	// 订单终点
	@AbIocView(id = R.id.main_slidingdraw_txt_to)
	private TextView txtTransOrderTo;
	// 无订单提示
	@AbIocView(id = R.id.main_slidingdraw_txt_no_trans_order)
	private TextView txtNoTransOrder;
	// 当前有几号
	@AbIocView(id = R.id.main_slidingdraw_llyt_have_bay_num)
	private LinearLayout llytHaveBayNum;
	// 号的日期
	@AbIocView(id = R.id.main_slidingdraw_txt_date)
	private TextView txtBayNumDate;
	// 号的煤矿
	@AbIocView(id = R.id.main_slidingdraw_txt_coal)
	private TextView txtBayNumCoal;
	// 号的号
	@AbIocView(id = R.id.main_slidingdraw_txt_num)
	private TextView txtBayNumNum;
	// 无号提示
	@AbIocView(id = R.id.main_slidingdraw_txt_no_bay_num)
	private TextView txtNoBayNum;

	// 有订单时的订单Id
	private String havedTransId;

	// 快捷按钮栏
	@AbIocView(id = R.id.main_llyt_padding_for_driver)
	private LinearLayout llytPaddingForDriver;

	/**
	 * Click handlers are bound by method name through the annotation's click attribute, so
	 * renaming coalOnClick or bonusOnClick without updating these strings breaks the binding.
	 */
	@AbIocView(id = R.id.main_coal, click = "coalOnClick")
	private LinearLayout btnCoal;
	@AbIocView(id = R.id.main_bonus, click = "bonusOnClick")
	private LinearLayout btnBonus;
	// 需求
	@AbIocView(id = R.id.main_demand, click = "demandOnClick")
	private LinearLayout btnDemand;
	// 我要订车
	@AbIocView(id = R.id.main_trans, click = "transOnClick")
	private LinearLayout btnTrans;

	// 发布运单
	@AbIocView(id = R.id.main_waybill, click = "waybillOnClick")
	private LinearLayout btnWaybill;
	// 天气预报
	@AbIocView(id = R.id.main_broadcast, click = "broadcastOnClick")
	private LinearLayout btnBroadcast;
	// 服务热线
	@AbIocView(id = R.id.main_help, click = "helpOnClick")
	private LinearLayout btnHelp;
	// 交易版菜单
	@AbIocView(id = R.id.main_coalboss_menu)
	private LinearLayout llytCoalbossMenu;
	// 煤老板行情
	@AbIocView(id = R.id.main_market_coalboss, click = "marketCoalBossOnClick")
	private LinearLayout btnMarketCoalBoss;
	// 煤老板运价
	@AbIocView(id = R.id.main_market_coaldriver, click = "marketDriverOnClick")
	private LinearLayout btnMarketDriver;
	// 服务热线
	@AbIocView(id = R.id.main_coalboss_help, click = "helpOnClick")
	private LinearLayout btnCoalbossHelp;

	// 装煤班次
	@AbIocView(id = R.id.main_slidingdraw_llyt_bay_num, click = "bayNumOnClick")
	private LinearLayout llytBayNum;
	// 服务热线
	@AbIocView(id = R.id.main_slidingdraw_llyt_help, click = "helpOnClick")
	private LinearLayout btnSlidingdrawHelp;

	// 交易总量
	@AbIocView(id = R.id.main_txt_total_trade_label)
	private TextView txtTotalLabel;
	/**
	 * RiseNumberTextView animates its count once given a target through withNumber and then start,
	 * which getBusinessValue calls in that order.
	 */
	@AbIocView(id = R.id.main_txt_total_trade_value)
	private RiseNumberTextView txtTotalTradeValue;
	@AbIocView(id = R.id.main_txt_total_trade_unit)
	private TextView txtTotalTradeUnit;
	/**
	 * Both the trade block and the transaction block open the same page, via totalTradeClick and
	 * totalTransactionClick.
	 */
	@AbIocView(id = R.id.main_llyt_total_trade, click = "totalTradeClick")
	private LinearLayout llytTotalTrade;

	// 运输车次
	@AbIocView(id = R.id.main_txt_total_transaction_label)
	private TextView txtTotalTransactionLabel;
	@AbIocView(id = R.id.main_txt_total_transaction_value)
	private RiseNumberTextView txtTotalTransactionValue;
	@AbIocView(id = R.id.main_txt_total_transaction_unit)
	private TextView txtTotalTransactionUnit;
	@AbIocView(id = R.id.main_llyt_total_transaction, click = "totalTransactionClick")
	private LinearLayout llytTotalTransaction;

	/**
	 * Ad列表
	 */
	private List<AdModel> mAdList = null;

	// HTTP框架
	private AbHttpUtil mAbHttpUtil = null;
	// GSON
	private Gson gson = new Gson();
	// Dialog
	private AbLoadDialogFragment mDialogFragment = null;

	// 动画时长
	private final long ANIMATION_DURATION = 700;

	/**
	 * Sets up views, drawer listeners and the saved layout mode; network data is not loaded here
	 * but in onResume, so it refreshes on every return to this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_main);
		// Scales the inflated tree from the root so the fixed-size layout fits the device before
		// any view is changed.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.main_root));

		// 初始化Http处理对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 标题栏
		initTitleBar();

		// 广告区域
		abspvAd = (AbSlidingPlayView) findViewById(R.id.main_abspv_ad);

		// The drawer handle shows a down arrow while open and an up arrow while closed, and the
		// title-bar quick button is hidden while the drawer is open so the mode cannot be switched
		// over it.
		sdrQuick
		.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				imgSddHandle
				.setImageResource(R.drawable.main_slidingdraw_handle_down);
				titleBar.getBtnQuick().setVisibility(View.GONE);
			}
		});
		sdrQuick.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				imgSddHandle
				.setImageResource(R.drawable.main_slidingdraw_handle_up);
				titleBar.getBtnQuick().setVisibility(View.VISIBLE);
			}
		});

		// 尚未选择版本
		if (AbStrUtil.isEmpty(AgentUtils.getKeyValue(this, "user_type"))) {
			// 两种版本的切换按钮
			DialogUtils.getInstance(this).createDialog("", "请选择版本", "交易版",
					new View.OnClickListener() {
				// Choosing the trading layout writes "1"; the next onCreate then takes the else-if
				// branch and skips this dialog.
				@Override
				public void onClick(View v) {
					// 交易版
					titleBar.getImgQuick().setBackgroundResource(
							R.drawable.btn_to_driver);
					// Trading mode hides the drawer, the driver shortcut bar and the logistics
					// menu; the four visibility calls must stay matched with the other places that
					// set a mode.
					sdrQuick.setVisibility(View.GONE);
					llytPaddingForDriver.setVisibility(View.GONE);
					llytCoalbossMenu.setVisibility(View.VISIBLE);
					llytCoaldriverMenu.setVisibility(View.GONE);

					// 保存设置信息
					AgentUtils.saveKeyValue(MainActivity.this, "user_type",
							"1");
					// 消除提示
					DialogUtils.dismissDialog();
				}
			}, "物流版", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 物流版
					titleBar.getImgQuick().setBackgroundResource(
							R.drawable.btn_to_buyer);
					// Logistics mode is the exact reverse of trading mode and writes "2".
					sdrQuick.setVisibility(View.VISIBLE);
					llytPaddingForDriver.setVisibility(View.VISIBLE);
					llytCoaldriverMenu.setVisibility(View.VISIBLE);
					llytCoalbossMenu.setVisibility(View.GONE);

					// 保存设置信息
					AgentUtils.saveKeyValue(MainActivity.this, "user_type",
							"2");
					// 消除提示
					DialogUtils.dismissDialog();
				}
			});
		}
		// 交易版
		else if ("1".equals(AgentUtils.getKeyValue(this, "user_type"))) {
			// Only the exact value "1" selects trading mode; "2", or any other non-empty value,
			// falls through to the logistics layout below.
			titleBar.getImgQuick().setBackgroundResource(R.drawable.btn_to_driver);
			sdrQuick.setVisibility(View.GONE);
			llytPaddingForDriver.setVisibility(View.GONE);
			llytCoalbossMenu.setVisibility(View.VISIBLE);
			llytCoaldriverMenu.setVisibility(View.GONE);
		}
		// 物流版
		else {
			// The quick-button image shows the mode a tap would switch to, not the current one.
			titleBar.getImgQuick().setBackgroundResource(R.drawable.btn_to_buyer);
			sdrQuick.setVisibility(View.VISIBLE);
			llytPaddingForDriver.setVisibility(View.VISIBLE);
			llytCoaldriverMenu.setVisibility(View.VISIBLE);
			llytCoalbossMenu.setVisibility(View.GONE);
		}

		// 显示引导
		AgentUtils.showIntroduction(this, MainActivity.class.getName(), true);
	}

	/**
	 * 检测消息状态
	 */
	private void checkMsgStatus() {
		// Only the exact status "1" shows the new-message icon; any other value, including null,
		// shows the empty icon.
		if ("1".equals(AgentUtils.getNewMsgStatus(this))) {
			titleBar.getImgMsg().setBackgroundResource(R.drawable.icon_have_new_msg);
		} else {
			titleBar.getImgMsg().setBackgroundResource(R.drawable.icon_not_have_new_msg);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A fresh list replaces the old one on each resume. Until the ad response arrives, a
		// carousel rebuild triggered by the totals callback finds this list empty.
		mAdList = new ArrayList<AdModel>();
		// 初始化广告区域
		initAdPlayView();
	}

	/**
	 * :广告区域
	 */
	private void initAdPlayView() {
		// Every home request posts the same three parameters: fun names the server function, ver
		// is a fixed string and dat carries the user fields.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getCarouselPic");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		// user_type is sent as "2" whatever layout is saved locally, and the same holds for the
		// other three requests.
		map.put("user_type", "2");
		params.put("dat", map);
		// The callback runs after onResume returns, so it touches views and mAdList later, when
		// the response arrives.
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result means the body could not be parsed, which is reported with
						// a generic toast below.
						ResultModelForString mResult = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (mResult != null) {
							// Only ret 1 counts as success; any other value shows the server's msg
							// text and leaves the carousel unchanged.
							if (1 == mResult.getRet()) {
								// 解析新的数据
								mAdList.clear();
								// Clearing before the refill means a successful response always
								// replaces the whole ad set rather than appending to it.
								for (Map<String, String> map : mResult
										.getDat()) {
									AdModel adModel = new AdModel();
									adModel.setId(map.get("id"));
									// The server key is "types", plural, while the model field is
									// type.
									adModel.setType(map.get("types"));
									// 跳转页面
									adModel.setPageUrl(map.get("page_url"));
									// 跳转页面的内容
									adModel.setContent(map.get("content"));
									// 图片
									adModel.setPicture(map.get("picture"));
									// 描述
									adModel.setDescription(map.get("description"));
									mAdList.add(adModel);
								}
								// Rebuilds the carousel straight away from the list just filled.
								showAdPlayView();
							} else {
								AbToastUtil.showToast(MainActivity.this,
										mResult.getMsg());
							}
						} else {
							AbToastUtil.showToast(MainActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 gets a toast here; every other failure is silent and
						// leaves the views as they were.
						if (statusCode == 600) {
							PublicToast.showToast(MainActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * :获取是否有运输订单
	 */
	private void isWayBill() {
		// Fills the drawer's order panel and sets havedTransId, which transOrderOnClick reads to
		// choose between order details and booking.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.isWayBill");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString mResult = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (mResult != null) {
							if (1 == mResult.getRet()) {
								// 解析新的数据
								for (Map<String, String> map : mResult.getDat()) {
									// When dat holds several entries, each one overwrites the same
									// views, so the last entry is what remains shown.
									llytHaveTransOrder.setVisibility(View.VISIBLE);
									txtTransOrderFrom.setText(map
											.get("from_adds"));
									txtTransOrderTo
									.setText(map.get("to_adds"));
									// 物流趟数状态
									txtTransOrderStatus
									.setText(AgentUtils
											.codeToMessage(
													map.get("trans_status"),
													1));
									// The id kept is the one from the last entry, matching the
									// text left on screen.
									havedTransId = map.get("trans_id");
								}
								// On ret 1 the order panel is shown and the no-order hint hidden,
								// whatever dat contained.
								llytHaveTransOrder.setVisibility(View.VISIBLE);
								txtNoTransOrder.setVisibility(View.GONE);
							} else {
								// Clearing the id sends a later tap on the order area to booking
								// instead of to stale order details.
								havedTransId = "";
								llytHaveTransOrder.setVisibility(View.GONE);
								txtNoTransOrder.setVisibility(View.VISIBLE);
							}
						} else {
							havedTransId = "";
							llytHaveTransOrder.setVisibility(View.GONE);
							txtNoTransOrder.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(MainActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * :是否有排号
	 */
	private void isBayNum() {
		// Same request shape as isWayBill, but parsed as ResultModelForObject because number
		// arrives as a non-string value that needs objectToInt.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.isBayNum");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject mResult = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (mResult != null) {
							if (1 == mResult.getRet()) {
								// 解析新的数据
								for (Map<String, Object> map : mResult.getDat()) {
									// As with orders, several entries overwrite one another and
									// the last one wins.
									llytHaveBayNum.setVisibility(View.VISIBLE);
									txtBayNumCoal
									.setText(AgentUtils.objectToString(map.get("colliery_name")));
									txtBayNumDate.setText(AgentUtils
											.objectToString(map.get("num_date")));
									// The number is converted to an int and suffixed with the
									// character 号; for example, a number of 5 displays as "5号".
									txtBayNumNum.setText(new StringBuilder(
											String.valueOf(AgentUtils.objectToInt(map
													.get("number")))).append(
															"号").toString());
								}
								// A ret of 1 shows the queue panel; any other ret or a parse
								// failure shows the no-number hint.
								llytHaveBayNum.setVisibility(View.VISIBLE);
								txtNoBayNum.setVisibility(View.GONE);
							} else {
								llytHaveBayNum.setVisibility(View.GONE);
								txtNoBayNum.setVisibility(View.VISIBLE);
							}
						} else {
							llytHaveBayNum.setVisibility(View.GONE);
							txtNoBayNum.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(MainActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * 获取交易总量等数据
	 */
	private void getBusinessValue() {
		// Decides from the server's isShow flag whether the two totals panels appear and whether
		// their counters animate.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getBusinessValue");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString mResult = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (mResult != null) {
							if (1 == mResult.getRet()) {
								// 解析新的数据
								String isShow = "0";
								// Values stay empty, and isShow stays "0", when dat has no
								// entries; a "0" hides the panel.
								String tradeValue = "";
								String tradeUnit = "";
								String transactionValue = "";
								String transactionUnit = "";
								// Only the last entry's fields survive the loop; a missing key
								// yields null, which matches neither "1" nor "2".
								for (Map<String, String> map : mResult.getDat()) {
									// 是否显示交易总量
									isShow = map.get("isShow");

									// 交易总量的值
									tradeValue = map.get("value1");
									transactionValue = map.get("value2");

									// 交易总量的单位
									tradeUnit = map.get("value1_unit");
									transactionUnit = map.get("value2_unit");
								}
								// 显示
								if ("1".equals(isShow)) {
									// isShow "1" shows the panel but blanks every label, value and
									// unit.
									llytTotal.setVisibility(View.VISIBLE);
									txtTotalLabel.setText("");
									txtTotalTradeValue.setText("");
									txtTotalTransactionLabel.setText("");
									txtTotalTransactionValue.setText("");
									txtTotalTradeUnit.setText("");
									txtTotalTransactionUnit.setText("");
								} else if ("2".equals(isShow)) {
									// isShow "2" fills the labels and units and sets the counter
									// targets.
									llytTotal.setVisibility(View.VISIBLE);
									txtTotalLabel.setText("煤炭交易总量");
									// Values go through objectToInt; the counter receives the
									// converted int, not the raw string.
									txtTotalTradeValue.withNumber(
											AgentUtils
											.objectToInt(tradeValue));
									txtTotalTransactionLabel.setText("运输车次总数");
									txtTotalTransactionValue
									.withNumber(
											AgentUtils
											.objectToInt(transactionValue));
									txtTotalTradeUnit.setText(tradeUnit);
									txtTotalTransactionUnit
									.setText(transactionUnit);
									// start is called only after withNumber, so each counter has
									// its target before it animates.
									txtTotalTradeValue.start();
									txtTotalTransactionValue.start();
								} else {
									// Any other isShow value hides the totals panel.
									llytTotal.setVisibility(View.GONE);
								}
								// Rebuilds the carousel from whatever mAdList holds now, which may
								// be empty if the ad response has not yet come back.
								showAdPlayView();
							} else {
								AbToastUtil.showToast(MainActivity.this,
										mResult.getMsg());
							}
						} else {
							AbToastUtil.showToast(MainActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(MainActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * 广告区域
	 */
	private void showAdPlayView() {
		// Rebuilds the carousel from mAdList; it is called by both the ad callback and the totals
		// callback.
		abspvAd.setNavHorizontalGravity(Gravity.CENTER);
		// Removing old pages first keeps repeated calls from stacking duplicate ads.
		abspvAd.removeAllViews();
		// The loop variable is final so each click listener keeps its own ad rather than the last
		// one.
		for (final AdModel model : mAdList) {
			// Each ad inflates its own page view, which is added to the carousel at the end of the
			// iteration.
			View view = mInflater.inflate(R.layout.view_main_ad, null);
			ImageView imgAd = (ImageView) view
					.findViewById(R.id.view_main_ad_img_ad);
			// The full image URL is the resource base URL followed by the ad's picture path, and
			// the same string is passed on as news_pic.
			AgentUtils.displayImageView(new StringBuilder(String.valueOf(AgentUtils
					.getResourceUrl(getApplicationContext()))).append(
							model.getPicture()).toString(), imgAd);
			// A tap opens the shared web view with the ad's target page, id, content and
			// description as extras.
			imgAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到WebView
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							CommonWebviewActivity.class);
					intent.putExtra("title", "活动详情");
					// 跳转新闻
					intent.putExtra("news_title", model.getContent());
					intent.putExtra("news_pic",
							new StringBuilder(String.valueOf(AgentUtils
									.getResourceUrl(getApplicationContext())))
									.append(model.getPicture()).toString());
					intent.putExtra("url", model.getPageUrl());
					intent.putExtra("news_id", model.getId());
					// 描述
					intent.putExtra("description", model.getDescription());
					// The action carries this class name, so the opened screen can tell where it
					// was launched from.
					intent.setAction(MainActivity.class.getName());
					startActivity(intent);
				}
			});
			abspvAd.addView(view);
		}
		// Starts auto-play once all pages are added; onPause and finish stop it.
		abspvAd.startPlay();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar; this screen uses its own TitleBar from the layout.
		getTitleBar().setVisibility(View.GONE);

		titleBar.getImgLogo().setVisibility(View.VISIBLE);
		titleBar.getTxtTitle().setVisibility(View.GONE);

		titleBar.getBtnMsg().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setVisibility(View.GONE);

		// The message button always opens the system message list.
		titleBar.getBtnMsg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						SystemMessageListActivity.class);
				intent.setAction(MainActivity.class.getName());
				startActivity(intent);
			}
		});

		// The quick button switches layouts. The current mode is read from the logistics menu's
		// visibility rather than from the saved preference.
		titleBar.getBtnQuick().setVisibility(View.VISIBLE);
		// Each branch asks for confirmation first; the cancel button has a null listener.
		titleBar.getBtnQuick().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从交易版切换为物流版
				if (llytCoaldriverMenu.getVisibility() == View.GONE) {
					// Switching to logistics fades the trading menu out over ANIMATION_DURATION,
					// then shows the logistics menu and fades it in.
					DialogUtils.getInstance(MainActivity.this).createDialog(
							"", "您要切换至物流版吗？", "取消", null, "确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 淡出
									AlphaAnimation mHideAnimation = new AlphaAnimation(
											1.0f, 0.0f);
									// Both fades use the same 700 ms duration, so a full switch
									// takes about 1.4 seconds.
									mHideAnimation
									.setDuration(ANIMATION_DURATION);
									// The menu swap waits for onAnimationEnd so the old menu stays
									// visible while it fades out.
									mHideAnimation
									.setAnimationListener(new Animation.AnimationListener() {
										// 动画开始
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										// 动画重复
										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										// 动画结束后进行显示操作
										@Override
										public void onAnimationEnd(
												Animation animation) {
											// 淡入
											AlphaAnimation mShowAnimation = new AlphaAnimation(
													0.0f, 1.0f);
											mShowAnimation
											.setDuration(ANIMATION_DURATION);

											// 显示物流版
											llytCoaldriverMenu
											.setVisibility(View.VISIBLE);
											llytCoaldriverMenu
											.startAnimation(mShowAnimation);
											llytCoalbossMenu
											.setVisibility(View.GONE);
										}
									});
									// The fade-out starts here, but the drawer, shortcut bar,
									// button image and preference below change at once, without
									// waiting for the animation.
									llytCoalbossMenu
									.startAnimation(mHideAnimation);
									// The title button now shows the trading image because the
									// next tap would switch back.
									titleBar.getImgQuick()
									.setBackgroundResource(
											R.drawable.btn_to_buyer);
									sdrQuick.setVisibility(View.VISIBLE);
									llytPaddingForDriver
									.setVisibility(View.VISIBLE);

									// 保存设置信息
									AgentUtils.saveKeyValue(
											MainActivity.this,
											"user_type", "2");
									// Dismisses the dialog right after starting the animation; the
									// swap then finishes on its own.
									DialogUtils.dismissDialog();
								}
							});
				}
				// 从物流版切换为交易版
				else {
					// Mirror of the branch above: it fades out the logistics menu, shows the
					// trading menu and saves "1".
					DialogUtils.getInstance(MainActivity.this).createDialog(
							"", "您要切换至交易版吗？", "取消", null, "确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 淡出
									AlphaAnimation mHideAnimation = new AlphaAnimation(
											1.0f, 0.0f);
									mHideAnimation
									.setDuration(ANIMATION_DURATION);
									mHideAnimation
									.setAnimationListener(new Animation.AnimationListener() {
										// 动画开始
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										// 动画重复
										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										// 动画结束后进行显示操作
										@Override
										public void onAnimationEnd(
												Animation animation) {
											// 淡入
											AlphaAnimation mShowAnimation = new AlphaAnimation(
													0.0f, 1.0f);
											mShowAnimation
											.setDuration(ANIMATION_DURATION);

											// 显示交易版
											llytCoalbossMenu
											.setVisibility(View.VISIBLE);
											llytCoalbossMenu
											.startAnimation(mShowAnimation);
											llytCoaldriverMenu
											.setVisibility(View.GONE);
										}
									});
									// The logistics menu fades out first; the trading menu appears
									// only in onAnimationEnd.
									llytCoaldriverMenu
									.startAnimation(mHideAnimation);
									titleBar.getImgQuick()
									.setBackgroundResource(
											R.drawable.btn_to_driver);
									sdrQuick.setVisibility(View.GONE);
									llytPaddingForDriver
									.setVisibility(View.GONE);

									// 保存设置信息
									AgentUtils.saveKeyValue(
											MainActivity.this,
											"user_type", "1");
									DialogUtils.dismissDialog();
								}
							});
				}
			}
		});
	}

	/**
	 * 我要订车
	 */
	public void transOnClick(View v) {
		// Opens booking without a login check, unlike transOrderOnClick and waybillOnClick.
		Intent intent = new Intent();
		intent.setClass(this, ProvinceGridActivity.class);
		intent.setAction(MainActivity.class.getName());
		startActivity(intent);
	}

	/**
	 * 装煤班次
	 */
	public void bayNumOnClick(View v) {
		// Opens the personal queue-number screen.
		Intent intent = new Intent();
		intent.setClass(this, PersonalRowNumberActivity.class);
		startActivity(intent);
	}

	/**
	 * 有订单
	 */
	public void transOrderOnClick(View v) {
		// 判断是否已经登录
		UserInfoModel mUserInfoModel = AgentUtils.getUserInfo(this);
		// A user counts as logged out when no stored info exists or when the user name or password
		// is empty.
		if (mUserInfoModel == null
				|| AbStrUtil.isEmpty(mUserInfoModel.getUserName())
				|| AbStrUtil.isEmpty(mUserInfoModel.getPassword())) {
			// 跳转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing login screen in the task instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(MainActivity.class.getName());
			startActivity(intent);
		} else {
			// 有订单时查看订单详情，否则去订车
			if (!AbStrUtil.isEmpty(havedTransId)) {
				// A non-empty havedTransId, set by the latest isWayBill response, opens that
				// order's details under the "transid" extra.
				Intent intent = new Intent();
				intent.setClass(this, TransOrderInfoActivity.class);
				intent.setAction(MainActivity.class.getName());
				intent.putExtra("transid", havedTransId);
				startActivity(intent);
			} else {
				// With no known order the tap falls back to the same booking screen as
				// transOnClick.
				Intent intent = new Intent();
				intent.setClass(this, ProvinceGridActivity.class);
				intent.setAction(MainActivity.class.getName());
				startActivity(intent);
			}
		}
	}

	/**
	 * 服务热线
	 */
	public void helpOnClick(View v) {
		// Shows a confirmation dialog; the call starts only if the user taps the dial button.
		DialogUtils.getInstance(this).createDialog("致电【煤老板】客服",
				"   400-0000-000", "取消", null, "拨打", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "400-0000-000"));
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				startActivity(intent);
			}
		});
	}

	/**
	 * 天气预报
	 */
	public void broadcastOnClick(View v) {
		// Opens the weather screen.
		Intent intent = new Intent();
		intent.setClass(this, WeatherActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the bonus screen.
	 */
	public void bonusOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BonusActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the coal type screen.
	 */
	public void coalOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CoalTypeShowActivity.class);
		startActivity(intent);
	}

	/**
	 * 需求
	 */
	public void demandOnClick(View v) {
		// Opens the demand screen.
		Intent intent = new Intent();
		intent.setClass(this, DemandActivity.class);
		startActivity(intent);
	}

	/**
	 * 煤老板行情
	 */
	public void marketCoalBossOnClick(View v) {
		// 行情
		String url = new StringBuilder(String.valueOf(AgentProperties.SERVICE_HOST_IP))
		.append("/coalboss/Webview/getquotespricelist?uid=")
		.append(AgentUtils.getUserId(this)).toString();

		// The URL is the service host plus the price-list path, with the current user id as uid;
		// the target web view reads it from "transfer_key".
		Intent intent = new Intent();
		intent.setClass(this, DailyMarketQuotationWebviewActivity.class);
		intent.putExtra("transfer_key", url);
		intent.putExtra("title", "煤老板·价格查询");
		startActivity(intent);
	}

	/**
	 * 煤老板运价
	 */
	public void marketDriverOnClick(View v) {
		// 查询
		String url = new StringBuilder(String.valueOf(AgentProperties.SERVICE_HOST_IP))
		.append("/coalboss/Webview/getquotesfreighlist?uid=")
		.append(AgentUtils.getUserId(this)).toString();

		// Same as marketCoalBossOnClick but with the freight-list path and a different title.
		Intent intent = new Intent();
		intent.setClass(this, DailyMarketQuotationWebviewActivity.class);
		intent.putExtra("transfer_key", url);
		intent.putExtra("title", "煤老板·运费查询");
		startActivity(intent);
	}

	/**
	 * 发布运单
	 */
	public void waybillOnClick(View v) {
		// 判断是否已经登录
		UserInfoModel mUserInfoModel = AgentUtils.getUserInfo(this);
		// Same login check as transOrderOnClick; publishing a waybill needs stored credentials.
		if (mUserInfoModel == null
				|| AbStrUtil.isEmpty(mUserInfoModel.getUserName())
				|| AbStrUtil.isEmpty(mUserInfoModel.getPassword())) {
			// 跳转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(MainActivity.class.getName());
			startActivity(intent);
		} else {
			// Logged-in users go straight to publishing.
			Intent intent = new Intent();
			intent.setClass(this, PublishWayBillActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Everything shown from the server is reloaded here, so returning from any screen refreshes
	 * the ads, totals, order, queue number and message icon.
	 */
	@Override
	protected void onResume() {
		// super.onResume must run before the requests so the activity is in its resumed state when
		// it starts them.
		super.onResume();

		// 初始化数据
		initData();
		// 获取交易统计
		getBusinessValue();
		// MainHandler的对象，接收消息
		AgentApplication.get().setMainHandler(new Handler() {
			// A new Handler is registered on each resume and replaces the previous one. Because it
			// is created on the main thread, handleMessage runs there and may touch views.
			@Override
			public void handleMessage(Message msg) {
				// Message code 1 asks for the message icon to be refreshed; other codes are
				// ignored. After registering, onResume refreshes the icon, starts the order and
				// queue requests and closes the drawer.
				switch (msg.what) {
				// 检测消息状态
				case 1:
					checkMsgStatus();
					break;
				}
				// Passes the message on to the base Handler after the switch.
				super.handleMessage(msg);
			}
		});

		// 检测消息状态
		checkMsgStatus();
		// 是否有订单
		isWayBill();
		// 是否有班次
		isBayNum();

		// 收起菜单
		sdrQuick.close();
	}

	// 停止广告轮播
	@Override
	public void onPause() {
		// Stops the carousel before the activity pauses.
		abspvAd.stopPlay();
		super.onPause();
	}

	// 停止广告轮播
	@Override
	public void finish() {
		// Also stops the carousel when the activity finishes.
		abspvAd.stopPlay();
		super.finish();
	}

	/**
	 * 详细信息查看
	 */
	public void totalTradeClick(View v) {
		// Opens the platform trading page in the shared web view; the uid in the URL is fixed and
		// not taken from the logged-in user.
		Intent intent = new Intent();
		intent.setClass(this, CommonWebviewActivity.class);
		intent.putExtra("title", "最新抢单司机");
		// The URL is the service host plus a fixed path and query.
		intent.putExtra(
				"url",
				new StringBuilder(String.valueOf(AgentProperties.SERVICE_HOST_IP))
				.append("/coalboss/Webview/getplatformtrading?uid=123456")
				.toString());
		startActivity(intent);
	}

	/**
	 * 详细信息查看
	 */
	public void totalTransactionClick(View v) {
		// Opens the same page and title as totalTradeClick.
		Intent intent = new Intent();
		intent.setClass(this, CommonWebviewActivity.class);
		intent.putExtra("title", "最新抢单司机");
		intent.putExtra(
				"url",
				new StringBuilder(String.valueOf(AgentProperties.SERVICE_HOST_IP))
				.append("/coalboss/Webview/getplatformtrading?uid=123456")
				.toString());
		startActivity(intent);
	}
}
