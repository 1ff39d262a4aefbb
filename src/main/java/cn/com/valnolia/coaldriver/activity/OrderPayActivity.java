/*
 * Shows the payment page for one order: it loads the order's amounts and per-method payment notes
 * from the server, lets the user pick a pay method, and then either starts an Alipay payment or
 * opens a detail page for the other methods. onCreate reads the order id and initial pay code from
 * the intent, highlights that method, shows its row, and starts the detail request behind a
 * loading dialog. The row click handlers rewrite the shared payType field, which payOnClick, pay
 * and alipay all read later. Alipay results come back from a worker thread through mHandler on the
 * main thread, which finishes the page or moves on to the order info screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.OrderPayDetailModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.alipay.Result;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单支付方式
 */
public class OrderPayActivity extends BaseActivity {

	@AbIocView(id = R.id.order_pay_rlyt_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.order_pay_txt_total_cost)
	private TextView txtTotalCost;
	@AbIocView(id = R.id.order_pay_txt_total_amount)
	private TextView txtTotalAmount;
	@AbIocView(id = R.id.order_pay_txt_coal_price)
	private TextView txtCoalPrice;
	@AbIocView(id = R.id.order_pay_txt_order_freight)
	private TextView txtOrderFreight;

	/**
	 * Hidden when the loaded order has order_type 2, where the freight and deposit rows are shown
	 * instead.
	 */
	@AbIocView(id = R.id.order_pay_llyt_payment)
	private LinearLayout llytPayment;
	@AbIocView(id = R.id.order_pay_llyt_order_freight_line)
	private LinearLayout llytOrderFreightLine;
	@AbIocView(id = R.id.order_pay_llyt_order_freight)
	private LinearLayout llytOrderFreight;
	@AbIocView(id = R.id.order_pay_txt_down_payment_per)
	private TextView txtDownPaymentPer;
	@AbIocView(id = R.id.order_pay_txt_order_first_price)
	private TextView txtOrderFirstPrice;

	@AbIocView(id = R.id.order_pay_txt_to_pay)
	private TextView txtToPay;

	@AbIocView(id = R.id.order_pay_img_alipay_select)
	private ImageView imgAlipaySelect;
	@AbIocView(id = R.id.order_pay_img_acceptance_bill_select)
	private ImageView imgAcceptanceBillSelect;
	@AbIocView(id = R.id.order_pay_img_sell_on_credit_select)
	private ImageView imgSellOnCreditSelect;
	@AbIocView(id = R.id.order_pay_img_telegraphic_transfer_select)
	private ImageView imgTelegraphicTransferSelect;

	/**
	 * Each option row names its click handler by string, and each handler sets payType to a fixed
	 * code before re-highlighting.
	 */
	@AbIocView(id = R.id.order_pay_llyt_alipay, click = "alipayOnClick")
	private LinearLayout llytAlipay;
	@AbIocView(id = R.id.order_pay_llyt_acceptance_bill, click = "acceptanceBillOnClick")
	private LinearLayout llytAcceptanceBill;
	@AbIocView(id = R.id.order_pay_llyt_sell_on_credit, click = "sellOnCreditOnClick")
	private LinearLayout llytSellOnCredit;
	@AbIocView(id = R.id.order_pay_llyt_telegraphic_transfer, click = "telegraphicTransferOnClick")
	private LinearLayout llytTelegraphicTransfer;

	@AbIocView(id = R.id.order_pay_btn_pay, click = "payOnClick")
	private Button btnPay;

	// 定义HttpUtils
	private AbHttpUtil mAbHttpUtil = null;

	// json解析利器
	private Gson gson = new Gson();

	// 对话框
	private AbLoadDialogFragment mDialogFragment = null;

	/**
	 * Sent as order_id in both server requests and forwarded to whichever screen opens next.
	 */
	private String orderId;
	/**
	 * Current pay code, first taken from the intent and then replaced by row clicks;
	 * selectPayType, pay and payOnClick all branch on it.
	 */
	private String payType = "";

