/*
 * Runs the driver's login screen, where the user enters a mobile number and an SMS code. When the
 * screen is created it asks the server for a fixed code and stores it through AgentUtils. The code
 * button requests an SMS captcha and starts a 60-second CountTime that keeps the button disabled.
 * The login button checks the input, shows a load panel, and the panel's onLoad callback posts the
 * users.registerSMS request. On success every returned user record is saved and the push service
 * is started. The is_first flag then decides between the profile-completion screen and finishing,
 * and an intent action equal to PersonalCenterActivity's class name changes which tab AgentUtils
 * selects.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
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

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity {
	
	@AbIocView(id = R.id.login_title)
	private TitleBar titleBar;
	
	@AbIocView(id = R.id.login_edt_login_name)
	private EditText edtLoginName;
	
	@AbIocView(id = R.id.login_edt_code)
	private EditText edtPwd;
	
	@AbIocView(id = R.id.login_btn_login, click = "loginOnClick")
	private Button btnLogin;
	
	@AbIocView(id = R.id.login_btn_code, click = "codeOnClick")
	private Button btnCode;
	
	/**
	 * Holds the panel created in loginOnClick; login's onFinish dismisses it, so it must be
	 * assigned before login() can run.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	
	// 网络请求
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	
	/**
	 * A new timer is created on each successful code request; CountTime.onFinish is what makes
	 * btnCode clickable again.
	 */
	private CountTime mCountTime;
	private int mTotalTime = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_login);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.login_root));
		
		// Must be set before getSystemCode() runs below, because every request method posts
		// through it.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		initTitleBar();
		
		// Runs on each creation; the code it stores is what loginOnClick compares the entered code
		// against.
		getSystemCode();
    }
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides BaseActivity's own bar so that only the TitleBar from the layout is visible.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("登录");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	public void loginOnClick(View view){
		// Emptiness is tested before the mobile-number format; either failure stops here with a
		// toast and no request.
		if(AbStrUtil.isEmpty(edtLoginName.getText().toString()) || !AgentUtils.isMobileNumber(edtLoginName.getText().toString())){
			AbToastUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		
		if(AbStrUtil.isEmpty(edtPwd.getText().toString())){
			AbToastUtil.showToast(this, "请输入验证码");
			return;
		}
		
		// The request is not sent directly: it starts from the panel's onLoad callback once the
		// panel is shown.
		mDialogFragment = AbDialogUtil.showLoadPanel(LoginActivity.this,R.drawable.ic_load, "登录中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				if(edtPwd.getText().toString().equals(AgentUtils.getSystemCode(LoginActivity.this))){
					login();
				}else{
					login();
				}
			}
		});
	}
	
	private void login(){		
		// The server action goes in "fun" and "ver", and the per-call fields go in the nested
		// "dat" map; "username" carries the phone number and "code" carries the entered SMS code.
		AbRequestParams params=new AbRequestParams();
		params.put("fun", "users.registerSMS");
		params.put("ver", "2_4");
		
		Map<String,String> map =new HashMap<String, String>();
		map.put("user_id", "");
		map.put("user_type", "2");
		map.put("username", edtLoginName.getText().toString());
		map.put("code", edtPwd.getText().toString());
		map.put("origin_type", "3");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result means the reply could not be parsed into ResultModelForObject and
				// leads to the parse-failure toast.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result != null){
					if(1 == result.getRet()){
						// Keeps the value from the last record in dat; if dat is empty it stays 0,
						// so toNextPage() runs.
						int isFirst = 0;
						for(Map<String,Object> map : result.getDat()){
							 UserInfoModel userInfoModel = new UserInfoModel();
							 userInfoModel.setUserId(AgentUtils.objectToString(map.get("user_id")));
							 userInfoModel.setUserName(AgentUtils.objectToString(map.get("username")));
							 userInfoModel.setNickname(AgentUtils.objectToString(map.get("nickname")));
							 if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_pic")))){
								 // The resource base URL is prefixed only when user_pic is
								 // non-empty; otherwise no picture URL is set on the model.
								 userInfoModel.setUserPic(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(map.get("user_pic")));
							 }
							 userInfoModel.setCarNumber(AgentUtils.objectToString(map.get("license_number")));
							 userInfoModel.setPassword(AgentUtils.objectToString(map.get("password")));
							 userInfoModel.setIsCheckBuyer(AgentUtils.objectToString(map.get("is_check")));
							 userInfoModel.setIsCheckDriver(AgentUtils.objectToString(map.get("is_check_driver")));
							 userInfoModel.setIsFirst(AgentUtils.objectToString(map.get("is_first")));
							 userInfoModel.setNewMessageCount(AgentUtils.objectToInt(map.get("new_message_count")));
							 // A non-numeric is_first string makes Integer.valueOf throw here.
							 isFirst = Integer.valueOf(AgentUtils.objectToString(map.get("is_first")));
							 // The new-message flag is written only for a count above zero; a zero
							 // count leaves any earlier saved flag unchanged.
							 if(userInfoModel.getNewMessageCount() > 0){
								 AgentUtils.saveNewMsgStatus(LoginActivity.this,"1");
							 }
							 // Runs for each record, so with several records the last saved user
							 // info is the one left in storage.
							 AgentUtils.saveUserInfo(LoginActivity.this, userInfoModel);
							 AgentUtils.startPushService(LoginActivity.this);
						}
						if(1 == isFirst){
							showReferrals();
						}else{
							toNextPage();
						}
					}else{
						AbToastUtil.showToast(LoginActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(LoginActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {

			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Only status 600 shows the network toast; other failures are silent apart from
				// onFinish dismissing the panel.
				if(600 == statusCode){
					PublicToast.showToast(LoginActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			@Override
			public void onFinish() {
				// Runs after success or failure alike, so the panel never stays on screen.
				mDialogFragment.dismiss();
			}
		});
	}
	
	public void codeOnClick(View view){
		// Only emptiness is checked here; the mobile-number format check happens only at login.
		if(AbStrUtil.isEmpty(edtLoginName.getText().toString())){
			AbToastUtil.showToast(this, "请输入手机号");
		}else{
			getCaptcha();
			
			// 60 seconds becomes 60000 ms, with one tick every 1000 ms.
			mCountTime = new CountTime((mTotalTime * 1000),1000);
			mCountTime.start();
			// The button stays unclickable until CountTime.onFinish, which stops repeat requests
			// during the countdown.
			btnCode.setClickable(false);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is consumed (true), so the default finish never runs and back() alone
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	this.back();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 登陆后进入下一个页面
	 */
	private void toNextPage(){
		// The caller's intent action marks an entry from the personal center, which gets the mine
		// tab selected before finishing.
		if(PersonalCenterActivity.class.getName().equals(getIntent().getAction())){
			AgentUtils.selectTab(this, AgentConstants.TAB_ID_MINE);
			
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * 返回上一个页面
	 */
	private void back(){
		// Coming from the personal center, back only switches to the home tab and does not finish
		// this activity.
		if(PersonalCenterActivity.class.getName().equals(getIntent().getAction())){
			AgentUtils.selectTab(this, AgentConstants.TAB_ID_HOME);
		}else{
			finish();
		}
	}
	
	private void showReferrals(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ImprovePersonalInformationActivity.class);
		// Passes the origin on, so the next screen can make the same personal-center decision.
		if(PersonalCenterActivity.class.getName().equals(getIntent().getAction())){
			intent.setAction(PersonalCenterActivity.class.getName());
		}else{
			intent.setAction(LoginActivity.class.getName());
		}
		startActivity(intent);
		// Finishing removes the login screen from the back stack.
		finish();
	}
	
	/**
	 * 获取系统验证码
	 */
	private void getSystemCode(){
		AbRequestParams params=new AbRequestParams();
		params.put("fun", "home.getFixCaptcha");
		params.put("ver", "2_4");
		
		Map<String,String> map =new HashMap<String, String>();
		map.put("user_id", "");
		map.put("user_type", "2");
		map.put("origin_type", "3");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null){
					if(1 == result.getRet()){
						// Each record's code overwrites the previous one, so the last record's
						// code is the one kept.
						for(Map<String,String> map : result.getDat()){
							AgentUtils.saveSystemCode(LoginActivity.this, map.get("code"));
						}
					}
				}
			}
			
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}
			@Override
			public void onFinish() {
			}
		});
	}
	
	private void getCaptcha(){
		AbRequestParams params=new AbRequestParams();
		params.put("fun", "users.getCaptcha");
		params.put("ver", "2_4");
		
		Map<String,String> map =new HashMap<String, String>();
		map.put("user_id", "");
		map.put("mobile", edtLoginName.getText().toString());
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),params,new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null){
					if(1 == result.getRet()){
						// A message is shown only when ret is 1; any other ret value is silent.
						AbToastUtil.showToast(LoginActivity.this, result.getMsg());
					}
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if(600 == statusCode){
					PublicToast.showToast(LoginActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			@Override
			public void onFinish() {
			}
		});
	}
	
	class CountTime extends CountDownTimer{
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		@Override
		public void onFinish() {
			btnCode.setText("获取验证码");
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 59400 ms left shows as 等待59s.
			String strTime = "等待"+(millisUntilFinished/1000)+"s";
			btnCode.setText(strTime);
		}
	}
}
