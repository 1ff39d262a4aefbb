/*
 * Collects and submits one recommendation, either of a buyer or of a driver, chosen by two toggle
 * rows. buyerOnClick and driverOnClick set buyerDriverType and swap which fields are shown.
 * commitOnClick checks the fields that the chosen type needs, then opens a loading dialog whose
 * load callback runs Commit. Commit posts the form as a dat map under fun demand.addRecommandBuyer
 * and closes the screen when the server returns ret 1. A TextWatcher on the plate field rewrites
 * typed text in upper case so that it can pass stringFilter.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuyersRecommendAddActivity extends BaseActivity {

	@AbIocView(id = R.id.buyers_recommend_add_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.buyers_recommend_add_llyt_driver, click = "driverOnClick")
	private LinearLayout llytDriver;
	@AbIocView(id = R.id.buyers_recommend_add_img_driver)
	private ImageView imgDriver;

	@AbIocView(id = R.id.buyers_recommend_add_llyt_buyer, click = "buyerOnClick")
	private LinearLayout llytBuyer;
	@AbIocView(id = R.id.buyers_recommend_add_img_buyer)
	private ImageView imgBuyer;

	@AbIocView(id = R.id.buyers_recommend_add_edt_car_num)
	private EditText edtCarNum;

	@AbIocView(id = R.id.buyers_recommend_add_edt_customer_name)
	private EditText edtCustomerName;
	@AbIocView(id = R.id.buyers_recommend_add_edt_customer_address)
	private EditText edtCustomerAddress;
	@AbIocView(id = R.id.buyers_recommend_add_txt_customer_address)
	private TextView txtCustomerAddress;
	@AbIocView(id = R.id.buyers_recommend_add_edt_name)
	private EditText edtName;
	@AbIocView(id = R.id.buyers_recommend_add_edt_phone)
	private EditText edtPhone;
	@AbIocView(id = R.id.buyers_recommend_add_edt_contend)
	private EditText edtContend;

	@AbIocView(id = R.id.buyers_recommend_add_btn_commit, click = "commitOnClick")
	private Button btnCommit;

	@AbIocView(id = R.id.buyers_recommend_add_rlyt_car_num)
	private RelativeLayout rlytCarNum;
	@AbIocView(id = R.id.buyers_recommend_add_rlyt_customer_address)
	private RelativeLayout rlytCustomerAddress;
	@AbIocView(id = R.id.buyers_recommend_add_rlyt_customer_name)
	private RelativeLayout rlytCustomerName;
	@AbIocView(id = R.id.buyers_recommend_add_rlyt_contend)
	private RelativeLayout rlytContend;

	@AbIocView(id = R.id.buyers_recommend_add_txt_info)
	private TextView txtInfo;

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Starts as the buyer type, so unless a toggle is tapped the form is validated and sent as a
	 * buyer recommendation.
	 */
	private String buyerDriverType = AgentConstants.RECOMMEND_BUYER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_buyers_recommend_add);
		AbViewUtil
				.scaleContentView((LinearLayout) findViewById(R.id.buyers_recommend_add_root));

		initTitleBar();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 车牌号输入自动转为大写
		edtCarNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Changing the text here calls this method again, so changeCase steps through three
			// states per edit: 0 upper-cases the text into srString and clears the field, 1
			// appends srString, and 2 resets to 0 without touching the text. Typing "a": state 0
			// stores "A" and clears, the nested call in state 1 appends "A", and that append's
			// call in state 2 resets the state, leaving "A".
			@Override
			public void afterTextChanged(Editable s) {
				if (changeCase == 0) {
					srString = s.toString().toUpperCase();
					// Empty text keeps changeCase at 0, so no append step follows the clear.
					if (s.toString().equals("")) {
						changeCase = 0;
					} else {
						changeCase = 1;
					}
					s.clear();
				} else if (changeCase == 1) {
					changeCase = 2;
					s.append(srString);
				} else {
					changeCase = 0;
				}
			}
		});
	}

	/**
	 * Carry the upper-cased text and the current rewrite step across the nested afterTextChanged
	 * calls.
	 */
	private String srString;
	private int changeCase;

	/**
	 * Buyer mode shows the customer name row and info text, labels the address as a customer
	 * address, and hides the plate row.
	 */
	public void buyerOnClick(View v) {
		buyerDriverType = AgentConstants.RECOMMEND_BUYER;

		imgBuyer.setBackgroundResource(R.drawable.return_choose_yes);
		imgDriver.setBackgroundResource(R.drawable.return_choose_no);

		rlytCustomerName.setVisibility(View.VISIBLE);
		txtInfo.setVisibility(View.VISIBLE);
		txtCustomerAddress.setText("客户地址:");

		rlytCarNum.setVisibility(View.GONE);
	}

	/**
	 * Driver mode is the reverse: the plate row is shown, the customer name and info text are
	 * hidden, and the address is labelled as a contact address.
	 */
	public void driverOnClick(View v) {
		buyerDriverType = AgentConstants.RECOMMEND_DRIVERS;

		imgBuyer.setBackgroundResource(R.drawable.return_choose_no);
		imgDriver.setBackgroundResource(R.drawable.return_choose_yes);

		rlytCustomerName.setVisibility(View.GONE);
		txtInfo.setVisibility(View.GONE);
		txtCustomerAddress.setText("联系地址:");

		rlytCarNum.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: plate format for
	 * drivers, then customer name and address for buyers, then contact name and phone for both.
	 * Driver mode does not require an address.
	 */
	public void commitOnClick(View v) {
		if (AgentConstants.RECOMMEND_DRIVERS.equals(buyerDriverType)) {
			if (!stringFilter(edtCarNum.getText().toString())) {
				AbToastUtil.showToast(BuyersRecommendAddActivity.this, "您输入的车牌号有误");
				return;
			}
		}
		if (AgentConstants.RECOMMEND_BUYER.equals(buyerDriverType)) {
			if (AbStrUtil.isEmpty(edtCustomerName.getText().toString())) {
				AbToastUtil.showToast(BuyersRecommendAddActivity.this, "请填写客户名称");
				return;
			}
			if (AbStrUtil.isEmpty(edtCustomerAddress.getText().toString())) {
				AbToastUtil.showToast(BuyersRecommendAddActivity.this, "请填写客户详细地址");
				return;
			}
		}
		if (AbStrUtil.isEmpty(edtName.getText().toString())) {
			AbToastUtil.showToast(BuyersRecommendAddActivity.this, "请填写联系人名称");
		} else if (AbStrUtil.isEmpty(edtPhone.getText().toString())) {
			AbToastUtil.showToast(BuyersRecommendAddActivity.this, "请填写联系人电话");
		} else {
			// Commit runs from the dialog's load listener, so mDialogFragment is set before the
			// request's onFinish dismisses it.
			mDialogFragment = AbDialogUtil.showLoadDialog(
					BuyersRecommendAddActivity.this, R.drawable.ic_load,
					"查询中,请等一小会");
			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

						@Override
						public void onLoad() {
							Commit();
						}
					});
		}
	}

	/**
	 * Sends user_id, user_type 2, buy_type equal to the chosen type, buyer_name, contacts, tel,
	 * address and content. buyer_name carries the plate number in driver mode and the customer
	 * name in buyer mode.
	 */
	public void Commit() {
		AbRequestParams params = new AbRequestParams();
		String fun = "demand.addRecommandBuyer";
		String ver = "2_4";
		params.put("fun", fun);
		params.put("ver", ver);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id",
				AgentUtils.getUserId(BuyersRecommendAddActivity.this));
		map.put("user_type", "2");
		if (AgentConstants.RECOMMEND_DRIVERS.equals(buyerDriverType)) {
			map.put("buy_type", AgentConstants.RECOMMEND_DRIVERS);
			map.put("buyer_name", edtCarNum.getText().toString());
		}

		if (AgentConstants.RECOMMEND_BUYER.equals(buyerDriverType)) {
			map.put("buy_type", AgentConstants.RECOMMEND_BUYER);
			map.put("buyer_name", edtCustomerName.getText().toString());
		}
		map.put("contacts", edtName.getText().toString());
		map.put("tel", edtPhone.getText().toString());
		// Address and content are sent in both modes, even when empty.
		map.put("address", edtCustomerAddress.getText().toString());
		map.put("content", edtContend.getText().toString());

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString resultModel = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (resultModel != null) {
							// On ret 1 the form closes; if BuyersRecommendActivity is underneath,
							// its onResume reloads the list.
							if (1 == resultModel.getRet()) {
								AbToastUtil.showToast(
										BuyersRecommendAddActivity.this,
										"推荐客户成功");
								finish();
							} else {
								AbToastUtil
										.showToast(
												BuyersRecommendAddActivity.this,
												resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									BuyersRecommendAddActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 gives a network message; other failures just close the
						// dialog in onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(
									BuyersRecommendAddActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
					}
				});
	}

	// 验证车牌号
	public static boolean stringFilter(String str) {
		// Matches exactly seven characters: one character from the ideograph range in the pattern,
		// one upper-case letter, then five upper-case letters, digits or underscores. An ideograph
		// followed by "A12345" matches, while "a12345" (lower case) or "A1234" (too short) fails.
		String regEx = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		boolean flag = m.matches();
		return flag;
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		// The base title bar is hidden in favour of the one in this layout; the left button closes
		// the form and the route plan button is hidden.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("推荐客户");

		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BuyersRecommendAddActivity.this.finish();
			}
		});

		titleBar.getBtnRoutePlan().setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key down finishes the form, discarding its input, and returns false without
		// passing the event on; other events get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
