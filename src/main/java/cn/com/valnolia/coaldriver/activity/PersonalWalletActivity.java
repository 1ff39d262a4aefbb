/*
 * Shows the user's wallet balance and red-envelope balance, and sends taps to the withdrawal, bank
 * card, pay-password and history screens. Each onResume opens a loading dialog whose onLoad
 * callback calls remainingMoney. That method posts mine.getUserAccount and, on success, fills the
 * two balance labels and stores isWithdrawPwd and statusType; the request's onFinish closes the
 * same dialog. The click handlers read those two stored flags, so until a query succeeds they act
 * on the defaults of 0. The back key and the title's left button both switch to the Mine tab
 * instead of finishing the activity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.utils.gesture.GestureActivity;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PersonalWalletActivity extends BaseActivity {

	@AbIocView(id = R.id.wallet_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.wallet_txt_money)
	private TextView txtMoney;

	@AbIocView(id = R.id.wallet_txt_envelope_money)
	private TextView txtEnvelopeMoney;

	@AbIocView(id = R.id.wallet_txt_service_line)
	private TextView txtServiceLine;

	@AbIocView(click = "payPasswordOnClick", id = R.id.wallet_llyt_pay_password)
	private LinearLayout llytPayPassword;

	@AbIocView(click = "cashBankCardOnClick", id = R.id.wallet_llyt_cash_bank_card)
	private LinearLayout llytCashBankCard;

	@AbIocView(click = "cashAdvanceOnClick", id = R.id.wallet_llyt_cash_advance)
	private LinearLayout llytCashAdvance;

	@AbIocView(click = "historyOnClick", id = R.id.wallet_llyt_history)
	private LinearLayout llytHistory;
	
	/**
	 * Created in onCreate; remainingMoney posts through it, so it must exist before the first
	 * query that onResume starts.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();
	
	/**
	 * Set in onResume before remainingMoney runs; the response's onFinish dismisses it, so the
	 * query depends on this order.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	
	/**
	 * Server flag is_withdraw_pwd: 0 sends the user to set a pay password first, and 1 lets the
	 * withdrawal and bank-card screens open directly; any other value makes those two buttons do
	 * nothing.
	 */
	private int isWithdrawPwd=0;
	
	/**
	 * Server flag is_check_driver; only 1 allows cash withdrawal. It starts at 0, so a tap before
	 * the query returns shows the not-approved dialog.
	 */
	private int statusType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_wallet);
		// scale view
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.wallet_root);
		AbViewUtil.scaleContentView(layoutMain);

		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		txtServiceLine.setText("注：如有疑问请咨询客服400-000-0000");
	}
	
	/**
	 * 现金提现
	 */
	public void cashAdvanceOnClick(View v){
		// Two checks in order: driver approval first, then pay-password state. With statusType 1
		// and isWithdrawPwd 0 the pay-password screen opens; with 1 and 1 the cash advance screen
		// opens.
		if (1 == statusType) {
			if (isWithdrawPwd == 0) {
				Intent intent = new Intent();
				intent.setClass(PersonalWalletActivity.this,
						PayPwdActivity.class);
				// Passes the current flag so the pay-password screen can tell whether a password
				// is already set.
				intent.putExtra("transfer_key", isWithdrawPwd);
				startActivity(intent);
			}
			if (1==isWithdrawPwd) {
				Intent intent = new Intent(this, PersonalCashAdvanceActivity.class);
				startActivity(intent);
			}
						
		} else {
			DialogUtils.getInstance(this).createDialog("您未通过司机资质审核，无法提现!", "", null);
		}
	}

	/**
	 * 银行卡提现
	 * @param v
	 */
	public void cashBankCardOnClick(View v) {
		// Same password gate as cash withdrawal, but without the driver-approval check.
		if (isWithdrawPwd==0) {
			Intent intent=new Intent();
			intent.setClass(PersonalWalletActivity.this,PayPwdActivity.class);
			intent.putExtra("transfer_key", isWithdrawPwd);
			startActivity(intent);
		}
		if (1==isWithdrawPwd) {//已设置支付密码时直接进入银行卡页面
		Intent intent = new Intent(this, BankCardActivity.class);
		startActivity(intent);
		}
	}
	
	/**
	 * 提现记录
	 * @param v
	 */
	public void historyOnClick(View v) {
		Intent intent = new Intent(this, PersonalCashAdvanceHistoryActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 支付密码
	 * @param v
	 */
	public void payPasswordOnClick(View v) {
		Intent intent=new Intent();
		intent.setClass(PersonalWalletActivity.this,PayPwdActivity.class);
		intent.putExtra("transfer_key", isWithdrawPwd);
		startActivity(intent);
		
	}
	/**
	 * 密码设置
	 * @param v
	 */
	public void passwordOnClick(View v) {
		Intent intent=new Intent();
		intent.setClass(PersonalWalletActivity.this,GestureActivity.class);
		intent.putExtra("mode", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}

	/**
	 * 查询余额
	 */
	public void remainingMoney() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserAccount");
		params.put("ver", "2_4");

		// The request body nests the user fields under "dat"; user_type is always sent as 2 from
		// this screen.
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_type", "2");
		dat.put("user_id", AgentUtils.getUserId(this));
		params.put("dat", dat);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// Every entry in dat overwrites the same labels and flags, so when
								// several entries arrive, the last one's values are what the
								// screen and the click handlers use. An empty list leaves the
								// previous values in place.
								for (Map<String, Object> map : result.getDat()) {
									String money = String.valueOf(AgentUtils.objectToString( //余额
											map.get("user_account")));
									txtMoney.setText(money + "元");
									String Envelopemoney = String.valueOf(AgentUtils.objectToString( //红包余额
											map.get("red_envelope")));
									txtEnvelopeMoney.setText(Envelopemoney //红包余额
											+ "元");
									
									// These two flags are what cashAdvanceOnClick and
									// cashBankCardOnClick test.
									isWithdrawPwd = AgentUtils.objectToInt(
											map.get("is_withdraw_pwd"));
									
									statusType = AgentUtils.objectToInt(
											map.get("is_check_driver"));// 审核状态：1-审核通过
								}

							} else {
								AbToastUtil.showToast(PersonalWalletActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(PersonalWalletActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; other failures leave the screen
						// silent, showing the last values.
						if (statusCode == 600) {
							PublicToast.showToast(PersonalWalletActivity.this,
									"请检查您的网络连接是否可用", 1);
						}

					}

					@Override
					public void onFinish() {
						// Closes the dialog opened in onResume whether the request succeeded or
						// failed.
						mDialogFragment.dismiss();
					}

				});
	}



	/**
	 * 标题栏设置
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar in favour of the layout's own TitleBar.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("我的钱包");

		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The left button does the same as the back key: switch to the Mine tab.
				AgentUtils.selectTab(PersonalWalletActivity.this,
						AgentConstants.TAB_ID_MINE);
			}
		});
	}

	/**
	 * 拦截返回键事件,改为跳转到“我的”页签
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b;
		// Only the back key's down event is intercepted; returning false without calling super
		// stops the default back handling, so the activity is not finished here. The up event and
		// all other keys go through normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AgentUtils.selectTab(this, AgentConstants.TAB_ID_MINE);
			b = false;
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;

	}/**
	 * 加载时显示对话框并查询余额
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the password or withdrawal screens refreshes
		// the balances and both flags.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				remainingMoney();
			}
		});
	}

}
