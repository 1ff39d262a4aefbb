/*
 * Lets the user withdraw money to a chosen bank card. Picking the payee opens
 * BankCardListActivity, and the returned card fills the display fields and sets bankModel and
 * name. Commit checks the payee and amount, then shows a password dialog. Confirming stores pwd
 * and opens a loading dialog whose onLoad posts the withdrawal with the amount, card id and
 * password. On success the screen opens the withdrawal history and closes itself; after every
 * attempt the password is cleared.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.gridpasswordview.GridPasswordView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *提现.
 * @文件名称：PersonalCashAdvanceActivity.java
 *
 */
public class PersonalCashAdvanceActivity extends BaseActivity{

	/** 标题栏 */
	@AbIocView(id = R.id.cash_advance_title)
	private TitleBar titleBar;
	/** 收款人 */
	@AbIocView(click = "nameOnClick",id = R.id.cash_advance_txt_name)
	private TextView txtName;
	
	/** 卡号 */
	@AbIocView(id = R.id.cash_advance_txt_cardnum)
	private TextView txtCarnum;
	
	/** 银行名称 */
	@AbIocView(id = R.id.cash_advance_txt_bankname)
	private TextView txtBankName;
	
	/** 省份 */
	@AbIocView(id = R.id.cash_advance_txt_province)
	private TextView txtProvinte;
	
	/** 城市 */
	@AbIocView(id = R.id.cash_advance_txt_city)
	private TextView txtCity;
	
	/** 开户部门 */
	@AbIocView(id = R.id.cash_advance_txt_to_acc_dept)
	private TextView txtToAccDept;
	
	/** 提现金额 */
	@AbIocView(id = R.id.cash_advance_edt_money)
	private EditText edtMoney;
	
	/** 提交 */
	@AbIocView(click="commitOnClick",id = R.id.cash_advance_btn_commit)
	private Button btnCommit;
	
	/** 文字提现规则 */
	@AbIocView(click="wordOnClick",id = R.id.cash_advance_llyt_word)
	private LinearLayout llytWord;
	
	/** 文字提现规则 */
	@AbIocView(id = R.id.cash_advance_txt_word)
	private TextView txtWord;
	
	/** 网络请求实例 */
	private AbHttpUtil mAbHttpUtil = null;
	/** gson 工具 */
	private Gson gson = new Gson();
	
	/**
	 * Created when the password is confirmed, and dismissed in the request's onFinish.
	 */
	private AbLoadDialogFragment mDialogFragment=null;
	
	/**银行卡列表*/
	private List<BankCardModel>mBankCardModeList=null;
	
	/**
	 * Set only by onActivityResult; commit reads its card id.
	 */
	private BankCardModel bankModel;
	