	/**
	 * Stays null until the detail request succeeds, and pay() checks for that before searching it.
	 */
	private List<KeyValueModel> payDescList;

	/**
	 * Signed order string returned by the server; alipay() hands it unchanged to PayTask.pay.
	 */
	private String orderSign = "";

	/**
	 * Set by selectPayType and overwritten in pay() when a matching note is found, so the title
	 * follows the method that was last selected.
	 */
	private String payDetailTitle = "";
	private String payDesc = "";

	// 支付宝支付相关定义
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * When mHandler receives this flag, it shows msg.obj in a toast.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_order_pay);

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_pay_root));

		// Both extras are read before selectPayType runs because it dereferences the pay code.
		this.orderId = this.getIntent().getStringExtra("transfer_key");
		this.payType = this.getIntent().getStringExtra("pay_type_id");

		// Highlighting runs first, and then each option row is made visible only when its code
		// matches the incoming pay code.
		this.selectPayType(payType);

		if ("4".equals(payType)) {
			llytAcceptanceBill.setVisibility(LinearLayout.VISIBLE);
		}
		if ("8".equals(payType)) {
			llytSellOnCredit.setVisibility(LinearLayout.VISIBLE);
		}
		if ("7".equals(payType)) {
			llytTelegraphicTransfer.setVisibility(LinearLayout.VISIBLE);
		}
		if ("2".equals(payType)) {
			llytAlipay.setVisibility(LinearLayout.VISIBLE);
		}

		// Only starts the dialog; the network call itself runs from the dialog's load callback.
		this.initData();
	}

	private void initData() {
		// The request is issued in onLoad, and the listener's onFinish dismisses this same dialog
		// whether the call succeeded or failed.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				// 订单详情
				getGoodsOrderDetail();
			}
		});
	}

	/**
	 * 订单详情
	 */
	public void getGoodsOrderDetail() {
		AbRequestParams params = new AbRequestParams();
		// Requests use a function name, an API version and a "dat" map of arguments, all posted to
		// the server URL from AgentUtils.
		params.put("fun", "buy.getGoodsOrderDetail");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		// The detail request sends user_type 2, which the Alipay request leaves out.
		map.put("user_type", "2");
		map.put("order_id", orderId);

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson,
								content, ResultModelForObject.class);
						if (result != null) {
							// A ret of 1 marks success; any other value shows the server message
							// as a toast.
							if (1 == result.getRet()) {
								// Each element of dat overwrites the same views and rebuilds
								// payDescList, so if there are several entries the last one wins.
								for (Map<String, Object> map : result.getDat()) {
									txtTotalCost
											.setText(AgentUtils.objectToString(map.get("order_count_price")) + "元");
									txtTotalAmount
											.setText(AgentUtils.objectToString(map.get("ton")) + "吨");
									txtCoalPrice
											.setText(AgentUtils.objectToString(map.get("price")) + "元");
									String orderType = AgentUtils.objectToString(map.get("order_type"));
									// order_type picks the amount to pay. For 1, and for any other
									// value except 2, it is order_count_price. For 2, the freight
									// and deposit rows appear, the payment row is hidden, and the
									// deposit is the amount; for example, order_first_price 3000
									// and down_payment_per 30 show "取货定金（30%）：" and "3000元".
									if ("1".equals(orderType)) {
										txtToPay.setText(AgentUtils.objectToString(map.get("order_count_price")) + "元");
									} else if ("2".equals(orderType)) {
										llytOrderFreightLine.setVisibility(LinearLayout.VISIBLE);
										llytOrderFreight.setVisibility(LinearLayout.VISIBLE);
										llytPayment.setVisibility(LinearLayout.GONE);
										txtOrderFreight.setText(AgentUtils.objectToString(map.get("order_freight")) + "元/吨");
										
										txtDownPaymentPer.setText("取货定金（"+ AgentUtils.objectToString(map.get("down_payment_per")) + "%）：");
										txtOrderFirstPrice.setText(AgentUtils.objectToString(map.get("order_first_price")) + "元");

										txtToPay.setText(AgentUtils.objectToString(map.get("order_first_price")) + "元");
									} else {
										txtToPay.setText(AgentUtils.objectToString(map.get("order_count_price")) + "元");
									}

									// Gson has already turned the JSON into plain maps and lists,
									// so this cast is unchecked; pay_id and note become the id and
									// value of each KeyValueModel.
									List<Map<String, String>> infoList = (List<Map<String, String>>) map
											.get("pay_desc_list");
									payDescList = new ArrayList<KeyValueModel>();
									for (Map<String, String> mapInfo : infoList) {
										KeyValueModel keyValueModel = new KeyValueModel();
										keyValueModel.setId(mapInfo.get("pay_id"));
										keyValueModel.setValue(mapInfo.get("note"));
										payDescList.add(keyValueModel);
									}
								}
							} else {
								AbToastUtil.showToast(OrderPayActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderPayActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {

					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; every other failure ends silently
						// apart from onFinish closing the dialog.
						if (statusCode == 600) {
							PublicToast.showToast(OrderPayActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
					}

				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 隐藏标题栏
		this.getTitleBar().setVisibility(View.GONE);

		// The activity's own title bar is hidden, and this injected TitleBar provides the title
		// and a back button that simply finishes the page.
		titleBar.getTxtTitle().setText("选择支付方式");

		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 去支付
	 */
	public void pay() {
		// 订单详情未加载成功时没有支付说明
		if (payDescList != null) {
			// Takes the first note whose pay_id equals payType, and only for the codes listed.
			// With payType "6" and an entry whose id is "6", the title becomes 银行转账. If nothing
			// matches, the title keeps the value from selectPayType and payDesc keeps whatever it
			// held before, which starts as "".
			for (KeyValueModel model : payDescList) {
				if (payType.equals("1") && payType.equals(model.getId())) {
					payDetailTitle = "微信支付";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("2") && payType.equals(model.getId())) {
					payDetailTitle = "支付宝支付";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("3") && payType.equals(model.getId())) {
					payDetailTitle = "线下支付";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("4") && payType.equals(model.getId())) {
					payDetailTitle = "承兑汇票";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("7") && payType.equals(model.getId())) {
					payDetailTitle = "电汇";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("6") && payType.equals(model.getId())) {
					payDetailTitle = "银行转账";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("9") && payType.equals(model.getId())) {
					payDetailTitle = "现金支付";
					payDesc = model.getValue();
					break;
				} else if (payType.equals("8") && payType.equals(model.getId())) {
					payDetailTitle = "赊销";
					payDesc = model.getValue();
					break;
				}
			}
		}

		// The order id, pay code, title and note travel together as one model under the same
		// "transfer_key" extra that this screen reads.
		Intent intent = new Intent();
		intent.setClass(OrderPayActivity.this, OrderPayDetailActivity.class);
		OrderPayDetailModel orderPayDetailModel = new OrderPayDetailModel();
		orderPayDetailModel.setOrderId(this.orderId);
		orderPayDetailModel.setPayType(this.payType);
		orderPayDetailModel.setTitle(this.payDetailTitle);
		orderPayDetailModel.setContent(this.payDesc);

		intent.putExtra("transfer_key", orderPayDetailModel);
		startActivity(intent);
	}

	/**
	 * 支付按钮点击事件
	 * 
	 * @param v
	 */
	public void payOnClick(View v) {
		// Code "2" fetches a signed order and launches the Alipay SDK behind a new loading dialog,
		// which replaces mDialogFragment; every other code goes straight to the detail page
		// without a request.
		if ("2".equals(payType)) {
			mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "请求中,请等一小会");
			mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

				@Override
				public void onLoad() {
					alipay();
				}
			});
		} else {
			// 不是支付宝支付，进入详情，查看支付方式
			pay();
		}
	}

	/**
	 * 支付宝支付选择点击事件
	 * 
	 * @param v
	 */
	public void alipayOnClick(View v) {
		payType = "2";
		selectPayType(payType);
	}

	/**
	 * 承兑汇票选择点击事件
	 * 
	 * @param v
	 */
	public void acceptanceBillOnClick(View v) {
		payType = "4";
		selectPayType(payType);
	}

	/**
	 * 赊销选择点击事件
	 * 
	 * @param v
	 */
	public void sellOnCreditOnClick(View v) {
		payType = "8";
		selectPayType(payType);
	}

	/**
	 * 电汇选择点击事件
	 * 
	 * @param v
	 */
	public void telegraphicTransferOnClick(View v) {
		payType = "7";
		selectPayType(payType);
	}

	/**
	 * 选择支付类型
	 * 
	 * @param type
	 */
	private void selectPayType(String type) {
		// Every mark is reset to unselected and the button text to 下一步 first. Only code "2" then
		// changes the button to 确认支付; any code not listed leaves nothing highlighted.
		this.clearSelect();
		if (type.equals("4")) {
			imgAcceptanceBillSelect.setBackgroundResource(R.drawable.pay_selected);
			payDetailTitle = "承兑汇票";
		} else if (type.equals("8")) {
			imgSellOnCreditSelect.setBackgroundResource(R.drawable.pay_selected);
			payDetailTitle = "赊销";
		} else if (type.equals("7")) {
			imgTelegraphicTransferSelect.setBackgroundResource(R.drawable.pay_selected);
			payDetailTitle = "电汇";
		} else if (type.equals("2")) {
			imgAlipaySelect.setBackgroundResource(R.drawable.pay_selected);
			payDetailTitle = "支付宝支付";
			btnPay.setText("确认支付");
		}
	}

	private void clearSelect() {
		imgAlipaySelect.setBackgroundResource(R.drawable.pay_not_select);
		imgAcceptanceBillSelect.setBackgroundResource(R.drawable.pay_not_select);
		imgTelegraphicTransferSelect.setBackgroundResource(R.drawable.pay_not_select);
		imgSellOnCreditSelect.setBackgroundResource(R.drawable.pay_not_select);
		btnPay.setText("下一步");
	}

	// 支付宝支付
	public void alipay() {
		AbRequestParams params = new AbRequestParams();
		// Asks the server for a signed Alipay order string; the signed string is returned in the
		// msg field of the result.
		params.put("fun", "buy.sendAliPay");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("order_id", orderId);

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson,
								content, ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								orderSign = (String) result.getMsg();
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(OrderPayActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(orderSign);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										// Message.obtain is not used, so every payment creates a
										// new Message that mHandler reads on the main thread.
										mHandler.sendMessage(msg);
									}
								};

								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();

							} else {
								AbToastUtil.showToast(OrderPayActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderPayActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {

					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(OrderPayActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						// This dismisses the dialog as soon as the HTTP call ends, before the SDK
						// payment has started or finished.
						mDialogFragment.dismiss();
					}

				});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the main looper and may touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result parses the SDK's raw string; only its resultStatus is used here.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderPayActivity.this,
							"支付成功", Toast.LENGTH_SHORT).show();
					// On success the page just closes and returns to whatever screen lies beneath
					// it.
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderPayActivity.this,
								"支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderPayActivity.this,
								"支付失败", Toast.LENGTH_SHORT).show();
					}

					// 跳转到订单详情
					Intent intent = new Intent();
					intent.setClass(OrderPayActivity.this, OrderInfoActivity.class);
					intent.putExtra("transfer_key", orderId);
					// CLEAR_TOP with SINGLE_TOP reuses an existing OrderInfoActivity on the back
					// stack and removes the activities above it, rather than stacking a second
					// copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				break;
			}
			// This case only shows msg.obj as a toast, prefixed with a label.
			case SDK_CHECK_FLAG: {
				Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
}
