/*
 * Shows the first red-envelope page: it loads a hint text from the server, then waits for the user
 * to tap the get button or shake the phone, and either one opens BonusResultActivity and closes
 * this page. onCreate binds the views and posts the hint request. onResume sends users who are not
 * logged in to LoginActivity and starts listening to the accelerometer, and onPause stops
 * listening. A shake goes from the sensor listener to the handler, which opens the result page
 * only once.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 抢红包第一页
 * 
 */

public class BonusActivity extends BaseActivity implements View.OnClickListener {

	/** 用以发连接获取网络数据 */
	private AbHttpUtil mAbHttpUtil = null;
	
	/**
	 * Used by the response callback in getBonusComment to parse the reply into
	 * ResultModelForObject.
	 */
	private Gson gson = new Gson();
	
	
	private Button btnGet;
	private TextView txtComment;
	
	@AbIocView(id = R.id.bonus_main_llyt_bonus)
	private LinearLayout llytBonus;
	@AbIocView(id = R.id.bonus_main_llyt_result)
	private LinearLayout llytBonusResult;
	
	
	/** 传感器管理 */
	private SensorManager sensorManager;

	/** 震动效果 */
	private Vibrator vibrator;

	/** 摇一摇消息标识 */
	private static final int SENSOR_SHAKE = 10;
	
	private TitleBar titleBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_bonus);
		//布局所有view按比例缩放,需要在setAbContentView后面调用才可以生效
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.bonus_llyt_root));
		
		//这里初使化mAbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// Both services are fetched once here: the sensor listener reads vibrator, and onResume
		// and onPause use sensorManager.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		titleBar = (TitleBar) findViewById(R.id.bonus_title);
		btnGet = (Button) findViewById(R.id.bonus_btn_get);
		txtComment = (TextView) findViewById(R.id.bonus_txt_comment);
		
		btnGet.setOnClickListener(this);
		
		//初使化TitleBar
		initTitleBar();
		
		//获取信息
		getBonusComment();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 检查一下是否登录
		UserInfoModel userInfoModel = AgentUtils.getUserInfo(this);
		// Counts as logged out when no user info is stored or when the user name or password is
		// empty.
		if (userInfoModel == null || AbStrUtil.isEmpty(userInfoModel.getUserName())
				|| AbStrUtil.isEmpty(userInfoModel.getPassword())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The login page gets this class name as the intent action.
			intent.setAction(BonusActivity.class.getName());
			startActivity(intent);
			finish();
		}
		
		// Registration happens on every resume, even right after the logout redirect above, and
		// onPause undoes it.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {// 取消监听器
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
	
	/** 开始摇一摇 */
	private void toGetBonus(){
		// Both the get button and a shake end here. This page finishes after starting the result
		// page, so it is no longer on the back stack.
		Intent intent = new Intent();
		intent.setClass(this,BonusResultActivity.class);
		startActivity(intent);
		
		this.finish();
	}
	
	/** 获取提示语 */
	private void getBonusComment(){
		AbRequestParams params = new AbRequestParams();
		// The server picks the operation from "fun"; the user fields and paging values go nested
		// under "dat".
		params.put("fun", "home.getRedEnvelopeInfo");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		//开始条数
		map.put("start_row", "0");
		//每次取得条数
		map.put("rows_per_page", "10");
		
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result means the reply could not be parsed, which goes to the last else
				// branch.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				
				if (result != null) {
					if (1 == result.getRet()) {
						// Each row overwrites the hint, so only the last row's "info" stays; an
						// empty list leaves the hint unchanged.
						for (Map<String, Object> sJson : result.getDat()) {
							txtComment.setText(AgentUtils.objectToString(sJson.get("info")));
						}
					}else{
						AbToastUtil.showToast(BonusActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(BonusActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, 
					Throwable error) {
				
				// Status 600, 601 and 602 all show the same network toast; any other failure code
				// shows nothing.
				if (statusCode == 600){
					PublicToast.showToast(BonusActivity.this, "请检查您的网络连接是否可用", 1);
				}
				if (statusCode == 601){
					PublicToast.showToast(BonusActivity.this, "请检查您的网络连接是否可用", 1);
				}
				if (statusCode == 602){
					PublicToast.showToast(BonusActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
			}

		});
	}
	
	
	private void initTitleBar() {
		// The base activity's title bar is hidden and the TitleBar in this layout is used in its
		// place.
		getTitleBar().setVisibility(View.GONE);
		
		titleBar.getTxtTitle().setText("抢红包");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgentUtils.selectTab(BonusActivity.this,
						AgentConstants.TAB_ID_HOME);
			}
		});
		// onDestroy puts the general title_bar color back.
		titleBar.getRlytRoot().setBackgroundColor(getResources().getColor(R.color.bonus_title_bg));
	}
	
	/** 重写返回按钮 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//这里重写返回键
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// Only the back key-down is handled here, and it switches to the home tab. It is not
			// passed to super, so the default handling does not run for it; every other event goes
			// through super.
			AgentUtils.selectTab(this,AgentConstants.TAB_ID_HOME);
			return false; 
		}else{
			return super.dispatchKeyEvent(event);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bonus_btn_get:
			toGetBonus();
			break;
		default:
			break;
		}
	}
	
	/** 开启摇晃检测 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// 任一方向的加速度超过阈值即视为摇晃手机
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				// Vibrates for 200 ms and posts a message for every reading over the threshold, so
				// one shake can send several messages.
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * Created with the activity on the main thread, so the page is opened from that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				// Only the first message of a shake opens the result page; the page is finishing
				// when the later ones arrive.
				if (!isFinishing()) {
					toGetBonus();
				}
				break;
			}
		}

	};
	

	@Override
	protected void onDestroy() {
		// Reverses the title color set in initTitleBar.
		titleBar.getRlytRoot().setBackgroundColor(getResources().getColor(R.color.title_bar));
		super.onDestroy();
	}
	
	
}