	/**
	 * Stays empty until a card is returned, so commitOnClick uses it as the check that a payee was
	 * chosen. It is set only when bankModel is non-null.
	 */
	private String name="";
	/**
	 * Holds the password between the dialog's confirm and the request, and is reset in onFinish.
	 */
	private String pwd = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		setAbContentView(R.layout.layout_cash_advance);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.cash_advance_root));
		initTitleBar();
		mAbHttpUtil=AbHttpUtil.getInstance(this);
		mBankCardModeList=new ArrayList<BankCardModel>();
		// Underlines the withdrawal-rules text.
		txtWord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	
	}

	/**
	 * 收款人
	 */
	public void nameOnClick(View v){
		//跳转到收款人列表
		Intent intent = new Intent(PersonalCashAdvanceActivity.this,BankCardListActivity.class);
		// Request code 50 is never checked; onActivityResult looks only at the result code.
		startActivityForResult(intent, 50);
	}
	/**
	 * 跳转到提现规则信息
	 */
	public void wordOnClick(View v){
		Intent intentr=new Intent();
		intentr.setClass(PersonalCashAdvanceActivity.this,CommonWebviewActivity.class);
		intentr.putExtra("title", "提现规则");
		intentr.putExtra("url", AgentProperties.SERVICE_HOST_IP+"/coalboss/Webview/getwithdrawinfo?uid="+"123456");
		startActivity(intentr);
	}
	
	/**
	 * 提交申请
	 */
	public void commitOnClick(View v){
		// The payee is checked before the amount. The amount is checked only for emptiness, not
		// for a numeric value.
		if (AbStrUtil.isEmpty(name)) {
			AbToastUtil.showToast(PersonalCashAdvanceActivity.this, "请选择收款人");
		} else if (AbStrUtil.isEmpty(edtMoney.getText().toString())) {
			AbToastUtil.showToast(PersonalCashAdvanceActivity.this, "请填写提取金额");
		} else {
			
			// 打开提现密码对话框
			View pwdView = LayoutInflater.from(this).inflate(R.layout.item_bank_pwd, null);
			AbViewUtil.scaleContentView((LinearLayout) pwdView.findViewById(R.id.bank_pwd_root));
			final TextView txtMoney=(TextView)pwdView.findViewById(R.id.bank_pwd_txt_money);
			final GridPasswordView grdPassWord = (GridPasswordView)pwdView.findViewById(R.id.bank_pwd_edt_withdraw_pwd);
			Button btnCommit_yes = (Button) pwdView.findViewById(R.id.bank_pwd_btn_commit);
			Button btnNo = (Button) pwdView.findViewById(R.id.bank_pwd_btn_no);
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.dialog);
			final AlertDialog ad = builder.create();
			// Zero spacing lets the inflated password layout fill the dialog.
			ad.setView(pwdView, 0, 0, 0, 0);
			ad.show();
			// The amount is echoed as typed; for example, "100" shows as "提现100元".
			txtMoney.setText("提现"+edtMoney.getText().toString()+"元");
			btnCommit_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty password shows a toast and keeps the dialog open.
					if (AbStrUtil.isEmpty(grdPassWord.getPassWord())) {
						AbToastUtil.showToast(PersonalCashAdvanceActivity.this,
								"请输入提现密码");
					} else {
						pwd = grdPassWord.getPassWord();
						
						// The request is deferred to this dialog's onLoad callback.
						mDialogFragment = AbDialogUtil.showLoadDialog(PersonalCashAdvanceActivity.this, R.drawable.ic_load, "查询中,请等一小会");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								commit();
							}
						});
						// Only the password dialog is closed here; the loading dialog stays until
						// the request finishes.
						ad.dismiss();
					}
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
		}
			

	}
	
	  /**
	   * 申请提现
	   */
	public void commit(){
		 AbRequestParams params = new AbRequestParams();
		 params.put("fun", "mine.sendWithdraw");
		 params.put("ver", "2_4");
		 Map<String,String>map=new HashMap<String, String>();
		 map.put("user_type", "2");
		 map.put("user_id", AgentUtils.getUserId(this));
		 // The amount is read from the field when the request is built, as raw text.
		 map.put("amount", edtMoney.getText().toString());
		 // bankModel is non-null here, because commitOnClick requires a non-empty name and name is
		 // set only with a card.
		 map.put("card_id", bankModel.getCardId());
		 map.put("withdraw_pwd", pwd);
		 params.put("dat", map);
		 mAbHttpUtil.post(AgentUtils.getServerUrl(this), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result=AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						AbToastUtil.showToast(PersonalCashAdvanceActivity.this, result.getMsg());
						Intent intent=new Intent(PersonalCashAdvanceActivity.this,PersonalCashAdvanceHistoryActivity.class);
						PersonalCashAdvanceActivity.this.startActivity(intent);
						// The screen finishes after opening the history, so going back from the
						// history does not return here.
						PersonalCashAdvanceActivity.this.finish();
					}
					else {
						AbToastUtil.showToast(PersonalCashAdvanceActivity.this, result.getMsg());
					}
				}else {
					AbToastUtil.showToast(PersonalCashAdvanceActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(PersonalCashAdvanceActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG);
				}
			}
			
			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Clears the password after every attempt, whether it succeeded or failed.
				pwd = "";
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("提现");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PersonalCashAdvanceActivity.this.finish();
			}
		});
}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean isConsume;
		// A back key-down finishes the activity directly and skips super for that event; every
		// other key event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			isConsume=false;
		} else {
			isConsume=super.dispatchKeyEvent(event);
		}
		return isConsume;
	}
	
	/**
	 * 回调
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; cancelling the card list leaves the previous selection
		// unchanged.
		if (Activity.RESULT_OK==resultCode) {
			// The card list returns the chosen card as a Serializable extra under "transfer_key".
			bankModel=(BankCardModel)data.getSerializableExtra("transfer_key");
			if(bankModel!=null){
				txtName.setText(bankModel.getName());
				name=txtName.getText().toString();
			
				String bankCarNum=bankModel.getCardNo();
				// Shows only the last four digits; a card number ending in 1234 becomes "****
				// ****  ****  1234". The card number must have at least four characters, or
				// substring throws.
				txtCarnum.setText("****  ****  ****  "+bankCarNum.substring(bankCarNum.length()-4));
				txtBankName.setText(bankModel.getBankName());
				txtProvinte.setText(bankModel.getToProName());
				txtCity.setText(bankModel.getToCityName());
				txtToAccDept.setText(bankModel.getToAccDept());
			}
		}

	}
}
