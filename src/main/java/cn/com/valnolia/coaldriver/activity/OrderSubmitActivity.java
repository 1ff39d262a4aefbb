/*
 * Shows the coal order form for the CoalModel passed under the "transfer_key" extra and lets the
 * user choose self pickup or delivery, set the tonnage in steps of 40 and submit the order.
 * onCreate fills the coal details, attaches a text watcher that recalculates totals through
 * changeTotalCost, and asks the server for the default delivery address. totalAmount, pickUpstatus
 * and addressId are shared state: the watcher, the mode buttons, the address fetch and the address
 * picker result write them, and submit reads them. Submitting runs submitOnClick, then
 * checkAmount, then a confirm dialog, then a load dialog whose onLoad calls submit; on success the
 * payment screen opens with the new order id.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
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
import java.util.Map;

/**
 * 订单提交.
 * 
 */
public class OrderSubmitActivity extends BaseActivity {
	/**
	 * Each field is bound to the view with the given id. Where a click attribute is present it
	 * names a public method of this class that takes a View, so that method name and the attribute
	 * must be changed together.
	 */
	@AbIocView(id = R.id.order_submit_llyt_self, click = "selfOnClick")
	private LinearLayout llytSelf;
	@AbIocView(id = R.id.order_submit_llyt_other, click = "otherOnClick")
	private LinearLayout llytOther;
	@AbIocView(id = R.id.order_submit_img_self)
	private ImageView imgSelf;
	@AbIocView(id = R.id.order_submit_img_other)
	private ImageView imgOther;
	@AbIocView(id = R.id.order_submit_edt_amount)
	private EditText edtAmount;
	@AbIocView(id = R.id.order_submit_llyt_sub, click = "subOnClick")
	private LinearLayout llytSub;
	@AbIocView(id = R.id.order_submit_llyt_add, click = "addOnClick")
	private LinearLayout llytAdd;
	@AbIocView(id = R.id.order_submit_txt_address_select, click = "addressSelectOnClick")
	private TextView txtAddressSelect;
	@AbIocView(id = R.id.order_submit_txt_coal_type)
	private TextView txtCoalType;
	@AbIocView(id = R.id.order_submit_txt_coal_heat)
	private TextView txtCoalHeat;
	@AbIocView(id = R.id.order_submit_txt_coal_price)
	private TextView txtCoalPrice;
	@AbIocView(id = R.id.order_submit_txt_name_self)
	private TextView txtNameSelf;
	@AbIocView(id = R.id.order_submit_txt_phone_self)
	private TextView txtPhoneSelf;
	@AbIocView(id = R.id.order_submit_txt_address_self)
	private TextView txtAddressSelf;
	@AbIocView(id = R.id.order_submit_txt_name_other)
	private TextView txtNameOther;
	@AbIocView(id = R.id.order_submit_txt_phone_other)
	private TextView txtPhoneOther;
	@AbIocView(id = R.id.order_submit_txt_address_other)
	private TextView txtAddressOther;
	@AbIocView(id = R.id.order_submit_txt_total_amount)
	private TextView txtTotalAmount;
	@AbIocView(id = R.id.order_submit_txt_total_cost)
	private TextView txtTotalCost;
	@AbIocView(id = R.id.order_submit_llyt_address_self)
	private LinearLayout llytAddressSelf;
	@AbIocView(id = R.id.order_submit_llyt_address_self_title)
	private LinearLayout llytAddressSelfTitle;
	@AbIocView(id = R.id.order_submit_llyt_address_other)
	private LinearLayout llytAddressOther;
	@AbIocView(id = R.id.order_submit_llyt_address_other_title)
	private LinearLayout llytAddressOtherTitle;
	@AbIocView(id = R.id.order_submit_edt_comment_self)
	private EditText edtCommentSelf;
	@AbIocView(id = R.id.order_submit_edt_comment_other)
	private EditText edtCommentOther;
	@AbIocView(id = R.id.order_submit_btn_submit, click = "submitOnClick")
	private Button btnSubmit;
	@AbIocView(id = R.id.order_submit_title)
	private TitleBar titleBar;

	/** http请求类. */
	private AbHttpUtil mAbHttpUtil = null;
	/** json解析类. */
	private Gson gson = new Gson();
	/** 加载框. */
	private AbLoadDialogFragment mDialogFragment = null;

	/** 煤炭对象. */
	private CoalModel coalModel;

	/** 煤炭基数. */
	private final int coalUnit = 40;
	/** 自取/配送. */
	private String pickUpstatus = "1";

