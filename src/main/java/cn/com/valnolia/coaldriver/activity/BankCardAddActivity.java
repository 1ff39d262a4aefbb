/*
 * Drives a screen for adding or editing a bank card: the "state" extra picks add or edit, and in
 * edit mode the card passed under "transfer_key" supplies the card id. One shared TextWatcher and
 * the agreement image toggle together decide whether the commit button is enabled, through the
 * watcher and falg fields. The check button asks the server which bank a card number belongs to
 * and can copy that bank name into the form. Commit validates the fields, asks for a withdrawal
 * password in a dialog, then posts an add or update request. Both requests start from a load
 * dialog's onLoad callback and close that dialog in onFinish through the shared mDialogFragment
 * field.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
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

import java.util.HashMap;
import java.util.Map;

public class BankCardAddActivity extends BaseActivity{

	/**头部*/
	@AbIocView(id = R.id.bank_card_add_title)
	private TitleBar titleBar;
	/**归属银行编辑框*/
	@AbIocView(id = R.id.bank_card_add_edt_bank_name)
	private EditText edtBankName;
	/**开户支行*/
	@AbIocView(id = R.id.bank_card_add_edt_to_acc_dept)
	private EditText edtToAccDept;
	/**持卡人*/
	@AbIocView(id = R.id.bank_card_add_edt_name)
	private EditText edtName;
	/**卡号*/
	@AbIocView(id = R.id.bank_card_add_edt_card_num)
	private EditText edtCardNum;
	/**校验*/
	@AbIocView(id = R.id.bank_card_add_btn_check,click = "checkOnClick")
	private Button btnCheck;
	/**删除*/
	@AbIocView(id = R.id.bank_card_add_btn_delete,click = "deleteOnClick")
	private Button btnDelete;
	/**服务协议*/
	@AbIocView(id = R.id.bank_card_add_txt_word,click = "wordOnClick")
	private TextView txtWord;
	/**图片*/
	@AbIocView(id = R.id.bank_card_add_img_choose,click = "chooseOnClick")
	private ImageView imgChoose;
	/**提交*/
	@AbIocView(id = R.id.bank_card_add_btn_commit,click = "commitOnClick")
	private Button btnCommit;
	/**省选择*/
	private Spinner sprProvince;
	/** 城市*/
	private Spinner sprCity;
    /**
     * Position of the chosen province in the province array, also used as the index into
     * AgentConstants.CITY to pick that province's city array.
     */
    private Integer provinceId = 0;
	private Integer cityId = 0;
	/**
	 * Written only by the spinner listeners and null at start, so the first lookup in loadSpinner
	 * and select matches nothing and falls back to position 0.
	 */
	private String provinceSelected;
	private String citySelected;
	private ArrayAdapter<CharSequence> provinceAdapter;
	private ArrayAdapter<CharSequence> cityAdapter;
	/**json序列化*/
	private Gson gson = new Gson();
	private AbHttpUtil mAbHttpUtil = null;
	/**等待提示框*/
	private AbLoadDialogFragment mDialogFragment = null;
	/**银行实体*/
	private BankCardModel bankCardModel = null;
	/**提现密码*/
	private String pwd = "";
	/**修改,添加标志*/
	private String state;
	/**
	 * True while the agreement image shows the chosen state; it starts true, so at first only the
	 * three text fields gate the commit button.
	 */
	private boolean falg = true;
	/**
	 * Set by TextChanged to true only when bank name, holder name and card number are all
	 * non-empty.
	 */
	private boolean watcher = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {   
        // The @AbIocView fields are used right after setAbContentView, so the layout must be set
        // before any of them is touched.
        super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_bank_card_add);
		LinearLayout llRoot = (LinearLayout) findViewById(R.id.bank_card_add_llyt_root);
		AbViewUtil.scaleContentView(llRoot);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		txtWord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// "edit" switches the title, the request name, the card_id parameter and spinner
		// preselection; any other value behaves as add in the title and spinners.
		state = getIntent().getStringExtra("state");
		bankCardModel = (BankCardModel) getIntent().getSerializableExtra("transfer_key");
		// Commit stays disabled until afterTextChanged finds all three fields filled.
		btnCommit.setClickable(false);
		btnCommit.setEnabled(false);
		// The same watcher is attached to all three fields, so editing any one of them
		// re-evaluates both the check button and the commit button.
		edtName.addTextChangedListener(TextChanged);
		edtBankName.addTextChangedListener(TextChanged);
		edtCardNum.addTextChangedListener(TextChanged);
		initTitleBar();
		loadSpinner();
    }
	
	/**
	 * 选择
	 * @param v
	 */
	public void chooseOnClick(View v) {
		// Turning the agreement on re-enables commit only if watcher is also true, so commit needs
		// both the agreement and all three fields.
		if (falg) {
			falg = false;
			imgChoose.setBackgroundResource(R.drawable.return_choose_no);
			btnCommit.setClickable(false);
			btnCommit.setEnabled(false);
		} else {
			falg = true;
			imgChoose.setBackgroundResource(R.drawable.return_choose_yes);
			if (watcher) {
				btnCommit.setClickable(true);
				btnCommit.setEnabled(true);
			} else {
				btnCommit.setClickable(false);
				btnCommit.setEnabled(false);
			}
		}
	}
	
	/**
	 * 服务协议
	 */
	public void wordOnClick(View v) {
		Intent intentr = new Intent();
		intentr.setClass(this, CommonWebviewActivity.class);
		intentr.putExtra("title", "服务协议");
		intentr.putExtra("url",
				AgentProperties.SERVICE_HOST_IP
						+ "/coalboss/Webview/getbankcardcontract?uid=123456");
		startActivity(intentr);
	}
	
	/**校验*/
	public void checkOnClick(View v) {
		// The request is started from onLoad so it runs once the loading dialog is shown; its
		// onFinish dismisses that same dialog.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "校验中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						check();
					}
				});
	}
	
	/**
	 * Sends fun, ver and user_type as top-level parameters and puts user_id and card_no in a map
	 * under "dat".
	 */
	public void check() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.checkBankCardNum");
		params.put("ver", "2_4");
		params.put("user_type", "2");
		Map<String,String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("card_no", edtCardNum.getText().toString());
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// Walks each entry of dat: an entry with no bankname shows the
						// not-recognized dialog and ends the loop; otherwise a dialog shows bank
						// name, card name and card type joined by "·", and its button copies
						// bankname into edtBankName.
						if (result.getDat() != null && !result.getDat().isEmpty()) {
							for (final Map<String, Object> map : result.getDat()) {
								if (AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("bankname")))) {
									DialogUtils.getInstance(BankCardAddActivity.this).createDialog("对不起,没有识别出此卡的归属银行", "确定", null);
									break;
								}
								String msg = "您的银行卡为：\n"+AgentUtils.objectToString(map.get("bankname")) + "·"
										+ AgentUtils.objectToString(map.get("cardname")) + "·"
										+ AgentUtils.objectToString(map.get("cardtype"));
								DialogUtils.getInstance(BankCardAddActivity.this).createDialog(
										msg,
										"确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Setting the bank name fires TextChanged, which can
												// enable commit if the other two fields are already
												// filled.
												edtBankName.setText(AgentUtils.objectToString(map.get("bankname")));
												DialogUtils.dismissDialog();
											}
										});
							}
						} else {
							DialogUtils.getInstance(BankCardAddActivity.this).createDialog("对不起,没有识别出此卡的归属银行", "确定", null);
						}
						
					} else {
						// A ret other than 1 shows the server's msg text as a toast.
						AbToastUtil.showToast(BankCardAddActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(BankCardAddActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Only status code 600 produces a toast; other failures show nothing beyond the
				// dialog being closed in onFinish.
				if(statusCode==600){
					PublicToast.showToast(BankCardAddActivity.this, "请检查您的网络连接是否可用",1);
				}
			}

			@Override
			public void onFinish() {
				// onFinish dismisses the loading dialog on both success and failure, using
				// whichever dialog mDialogFragment currently holds.
				mDialogFragment.dismiss();
			}
		});
	}
	
	/**提交*/
	public void commitOnClick(View v) {
		// Fields are checked in form order, and only the first empty one is reported.
		if (AbStrUtil.isEmpty(edtBankName.getText().toString())) {
			AbToastUtil.showToast(this, "请输入归属银行");
		} else if (AbStrUtil.isEmpty(edtName.getText().toString())) {
			AbToastUtil.showToast(this, "请输入持卡人");
		} else if (AbStrUtil.isEmpty(edtCardNum.getText().toString())) {
			AbToastUtil.showToast(this, "请输入卡号");
		} else {
			
			// The password dialog reuses a layout whose money row and money text are hidden here,
			// leaving just the password grid and two buttons.
			View pwdView = LayoutInflater.from(this).inflate(R.layout.item_bank_pwd, null);
			LinearLayout	llRoot = (LinearLayout) pwdView.findViewById(R.id.bank_pwd_root);
			AbViewUtil.scaleContentView(llRoot);
			TextView txtMoney = (TextView) pwdView.findViewById(R.id.bank_pwd_txt_money);
			LinearLayout llytMoney = (LinearLayout) pwdView.findViewById(R.id.bank_pwd_llyt_money);
			final GridPasswordView grdPassWord = (GridPasswordView) pwdView.findViewById(R.id.bank_pwd_edt_withdraw_pwd);
			// This local btnCommit shadows the field and refers to the dialog's confirm button.
			Button btnCommit = (Button) pwdView.findViewById(R.id.bank_pwd_btn_commit);
			Button btnNo = (Button) pwdView.findViewById(R.id.bank_pwd_btn_no);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.dialog);
			llytMoney.setVisibility(View.GONE);
			txtMoney.setVisibility(View.GONE);
			final AlertDialog ad = builder.create();
			ad.setView(pwdView,0,0,0,0) ;
			ad.show();
			
			btnCommit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AbStrUtil.isEmpty(grdPassWord.getPassWord())) {
						AbToastUtil.showToast(BankCardAddActivity.this, "请输入提现密码");
					} else {
						// The password is kept in the pwd field because commit, which runs later
						// from onLoad, reads it from there.
						pwd = grdPassWord.getPassWord();
						mDialogFragment = AbDialogUtil.showLoadDialog(BankCardAddActivity.this, R.drawable.ic_load, "保存中,请等一小会");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								commit();
							}
						});
						// The password dialog is closed right after the loading dialog is shown;
						// the request itself continues from onLoad.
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
	 * Picks users.addBankCard or users.updateBankCard from state; edit also sends card_id from
	 * bankCardModel, so edit mode needs the "transfer_key" extra.
	 */
	public void commit() {
		AbRequestParams params = new AbRequestParams();
		if ("add".equals(state)) {
			params.put("fun", "users.addBankCard");
		}
		if ("edit".equals(state)) {
			params.put("fun", "users.updateBankCard");
		}
		params.put("ver", "2_4");
		params.put("user_type", "2");
		Map<String,String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		if ("edit".equals(state)) {
			map.put("card_id", bankCardModel.getCardId());
		}
		map.put("bank_name", edtBankName.getText().toString());
		map.put("name", edtName.getText().toString());
		map.put("card_no", edtCardNum.getText().toString());
		map.put("withdraw_pwd", pwd);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// On ret 1 a toast matching the mode is shown and the activity finishes;
						// any other outcome keeps the form open for another try.
						if ("add".equals(state)) {
							AbToastUtil.showToast(BankCardAddActivity.this, "保存成功");
						}
						if ("edit".equals(state)) {
							AbToastUtil.showToast(BankCardAddActivity.this, "修改成功");
						}
						BankCardAddActivity.this.finish();
					} else {
						AbToastUtil.showToast(BankCardAddActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(BankCardAddActivity.this, "数据解析失败");
				}
				
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if(statusCode==600){
					PublicToast.showToast(BankCardAddActivity.this, "请检查您的网络连接是否可用",1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}
	
	/**
	 * 加载spinner
	 */
	private void loadSpinner() {
		
		// The province spinner is filled from R.array.province_item, and the first entry equal to
		// provinceSelected is preselected, otherwise position 0.
		sprProvince = (Spinner) findViewById(R.id.bank_card_add_spn_sheng);
		sprProvince.setPrompt("请选择省份");
		provinceAdapter = ArrayAdapter.createFromResource(this, R.array.province_item,
                android.R.layout.simple_spinner_item);
        provinceAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        sprProvince.setAdapter(provinceAdapter);
        String[] strArray = getResources().getStringArray(R.array.province_item);
        int position = 0;
        for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(provinceSelected)) {
				position = i;
				break;
			}
		}
		sprProvince.setSelection(position);
		sprProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each province choice rebuilds the city spinner from that province's array and
				// attaches a new city listener, so the city list always follows the chosen
				// province.
				provinceId = sprProvince.getSelectedItemPosition();
				provinceSelected = sprProvince.getSelectedItem().toString();
				sprCity = (Spinner) findViewById(R.id.bank_card_add_spn_shi);
				sprCity.setPrompt("请选择城市");
				// For example, choosing the third province gives provinceId 2, so the city list
				// comes from the array resource at AgentConstants.CITY[2].
				select(sprCity, cityAdapter, AgentConstants.CITY[provinceId], citySelected);
				sprCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// cityId and citySelected record the current city choice.
						cityId = sprCity.getSelectedItemPosition();
						citySelected = sprCity.getSelectedItem().toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Builds a fresh adapter from the given array resource, finds the first entry equal to
	 * selected, and applies that position only in edit mode; in add mode the spinner keeps its
	 * default first item.
	 */
	private void select(final Spinner spin, ArrayAdapter<CharSequence> adapter, int arry, String selected) {
		adapter = ArrayAdapter.createFromResource(this, arry,
                android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);
		String[] strArray = getResources().getStringArray(arry);
        int position = 0;
        for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(selected)) {
				position = i;
				break;
			}
		}
        if ("edit".equals(state)) {
        	spin.setSelection(position);
		}
	}
	
	private void initTitleBar() {
		// The base activity's title bar is hidden, and the layout's own TitleBar is used instead,
		// with its left button finishing the screen.
		getTitleBar().setVisibility(View.GONE);
		if ("edit".equals(state)) {
			titleBar.getTxtTitle().setText("修改银行卡");
		} else {
			titleBar.getTxtTitle().setText("添加银行卡");
		}
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back key press finishes the screen on ACTION_DOWN; every other key event goes to the
		// normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}
	
	// 账号输入框内容改变监听器
		public TextWatcher TextChanged = new TextWatcher() {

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
				// The check button appears once the card number has 10 or more characters; for
				// example, 9 digits hide it and a 10th digit shows it.
				if (edtCardNum.getText().toString().length() >= 10) {
					btnCheck.setVisibility(View.VISIBLE);
				} else {
					btnCheck.setVisibility(View.GONE);
				}
				// All three fields being non-empty sets watcher, but commit is enabled only when
				// falg is also true; an empty field clears watcher and disables commit no matter
				// the agreement state.
				if (!AbStrUtil.isEmpty(edtName.getText().toString())
						&& !AbStrUtil.isEmpty(edtBankName.getText().toString())
						 && !AbStrUtil.isEmpty(edtCardNum.getText().toString())) {
					watcher = true;
					if (falg) {
						btnCommit.setClickable(true);
						btnCommit.setEnabled(true);
					} else {
						btnCommit.setClickable(false);
						btnCommit.setEnabled(false);
					}
					
				} else {
					watcher = false;
					btnCommit.setClickable(false);
					btnCommit.setEnabled(false);
				}
			}
		};
}
