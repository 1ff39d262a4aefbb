/*
 * Shows the details of one coal order, lets the user pay for it, cancel it, or open its pickup
 * sheet or logistics list, and sends the user back to the order center on exit. onCreate keeps the
 * order id and the launching intent's action, and every onResume opens a load dialog whose load
 * callback calls download. download posts an order.getOrderDetail request and turns each returned
 * record into an OrderModel for downloadinfo to show. downloadinfo sets row visibility, the status
 * picture, button labels and the int field inten. bigOnClick later reads inten, together with the
 * coalnum and payTypeId fields filled during download, to pick the next screen.
 */
package cn.com.valnolia.coalboss.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.activity.CarryCoalSheetDetailActivity;
import cn.com.valnolia.coaldriver.model.OrderModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity {

	/*
	 * 按钮，根据订单状态付款、查看提煤单或查看物流
	 */
	@AbIocView(id = R.id.order_info_btn_big, click = "bigOnClick")
	private Button btnBig;
	/*
	 * 按钮，取消订单
	 */
	@AbIocView(id = R.id.order_info_btn_small, click = "abrogateOnClick")
	private Button btnSmall;
	// 标题布局
	@AbIocView(id = R.id.order_info_title)
	private TitleBar titleBar;
	/*
	 * 订单状态图片
	 */
	@AbIocView(id = R.id.order_info_img_pic)
	private ImageView imgPic;

	/*
	 * 提货方式
	 */
	@AbIocView(id = R.id.order_info_txt_one_mess)
	private TextView txtOneMess;
	/*
	 * 资金流状态
	 */
	@AbIocView(id = R.id.order_info_txt_three_mess)
	private TextView txtThreeMess;
	/*
	 * 付款备注
	 */
	@AbIocView(id = R.id.order_info_txt_four_mess)
	private TextView txtFourMess;
	/*
	 * 收货人手机
	 */
	@AbIocView(id = R.id.order_info_txt_seven_mess)
	private TextView txtSevenMess;
	/*
	 * 订单编号
	 */
	@AbIocView(id = R.id.order_info_txt_ordernum)
	private TextView txtOrdernum;
	/*
	 * 订单电话
	 */
	@AbIocView(id = R.id.order_info_txt_two_phone)
	private TextView txtTwoPhone;
	/*
	 * 收货地址
	 */
	@AbIocView(id = R.id.order_info_txt_five_add)
	private TextView txtFiveAdd;
	/*
	 * 收货人姓名
	 */
	@AbIocView(id = R.id.order_info_txt_six_name)
	private TextView txtSixName;
	/*
	 * 煤种
	 */
	@AbIocView(id = R.id.order_info_txt_coallei)
	private TextView txtCoallei;
	/*
	 * 加工工艺
	 */
	@AbIocView(id = R.id.order_info_txt_craft)
	private TextView txtCraft;
	/*
	 * 煤矿
	 */
	@AbIocView(id = R.id.order_info_txt_coalname)
	private TextView txtCoalname;
	/*
	 * 大卡
	 */
	@AbIocView(id = R.id.order_info_txt_calorific)
	private TextView txtCalorific;
	/*
	 * 矿到单价
	 */
	@AbIocView(id = R.id.order_info_txt_eachprice)
	private TextView txtEachprice;
	/*
	 * 吨数
	 */
	@AbIocView(id = R.id.order_info_txt_baynum)
	private TextView txtBaynum;
	/*
	 * 运费
	 */
	@AbIocView(id = R.id.order_info_txt_freight)
	private TextView txtFreight;
	/*
	 * 订单总价
	 */
	@AbIocView(id = R.id.order_info_txt_allmoney)
	private TextView txtAllmoney;
	/*
	 * 下单时间
	 */
	@AbIocView(id = R.id.order_info_txt_ordertime)
	private TextView txtOrdertime;
	/*
	 * 付款备注布局
	 */
	@AbIocView(id = R.id.order_info_llyt_txt)
	private LinearLayout llytTxt;
	/*
	 * 收货地址布局
	 */
	@AbIocView(id = R.id.order_info_llyt_five)
	private LinearLayout llytFive;
	/*
	 * 收货人布局
	 */
	@AbIocView(id = R.id.order_info_llyt_six)
	private LinearLayout llytSix;
	/*
	 * 收货人手机布局
	 */
	@AbIocView(id = R.id.order_info_llyt_seven)
	private LinearLayout rlytSeven;
	/*
	 * 底部按钮
	 */
	@AbIocView(id = R.id.order_info_rlyt_button)
	private LinearLayout rlytButton;
	/*
	 * 布局跳转
	 */
	private int inten;
	// 订单ID
	private String orderId = "";

	// 煤炭编号
	private String coalnum;
	// http请求Util
	private AbHttpUtil mAbHttpUtil = null;
	// 加载动画
	private AbLoadDialogFragment mDialogFragment = null;
	// Google Json
	private Gson gson = new Gson();
	// 付款方式
	private String payTypeId = "";
	/**
	 * 来自哪个Activity
	 */
	private String fromAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order is not fetched here but in onResume, which also runs after this method, so the
		// screen reloads each time the user returns from the payment, pickup-sheet or logistics
		// screens.
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_order_info);
		AbViewUtil.scaleContentView((LinearLayout) this
				.findViewById(R.id.order_info_root));
		// Runs after the layout is set because it reads the titleBar view from that layout.
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		final Intent intent = this.getIntent();
		// The same extra key, transfer_key, carries the order id onward to the payment and
		// logistics screens in bigOnClick; if the extra is absent orderId becomes null and is sent
		// that way.
		orderId = intent.getStringExtra("transfer_key");
		// back() compares this action with OrderCenterActivity's class name to decide between
		// simply finishing and relaunching the order center.
		fromAction = intent.getAction();
	}

	/*
	 * 获取订单详情
	 */
	public void download() {
		// Every request in this class has the same shape: fun names the server call, ver is fixed
		// at 2_0, and dat holds a map with the user id, a user type and the order id.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.getOrderDetail");
		params.put("ver", "2_0");
		Map<String, String> datMap = new HashMap<String, String>();
		datMap.put("user_id", AgentUtils.getUserId(this));
		datMap.put("user_type", "2");
		datMap.put("order_id", orderId);
		params.put("dat", datMap);
		// The post is asynchronous, so the screen is only filled later, inside onSuccess, and the
		// load dialog is closed in onFinish.
		mAbHttpUtil.post(AgentUtils.getServerUrl(OrderInfoActivity.this
				.getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result is treated as unparseable content and only produces a
						// toast; nothing on screen changes.
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (resultModel != null) {
							// A ret of 1 means success; any other value shows the server's msg
							// text instead.
							if (1 == resultModel.getRet()) {
								List<Map<String, String>> list = resultModel
										.getDat();
								// Each record is rendered in turn, so with several records the
								// last one decides what is shown and which coalnum and payTypeId
								// stay in the fields; an empty list leaves the screen and those
								// fields as they were.
								for (Map<String, String> map : list) {
									OrderModel orderModel = new OrderModel();
									orderModel.setOrderId(AgentUtils
											.objectToString(map
													.get("order_id")));
									orderModel.setOrderStatus(AgentUtils
											.objectToString(map
													.get("order_status")));
									orderModel.setOrderType(AgentUtils
											.objectToString(map
													.get("order_type")));
									orderModel.setOrderTime(AgentUtils
											.objectToString(map
													.get("order_time")));
									orderModel.setReceiver(AgentUtils
											.objectToString(map.get("receiver")));
									orderModel.setMobile(AgentUtils
											.objectToString(map.get("mobile")));
									orderModel.setAddress(AgentUtils
											.objectToString(map.get("address")));
									orderModel.setCoalName(AgentUtils
											.objectToString(map.get("coal_name")));
									orderModel.setCarNum(AgentUtils
											.objectToString(map.get("trucks")));
									orderModel.setOnePrice(AgentUtils
											.objectToString(map.get("price")));
									orderModel.setCaloricity(AgentUtils
											.objectToString(map
													.get("caloricity")));
									orderModel.setCoalProcess(AgentUtils
											.objectToString(map.get("process")));
									orderModel.setTon(AgentUtils
											.objectToString(map.get("ton")));
									// The model's names do not match the keys here: order_freight
									// goes into YunFei, which downloadinfo shows as a per-ton
									// freight, while order_count_price goes into OrderFreight,
									// which is shown as the order total.
									orderModel
											.setYunFei(AgentUtils
													.objectToString(map
															.get("order_freight")));
									orderModel
											.setOrderFreight(AgentUtils
													.objectToString(map
															.get("order_count_price")));
									orderModel
											.setOrderFirsePrice(AgentUtils
													.objectToString(map
															.get("order_first_price")));
									orderModel.setTransName(AgentUtils
											.objectToString(map.get("trans_name")));
									orderModel
											.setTransPhone(AgentUtils
													.objectToString(map
															.get("trans_tel")));
									orderModel.setTransAddress(AgentUtils
											.objectToString(map
													.get("trans_adds")));
									orderModel
											.setTransTime(AgentUtils
													.objectToString(map
															.get("trans_time")));
									orderModel.setMineName(AgentUtils
											.objectToString(map.get("mine_name")));
									orderModel
											.setMineOrefield(AgentUtils
													.objectToString(map
															.get("mine_orefield")));
									orderModel.setMinePhone(AgentUtils
											.objectToString(map.get("mine_tel")));
									orderModel.setMineAdd(AgentUtils
											.objectToString(map
													.get("mine_address")));
									orderModel
											.setPaymentType(AgentUtils
													.objectToString(map
															.get("payment_type")));
									// Kept in a field as well as in the model so bigOnClick can
									// hand it to OrderPayActivity as pay_type_id.
									payTypeId = AgentUtils.objectToString(map
											.get("payment_type"));
									orderModel.setTel(AgentUtils
											.objectToString(map.get("tel")));
									orderModel.setNote(AgentUtils
											.objectToString(map.get("note")));
									orderModel.setColliery(AgentUtils
											.objectToString(map.get("colliery")));
									// process is stored twice, as CoalProcess above and as Process
									// here; downloadinfo shows the Process copy.
									orderModel.setProcess(AgentUtils
											.objectToString(map.get("process")));
									// Must be set before downloadinfo is called, because the
									// self-pickup branch tests coalnum to decide whether the
									// pickup-sheet button appears.
									coalnum = AgentUtils
											.objectToString(map
													.get("coal_number"));
									// Called inside the listener callback, where it updates the
									// views directly.
									downloadinfo(orderModel);

								}
							} else {
								AbToastUtil.showToast(OrderInfoActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderInfoActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; every other failure is silent apart
						// from the dialog closing in onFinish.
						if (statusCode == 600) {
							Toast.makeText(OrderInfoActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFinish() {
						// mDialogFragment is always set at this point, because download is only
						// started from the load callback of the dialog that initData stores in
						// that field.
						mDialogFragment.dismiss();
					}
				});
	}

	/*
	 * 数据显示
	 */
	public void downloadinfo(OrderModel orderModel) {
		// Types 0 to 3 hide the payment-remark row, and types 4 to 8 show it filled with the
		// order's note. For example, a payment_type of "5" shows the remark row with the note and
		// the transfer-cheque label. Any other value leaves the row and label as they were.
		switch (AgentUtils.objectToInt(orderModel.getPaymentType())) {
		// 未付款
		case 0:
			llytTxt.setVisibility(View.GONE);
			txtThreeMess.setText("未付款");
			break;
		// 微信
		case 1:
			llytTxt.setVisibility(View.GONE);
			txtThreeMess.setText("微信支付");
			break;
		// 支付宝
		case 2:
			llytTxt.setVisibility(View.GONE);
			txtThreeMess.setText("支付宝支付");
			break;
		// 线下支付
		case 3:
			llytTxt.setVisibility(View.GONE);
			txtThreeMess.setText("线下支付");
			break;
		// 承兑汇票
		case 4:
			llytTxt.setVisibility(View.VISIBLE);
			txtFourMess.setText(orderModel.getNote());
			txtThreeMess.setText("承兑汇票");
			break;
		// 转账支票
		case 5:
			llytTxt.setVisibility(View.VISIBLE);
			txtFourMess.setText(orderModel.getNote());
			txtThreeMess.setText("转账支票");
			break;
		// 银行转账
		case 6:
			llytTxt.setVisibility(View.VISIBLE);
			txtFourMess.setText(orderModel.getNote());
			txtThreeMess.setText("银行转账");
			break;
		// 电汇
		case 7:
			llytTxt.setVisibility(View.VISIBLE);
			txtFourMess.setText(orderModel.getNote());
			txtThreeMess.setText("电汇");
			break;
		// 赊销
		case 8:
			llytTxt.setVisibility(View.VISIBLE);
			txtFourMess.setText(orderModel.getNote());
			txtThreeMess.setText("赊销");
			break;
		}
		// Type 1 (self pickup) hides the address, receiver and mobile rows, and type 2 (delivery)
		// shows them. Any other type skips all status handling, but the common fields at the end
		// are still filled.
		switch (AgentUtils.objectToInt(orderModel.getOrderType())) {
		// 自提
		case 1:
			// 隐藏布局
			llytFive.setVisibility(View.GONE);
			llytSix.setVisibility(View.GONE);
			rlytSeven.setVisibility(View.GONE);
			txtOneMess.setText("自提");
			// For self pickup the big button first defaults to opening the pickup sheet (inten 2)
			// when a coal number exists. Statuses 100 and 107 below then override it to payment.
			// For example, status 103 with a non-empty coal number keeps the pickup-sheet button,
			// while status 100 turns it into the pay button with inten 1.
			if (AbStrUtil.isEmpty(coalnum)) {
				btnBig.setVisibility(View.GONE);
			} else {
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setText("查看提煤单");
				inten = 2;
				btnBig.setBackgroundResource(R.drawable.return_blue);
			}
			// Statuses not listed here keep whatever button state was already on screen, including
			// the state left by an earlier load; the paid ones hide the cancel button.
			switch (AgentUtils.objectToInt(orderModel.getOrderStatus())) {
			// 未付款
			case 100:
				imgPic.setBackgroundResource(R.drawable.order_info_nopay);
				btnSmall.setVisibility(View.VISIBLE);
				btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
				btnSmall.setText("取消订单");
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setText("付款");
				inten = 1;
				btnBig.setBackgroundResource(R.drawable.btn_default_nor);
				rlytButton.setVisibility(View.VISIBLE);
				break;
			// 待审核
			case 101:
				// Hiding the whole bottom bar makes both buttons unreachable, whatever state they
				// were left in.
				rlytButton.setVisibility(View.GONE);
				imgPic.setBackgroundResource(R.drawable.order_info_now);
				break;
			// 已付款
			case 102:
				imgPic.setBackgroundResource(R.drawable.order_info_pay);
				btnSmall.setVisibility(View.GONE);
				break;
			// 待提煤
			case 103:
				imgPic.setBackgroundResource(R.drawable.order_info_waitpick);
				btnSmall.setVisibility(View.GONE);
				break;
			// 交易完成
			case 106:
				imgPic.setBackgroundResource(R.drawable.order_info_ok);
				btnSmall.setVisibility(View.GONE);
				break;
			// 未通过
			case 107:
				imgPic.setBackgroundResource(R.drawable.order_info_nopass);
				// Uses the same inten as the unpaid case, so retrying a rejected payment opens the
				// same payment screen with the stored payTypeId.
				inten = 1;
				rlytButton.setVisibility(View.VISIBLE);
				btnSmall.setVisibility(View.VISIBLE);
				btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
				btnSmall.setText("取消订单");
				btnBig.setText("重新付款");
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setBackgroundResource(R.drawable.btn_default_nor);

				break;
			// 已取消
			case 108:
				// A cancelled order hides the bottom bar, which also matches what a successful
				// cancel does in abrogateOnClick.
				rlytButton.setVisibility(View.GONE);
				imgPic.setBackgroundResource(R.drawable.order_info_no);
				break;
			}
			break;
		// For delivery orders, statuses 102 to 106 all hide cancel and turn the big button into
		// the logistics link (inten 3), while 100 and 107 lead to payment. Statuses not listed
		// here leave the previous button state untouched.
		case 2:
			llytFive.setVisibility(View.VISIBLE);
			llytSix.setVisibility(View.VISIBLE);
			rlytSeven.setVisibility(View.VISIBLE);
			// 包运
			txtOneMess.setText("包运");
			switch (AgentUtils.objectToInt(orderModel.getOrderStatus())) {
			// 未付款
			case 100:
				imgPic.setBackgroundResource(R.drawable.order_info_nopay);
				btnSmall.setVisibility(View.VISIBLE);
				btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
				btnSmall.setText("取消订单");
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setText("付款");
				btnBig.setVisibility(View.VISIBLE);
				inten = 1;
				btnBig.setBackgroundResource(R.drawable.btn_default_nor);
				break;
			// 待审核
			case 101:
				// As with self pickup, a pending review hides the bottom bar entirely.
				rlytButton.setVisibility(View.GONE);
				imgPic.setBackgroundResource(R.drawable.order_info_now);
				break;
			// 已付款审核
			case 102:
				imgPic.setBackgroundResource(R.drawable.order_info_pay);
				btnSmall.setVisibility(View.GONE);
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setText("查看物流");
				inten = 3;
				btnBig.setBackgroundResource(R.drawable.return_blue);
				break;
			// 待派发
			case 103:
				imgPic.setBackgroundResource(R.drawable.order_info_waitsend);
				btnSmall.setVisibility(View.GONE);
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setText("查看物流");
				inten = 3;
				btnBig.setBackgroundResource(R.drawable.return_blue);
				break;
			// 派车中
			case 104:
				imgPic.setBackgroundResource(R.drawable.order_info_send);
				btnSmall.setVisibility(View.GONE);
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setVisibility(View.VISIBLE);
				btnBig.setText("查看物流");
				inten = 3;
				btnBig.setBackgroundResource(R.drawable.return_blue);
				break;
			// 待装车
			case 105:
				imgPic.setBackgroundResource(R.drawable.order_info_scess);
				btnSmall.setVisibility(View.GONE);
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setText("查看物流");
				btnBig.setVisibility(View.VISIBLE);
				inten = 3;
				btnBig.setBackgroundResource(R.drawable.return_blue);
				break;
			// 交易完成
			case 106:
				// Unlike 102 to 105, this case sets the button before the bar; the order does not
				// matter, because visibility only takes effect when drawn.
				imgPic.setBackgroundResource(R.drawable.order_info_ok);
				btnSmall.setVisibility(View.GONE);
				btnBig.setVisibility(View.VISIBLE);
				rlytButton.setVisibility(View.VISIBLE);
				btnBig.setText("查看物流");
				inten = 3;
				btnBig.setBackgroundResource(R.drawable.return_blue);
				break;
			// 未通过
			case 107:
				imgPic.setBackgroundResource(R.drawable.order_info_nopass);
				rlytButton.setVisibility(View.VISIBLE);
				btnSmall.setVisibility(View.VISIBLE);
				btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
				btnSmall.setText("取消订单");
				btnBig.setText("重新付款");
				btnBig.setVisibility(View.VISIBLE);
				inten = 1;
				btnBig.setBackgroundResource(R.drawable.btn_default_nor);
				break;
			// 已取消
			case 108:
				rlytButton.setVisibility(View.GONE);
				imgPic.setBackgroundResource(R.drawable.order_info_no);
				break;
			}
			break;
		default:
			break;
		}
		// These fields are filled for every order type, including types the switch above does not
		// handle.
		txtOrdernum.setText(orderModel.getOrderId());
		txtTwoPhone.setText(orderModel.getTel());
		txtFiveAdd.setText(orderModel.getAddress());
		txtSixName.setText(orderModel.getReceiver());
		txtSevenMess.setText(orderModel.getMobile());
		txtCoallei.setText(orderModel.getCoalName());
		txtCraft.setText(orderModel.getProcess());
		txtCoalname.setText(orderModel.getColliery());
		// Units are added as plain text, so an empty value still shows the suffix alone. For
		// example, a caloricity of "5500" is shown as "5500(±100)Kcal/kg".
		txtCalorific.setText(orderModel.getCaloricity() + "(±100)Kcal/kg");
		txtEachprice.setText(orderModel.getOnePrice() + "元");
		txtBaynum.setText(orderModel.getTon() + "吨");
		txtFreight.setText(orderModel.getYunFei() + "元/吨");
		txtAllmoney.setText(orderModel.getOrderFreight() + "元");
		txtOrdertime.setText(orderModel.getOrderTime());

	}

	/*
	 * 跳转按钮
	 */
	public void bigOnClick(View v) {
		Intent intent = null;
		// inten is 0 until downloadinfo sets it, so a tap before any data has loaded, or for a
		// state that never set it, does nothing.
		switch (inten) {
		case 1:
			// Payment receives both the order id and the payment type that download stored last.
			intent = new Intent(OrderInfoActivity.this, OrderPayActivity.class);
			intent.putExtra("transfer_key", orderId);
			intent.putExtra("pay_type_id", payTypeId);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(OrderInfoActivity.this,
					CarryCoalSheetDetailActivity.class);
			// The pickup-sheet screen gets the coal number under transfer_key, not the order id.
			intent.putExtra("transfer_key", coalnum);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(OrderInfoActivity.this,
					LogisticsListActivity.class);
			intent.putExtra("transfer_key", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/*
	 * 取消订单
	 */
	public void abrogateOnClick(View v) {
		// The cancel request is only sent after the user confirms; the negative button has no
		// listener and just closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage("确认取消")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AbRequestParams params = new AbRequestParams();
								params.put("fun", "order.cancelOrder");
								params.put("ver", "2_0");
								Map<String, String> datMap = new HashMap<String, String>();
								datMap.put("user_id",
										AgentUtils.getUserId(OrderInfoActivity.this));
								datMap.put("user_type", "1");
								datMap.put("order_id", orderId);
								params.put("dat", datMap);
								// No load dialog is shown for this request, so its onFinish has
								// nothing to dismiss.
								mAbHttpUtil
										.post(AgentUtils
												.getServerUrl(OrderInfoActivity.this
														.getApplicationContext()),
												params,
												new AbStringHttpResponseListener() {

													@Override
													public void onStart() {

													}

													@Override
													public void onSuccess(
															int statusCode,
															String content) {
														ResultModelForString resultModel = AgentUtils
																.fromJson(gson,
																		content,
																		ResultModelForString.class);

														if (resultModel != null) {
															if (1 == resultModel
																	.getRet()) {
																AbToastUtil
																		.showToast(
																				OrderInfoActivity.this,
																				"取消成功");
																// On success the screen is updated locally to the
																// cancelled look instead of being reloaded; the next
																// onResume fetches the real status.
																rlytButton
																		.setVisibility(View.GONE);
																imgPic.setBackgroundResource(R.drawable.order_info_no);
															} else {
																AbToastUtil
																		.showToast(
																				OrderInfoActivity.this,
																				resultModel
																						.getMsg());
															}
														} else {
															AbToastUtil
																	.showToast(
																			OrderInfoActivity.this,
																			"数据解析失败");
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															String content,
															Throwable error) {

														if (statusCode == 600) {
															Toast.makeText(
																	OrderInfoActivity.this,
																	"请检查您的网络连接是否可用",
																	Toast.LENGTH_LONG)
																	.show();
														}
													}

													@Override
													public void onFinish() {

													}
												});

							}
						}).setNegativeButton("取消", null).create().show();

	}

	/*
	 * 提醒发货按钮
	 */
	public void remindOnClick(View v) {
		// Sends an order.alertSendGoods request for the current order and only reports the outcome
		// in a toast; no view or field changes.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.alertSendGoods");
		params.put("ver", "2_0");
		Map<String, String> datMap = new HashMap<String, String>();
		datMap.put("user_id", AgentUtils.getUserId(this));
		datMap.put("user_type", "2");
		datMap.put("order_id", orderId);
		params.put("dat", datMap);
		mAbHttpUtil.post(AgentUtils
				.getServerUrl(OrderInfoActivity.this.getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (resultModel != null) {
							if (1 == resultModel.getRet()) {
								AbToastUtil
										.showToast(OrderInfoActivity.this, "提醒成功");
							} else {
								AbToastUtil.showToast(OrderInfoActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderInfoActivity.this,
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
							Toast.makeText(OrderInfoActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFinish() {

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate keeps the status and buttons current after
		// returning from screens that may have changed the order.
		initData();
	}

	/**
	 * 显示加载框并加载订单详情
	 */
	private void initData() {
		// The returned dialog is kept in mDialogFragment so download's onFinish can close it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						// The fetch starts from the dialog's load callback, which ties each
						// request to the dialog it will dismiss.
						download();
					}
				});
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		// 隐藏默认标题栏，使用布局中的标题栏
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("订单详情");
		// The left title button goes through back() so it behaves like the hardware back key.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		titleBar.getBtnRight().setVisibility(View.GONE);
	}

	private void back() {
		/* 从订单中心来的，直接finish，回到订单中心就可以了，否则跳转到订单中心 */
		if (OrderCenterActivity.class.getName().equals(fromAction)) {
			finish();
		} else {
			Intent intentHome = new Intent();
			intentHome.setClass(this, OrderCenterActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing order center instance and removes the
			// activities above it, instead of stacking a second copy.
			intentHome
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentHome);
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is handled here, by calling back(); every other event,
		// including the back key's up event, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