	/** 总数量. */
	private int totalAmount = 40;

	/** 收货地址id. */
	private String addressId = "";

	/**
	 * 初始化.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the root view is looked up and scaled, and before any
		// bound views are used.
		setAbContentView(R.layout.layout_order_submit);
		LinearLayout layout = (LinearLayout) findViewById(R.id.order_submit_root); // 获取根节点layout
		AbViewUtil.scaleContentView(layout); // 将需要建立自适应的view或者根布局，传入该方法即可实现

		// The HTTP helper must exist before initData, because initData ends by calling
		// getDefaultAddress, which posts through it.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// initData dereferences coalModel without a null check, so the caller must put a CoalModel
		// under "transfer_key".
		coalModel = (CoalModel) this.getIntent().getSerializableExtra(
				"transfer_key");

		initData();
		// This runs after initData has attached the watcher, so setting the text fires
		// afterTextChanged and changeTotalCost(40) fills the initial totals. If it ran before
		// initData, the totals would stay empty until the first edit.
		edtAmount.setText(String.valueOf(coalUnit));
	}

	/**
	 * 初始化页面数据.
	 */
	private void initData() {
		// 煤炭信息
		if (AbStrUtil.isEmpty(coalModel.getProcess())) {
			// With no process the type is shown alone; otherwise it is shown as "type(process)".
			txtCoalType.setText(coalModel.getType());
		} else {
			txtCoalType.setText(coalModel.getType() + "("
					+ coalModel.getProcess() + ")");
		}
		// The heat value is shown with a fixed ±100 tolerance and the unit appended.
		txtCoalHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg");
		txtCoalPrice.setText(coalModel.getOldPrice() + "元");

		// 提货地址
		txtNameSelf.setText(coalModel.getSelfName());
		txtPhoneSelf.setText(coalModel.getSelfTel());
		txtAddressSelf.setText(coalModel.getSelfAddress());

		edtAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int amount = 0;
				try {
					// Empty or non-numeric text leaves amount at 0, so the totals show 0吨 and 0元
					// and totalAmount becomes 0.
					amount = Integer.valueOf(edtAmount.getText().toString());
				} catch (Exception e) {
				}

				changeTotalCost(amount);
			}
		});
		// The default address is only fetched once, when the form is created.
		getDefaultAddress();
	}

	/**
	 * 获取默认收货地址.
	 */
	private void getDefaultAddress() {
		AbRequestParams params = new AbRequestParams();
		// The request is a "fun" method name plus "ver", with the arguments as a map under "dat".
		// submit uses the same shape.
		params.put("fun", "mine.getUserDefaultAddress");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result means the body could not be parsed into
						// ResultModelForString.
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								String name = "";
								String phone = "";
								String address = "";
								// Each entry overwrites addressId and the three strings, so only
								// the last entry counts. An empty list leaves addressId as it was.
								for (Map<String, String> map : result.getDat()) {
									addressId = map.get("address_id");
									name = map.get("receiver");
									phone = map.get("mobile");
									address = map.get("address");
								}
								// The delivery fields are only filled when an address id was
								// actually found.
								if (!AbStrUtil.isEmpty(addressId)) {
									txtNameOther.setText(name);
									txtPhoneOther.setText(phone);
									txtAddressOther.setText(address);
								}
							} else {
								AbToastUtil.showToast(OrderSubmitActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderSubmitActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a network toast; any other failure status shows
						// nothing.
						if (statusCode == 600) {
							PublicToast
									.showToast(OrderSubmitActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

				});
	}

	/**
	 * 修改总价格.
	 * 
	 * @param amount
	 */
	private void changeTotalCost(int amount) {
		// totalAmount is updated on every text change, so submit sends whatever the field last
		// held.
		totalAmount = amount;
		txtTotalAmount.setText(String.valueOf(totalAmount) + "吨");

		int price = 0;
		try {
			// A price that is not a plain integer leaves price at 0, making the total cost 0. For
			// example, 80 tons at a price of 600 shows 48000元.
			price = Integer.valueOf(coalModel.getOldPrice());
		} catch (Exception e) {
		}

		int totalCost = price * totalAmount;
		txtTotalCost.setText(String.valueOf(totalCost) + "元");
	}

	/**
	 * 减少一车煤炭.
	 * 
	 * @param v
	 */
	public void subOnClick(View v) {
		int amount = 0;
		try {
			amount = Integer.valueOf(edtAmount.getText().toString());
		} catch (Exception e) {
		}

		// It only subtracts when the amount is strictly above 40: 120 becomes 80, and 40 stays 40.
		// setText then fires the watcher, which updates the totals.
		if (amount > coalUnit) {
			amount = amount - coalUnit;
			edtAmount.setText(String.valueOf(amount));
		}
	}

	/**
	 * 添加一车煤炭.
	 * 
	 * @param v
	 */
	public void addOnClick(View v) {
		int amount = 0;
		try {
			amount = Integer.valueOf(edtAmount.getText().toString());
		} catch (Exception e) {
		}

		// Text that cannot be parsed counts as 0, so pressing add then gives 40.
		amount = amount + coalUnit;
		edtAmount.setText(String.valueOf(amount));
	}

	/**
	 * 选择地址.
	 * 
	 * @param v
	 */
	public void addressSelectOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, PersonalShippingActivity.class);
		intent.setAction(OrderSubmitActivity.class.getName());
		// The current addressId is passed to the picker. Request code 1 is started here, but
		// onActivityResult tests only the result code.
		intent.putExtra("transfer_key", addressId);
		startActivityForResult(intent, 1);
	}

	/**
	 * 自取.
	 * 
	 * @param v
	 */
	public void selfOnClick(View v) {
		// Selects self pickup. pickUpstatus "1" makes submit send the self remark, and
		// submitOnClick does not require an address in this mode.
		imgSelf.setBackgroundResource(R.drawable.order_delivery_selected);
		imgOther.setBackgroundResource(R.drawable.order_delivery_not_select);

		llytSelf.setBackgroundResource(R.drawable.order_submit_trans_left_selected);
		llytOther.setBackgroundResource(R.drawable.order_submit_trans_right_select_not);

		llytAddressSelf.setVisibility(View.VISIBLE);
		llytAddressSelfTitle.setVisibility(View.VISIBLE);
		llytAddressOther.setVisibility(View.GONE);
		llytAddressOtherTitle.setVisibility(View.GONE);
		pickUpstatus = "1";
	}

	/**
	 * 配送.
	 * 
	 * @param v
	 */
	public void otherOnClick(View v) {
		// Selects delivery. pickUpstatus "2" makes submitOnClick require a non-empty addressId and
		// makes submit send the delivery remark.
		imgOther.setBackgroundResource(R.drawable.order_delivery_selected);
		imgSelf.setBackgroundResource(R.drawable.order_delivery_not_select);

		llytSelf.setBackgroundResource(R.drawable.order_submit_trans_left_select_not);
		llytOther.setBackgroundResource(R.drawable.order_submit_trans_right_selected);

		llytAddressSelf.setVisibility(View.GONE);
		llytAddressOther.setVisibility(View.VISIBLE);
		llytAddressSelfTitle.setVisibility(View.GONE);
		llytAddressOtherTitle.setVisibility(View.VISIBLE);
		pickUpstatus = "2";
	}

	/**
	 * 初始化标题.
	 */
	private void initTitleBar() {
		// The base activity's title bar is hidden and the layout's own TitleBar is used instead.
		// Its left button closes the screen.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("提交订单");

		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderSubmitActivity.this.finish();
			}
		});
	}

	/**
	 * 提交订单.
	 */
	public void submit() {
		// Call this only after mDialogFragment has been set, because onFinish dismisses it.
		// submitOnClick arranges this by calling submit from the load dialog's onLoad.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.saveGoodsOrder");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_id", coalModel.getId());
		map.put("payment_type", coalModel.getPayTypeId());
		map.put("pick_up", pickUpstatus);
		// The truck count is the tonnage divided by 40; for example, 120 tons gives 3. checkAmount
		// ensures a multiple of 40 before this runs.
		map.put("trucks", String.valueOf(totalAmount / coalUnit));
		map.put("ton", String.valueOf(totalAmount));
		// address_id is sent in both modes, even for self pickup.
		map.put("address_id", addressId);
		if ("1".equals(pickUpstatus)) {
			map.put("remark", edtCommentSelf.getText().toString());
		} else if ("2".equals(pickUpstatus)) {
			map.put("remark", edtCommentOther.getText().toString());
		} else {
			map.put("remark", "");
		}

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								String orderId = "";
								// The last entry's order_id wins. An empty list sends an empty
								// order id to the payment screen.
								for (Map<String, String> map : result.getDat()) {
									orderId = map.get("order_id");
								}
								Intent intent = new Intent();
								intent.setClass(OrderSubmitActivity.this,
										OrderPayActivity.class);
								intent.putExtra("transfer_key", orderId);
								// The coal's payment type is forwarded so the payment screen gets
								// it alongside the order id.
								intent.putExtra("pay_type_id",
										coalModel.getPayTypeId());
								startActivity(intent);
								// This form is closed once the payment screen has been started.
								finish();
							} else {
								AbToastUtil.showToast(OrderSubmitActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(OrderSubmitActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// This dismisses the load dialog that submitOnClick opened before submit
						// ran.
						mDialogFragment.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast
									.showToast(OrderSubmitActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

				});
	}

	/**
	 * 按钮事件，执行提交 .
	 * 
	 * @param v
	 */
	public void submitOnClick(View v) {
		// 如果是配送，判断地址是否合法，否则直接提示
		if ("2".equals(pickUpstatus) && AbStrUtil.isEmpty(addressId)) {
			// Delivery cannot proceed without an address id, whether it came from the default
			// fetch or from the picker.
			AbToastUtil.showToast(OrderSubmitActivity.this, "请选择收货地址");
		} else {
			// 检验购煤数量是否合法
			if (checkAmount()) {
				// 弹出dialog框，验证是否提交
				DialogUtils.getInstance(OrderSubmitActivity.this)
						.createDialog("", "是否提交订单", "", null, "",
								new View.OnClickListener() {
									// Confirming opens a load dialog, and its onLoad listener
									// calls submit, so the request is sent from the load dialog's
									// callback. The confirm dialog is closed right after at 480.
									@Override
									public void onClick(View v) {
										// 弹出加载框
										mDialogFragment = AbDialogUtil
												.showLoadDialog(
														OrderSubmitActivity.this,
														R.drawable.ic_load,
														"提交中,请等一小会");
										// 加载（请求提交）
										mDialogFragment
												.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
													@Override
													public void onLoad() {
														submit();
													}

												});
										DialogUtils.dismissDialog();
									}
								});

			}
		}

	}

	/**
	 * 检查数量是否合法.
	 * 
	 * @return
	 */
	private boolean checkAmount() {
		// The result is true only when the amount is at least 40 and a multiple of 40. Empty or
		// unparseable text counts as 0.
		int amount = 0;
		try {
			amount = Integer.valueOf(edtAmount.getText().toString());
		} catch (Exception e) {
		}

		boolean isOk = false;
		if (amount < coalUnit) {
			// For an amount below 40, the field is reset to 40 and false is returned. setText also
			// updates the totals through the watcher.
			edtAmount.setText(String.valueOf(coalUnit));
			AbToastUtil.showToast(OrderSubmitActivity.this, "购买数量至少为" + coalUnit
					+ "吨");
		} else if (amount % coalUnit != 0) {
			// This rounds up to the next multiple of 40, so 90 becomes 120. The loop ends because
			// the amount here is positive and not yet a multiple.
			do {
				amount++;
			} while (amount % coalUnit != 0);
			final String strAmount = String.valueOf(amount);

			DialogUtils
					.getInstance(OrderSubmitActivity.this)
					.createDialog(
							"请确认购煤数量",
							"购煤数量必须为" + coalUnit + "的倍数,您现在为"
									+ edtAmount.getText().toString() + "吨,是否修改为"
									+ strAmount + "吨?", "重新填写",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Re-entry keeps the typed amount and moves focus back to the
									// field.
									edtAmount.requestFocus();
									DialogUtils.dismissDialog();
								}
							}, "确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Accepting writes the rounded amount, but checkAmount has
									// already returned false, so the user must press submit again
									// to send it.
									edtAmount.setText(strAmount);
									DialogUtils.dismissDialog();
								}
							});
		} else {
			isOk = true;
		}

		return isOk;
	}

	/**
	 * 返回数据.
	 * 
	 * @param requestCode
	 *            接收requestCode
	 * @param resultCode
	 *            接收resultCode
	 * @param data
	 *            数据.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 is handled. data must then carry a PersonalShoppingModel under
		// "transfer_key".
		if (1 == resultCode) {
			PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) data
					.getSerializableExtra("transfer_key");
			// 收货地址
			addressId = pershoppingModel.getAddressId();
			String name = pershoppingModel.getName();
			String phone = pershoppingModel.getPhone();
			txtNameOther.setText(name);
			txtPhoneOther.setText(phone);
			txtAddressOther.setText(pershoppingModel.getAddress());
		}
	}
}
