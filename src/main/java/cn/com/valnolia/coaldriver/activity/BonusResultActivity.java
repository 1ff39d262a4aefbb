/*
 * Runs the red-envelope draw on the second page and shows a cash amount, a picture or a joke.
 * getBonus shows a loading animation, schedules a 3-second delay and posts the request. The
 * results appear only after both the delay and the request have finished, whichever ends last.
 * After that a 5-second countdown locks the get button. The isGet flag blocks new draws from the
 * button or a shake until that countdown ends. The share button sends the last cash result through
 * OnekeyShare.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BonusModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sample.AbOuterScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

/**
 * 抢红包第二页
 * 
 */

public class BonusResultActivity extends BaseActivity implements View.OnClickListener {

	/** 用以发连接获取网络数据 */
	private AbHttpUtil mAbHttpUtil = null;
	
	/**
	 * Used by the response callback in getBonus to parse the reply.
	 */
	private Gson gson = new Gson();
	
	/** 图片显示配置 */
	private DisplayImageOptions options;
	
	/**
	 * Loading animation, started on imgBonusLoading in getBonus and cleared in stopAnimation.
	 */
	private Animation animation;
	
	private Button btnResultGet;
	private TextView txtResultAmount;
	private Button btnShare;
	private LinearLayout llytAmount;
	private TextView txtJok;
	private ImageView imgPic;
	private TextView txtResultComment;
	private ImageView imgBonusLoading;
	private AbOuterScrollView abosvResult;
	
	/**
	 * getBonus sets this to true, and only CountTime.onFinish sets it back to false. While it is
	 * true, taps and shakes do not start a new draw.
	 */
	private boolean isGet = false;
	/**
	 * Set by the 3-second stopAnimationThread. Together with isResultEnd it forms a two-way gate:
	 * stopAnimation acts only when both are true.
	 */
	private boolean isTheardEnd = true;
	/**
	 * Set true when the request finishes, whether it worked or failed.
	 */
	private boolean isResultEnd = true;
	
	/**
	 * Starts as a new BonusModel and is replaced only by results with money above 0, so sharing
	 * always uses the last cash result or this initial object.
	 */
	private BonusModel resultBonusModel = new BonusModel();
	
	@AbIocView(id = R.id.bonus_main_llyt_result)
	private LinearLayout llytBonusResult;
	
	/** 传感器管理 */
	private SensorManager sensorManager;

	/** 震动效果 */
	private Vibrator vibrator;

	/** 摇一摇消息标识 */
	private static final int SENSOR_SHAKE = 10;

	private TitleBar titleBar;
	
	/** 点击获取信息后屏蔽获取按钮的计时器 */
	private CountTime mCountTime;
	
	/**
	 * Cooldown in seconds. stopAnimation turns it into a 5000 ms CountTime with 1000 ms ticks.
	 */
	private int mTotalTime = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_bonus_result);
		//布局所有view按比例缩放,需要在setAbContentView后面调用才可以生效
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.bonus_result_llyt_root));
		
		// Loaded once and used again on every draw.
		animation = AnimationUtils.loadAnimation(this, R.anim.vacillate_left_right);
		
		/** 初使化图片加载类 */
		options = new DisplayImageOptions.Builder()
				//设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.image_loading)
				//设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.image_empty)
				//设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.image_error)
				//设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				//设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(false)
				//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				//设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				//设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		//这里初使化mAbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// The sensor listener reads vibrator, and onResume and onPause use sensorManager.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		titleBar = (TitleBar) findViewById(R.id.bonus_result_title);
		btnResultGet = (Button) findViewById(R.id.bonus_result_btn_get);
		txtResultAmount = (TextView) findViewById(R.id.bonus_result_txt_amount);
		btnShare = (Button) findViewById(R.id.bonus_result_btn_share);
		llytAmount = (LinearLayout) findViewById(R.id.bonus_result_llyt_amount);
		txtJok = (TextView) findViewById(R.id.bonus_result_txt_jok);
		imgPic = (ImageView) findViewById(R.id.bonus_result_img_pic);
		txtResultComment = (TextView) findViewById(R.id.bonus_result_txt_comment);
		imgBonusLoading = (ImageView) findViewById(R.id.bonus_result_img_bouns_loading);
		abosvResult = (AbOuterScrollView) findViewById(R.id.bonus_result_abosv_result);
		
		
		btnResultGet.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		//初使化TitleBar
		initTitleBar();
		//获取信息
		getBonus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 检查一下是否登录
		UserInfoModel userInfoModel = AgentUtils.getUserInfo(this);
		// Counts as logged out when no user info is stored or when the user name or password is
		// empty. In that case the login page is opened and this page finishes.
		if (userInfoModel == null || AbStrUtil.isEmpty(userInfoModel.getUserName())
				|| AbStrUtil.isEmpty(userInfoModel.getPassword())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(BonusResultActivity.class.getName());
			startActivity(intent);
			finish();
		}
		
		// Registered on every resume, even after the logout redirect; onPause undoes it.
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
	
	private void stopAnimation(){
		// The two flags are cleared together in getBonus, so the views are revealed only by the
		// second of the two calls. If the request ends after 1 s, the reveal waits for the 3 s
		// delay; if it ends after 5 s, the delay has already passed and onFinish does the reveal.
		if (isResultEnd && isTheardEnd) {
			imgBonusLoading.clearAnimation();
			imgBonusLoading.setVisibility(View.GONE);
			abosvResult.setVisibility(View.VISIBLE);
			txtResultComment.setVisibility(View.VISIBLE);
			
			// The countdown starts only when the results appear, so the button stays locked for 5
			// s after that point, not after the tap.
			mCountTime = new CountTime(mTotalTime * 1000,
					1000);
			mCountTime.start();
			
			btnResultGet.setVisibility(View.VISIBLE);
		}
	}
	
	/** 获取红包 */
	private void getBonus(){
		// Set first, so any shake or tap during loading or the cooldown is ignored.
		isGet = true;
		imgBonusLoading.startAnimation(animation);
		
		isTheardEnd = false;
		isResultEnd = false;
		
		txtResultComment.setVisibility(View.GONE);
		btnResultGet.setVisibility(View.GONE);
		// The wait image stays until CountTime.onFinish swaps in the "again" image.
		btnResultGet.setBackgroundResource(R.drawable.btn_bonus_get_wait);
		
		imgBonusLoading.setVisibility(View.VISIBLE);
		abosvResult.setVisibility(View.GONE);
		
		// The result is shown for at least 3 seconds' worth of animation, even if the reply comes
		// back sooner.
		handler.postDelayed(stopAnimationThread,3000);
		
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getRedEnvelope");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				
				if (result != null) {
					if (1 == result.getRet()) {
						
						BonusModel bonusModel = null;
						// Each row replaces bonusModel, so only the last row counts. If ret is 1
						// but the list is empty, bonusModel stays null and the result views are
						// left as they were.
						for (Map<String, Object> sJson : result.getDat()) {
							bonusModel = new BonusModel();
							bonusModel.setMoney(AgentUtils.objectToString(sJson.get("money")));
							bonusModel.setType(AgentUtils.objectToInt(sJson.get("type")));
							
							if (AgentConstants.BONUS_TYPE_PIC == bonusModel.getType()) {
								// Picture results store a full URL made from the resource base and
								// the relative "pic"; other types keep "pic" as it is. For jokes
								// this is the joke text shown below.
								bonusModel.setResultPic(AgentUtils.getResourceUrl(BonusResultActivity.this)
										+ AgentUtils.objectToString(sJson.get("pic")));
							}else {
								bonusModel.setResultPic(AgentUtils.objectToString(sJson.get("pic")));
							}
							bonusModel.setResultInfo(AgentUtils.objectToString(sJson.get("info")));
							bonusModel.setId(AgentUtils.objectToString(sJson.get("id")));
							// The share image is always prefixed with the resource base, whatever
							// the type.
							bonusModel.setSharePic(AgentUtils.getResourceUrl(BonusResultActivity.this)
									+ AgentUtils.objectToString(sJson.get("share_pic")));
							bonusModel.setShareTitle(AgentUtils.objectToString(sJson.get("share_title")));
							bonusModel.setPageUrl(AgentUtils.objectToString(sJson.get("page_url")));
							bonusModel.setDescription(AgentUtils.objectToString(sJson.get("description")));
						}
						
						if (bonusModel == null) {
							return;
						}
						// A cash result is any money that parses above 0. For example "0.5" shows
						// "0.5元", while "0" or a value that is not a number falls through to the
						// picture or joke branch.
						if (0 < AgentUtils.objectToFloat(bonusModel.getMoney())) {
							txtResultComment.setText("");
							txtResultAmount.setText(bonusModel.getMoney() + "元");
							llytAmount.setVisibility(View.VISIBLE);
							
							// Only cash results become the share source; pictures and jokes leave
							// the previous one in place.
							resultBonusModel = bonusModel;
							
							imgPic.setVisibility(View.GONE);
							txtJok.setVisibility(View.GONE);
						}else{
							if (AgentConstants.BONUS_TYPE_PIC == bonusModel.getType()) {
								//动态显示图片
								AgentUtils.displayImageView(bonusModel.getResultPic(), imgPic, options);
								// Clears the image loader's memory cache right after each picture
								// is shown.
								ImageLoader.getInstance().clearMemoryCache();
								
								llytAmount.setVisibility(View.GONE);
								imgPic.setVisibility(View.VISIBLE);
								txtJok.setVisibility(View.GONE);
								txtResultComment.setText("恭喜你抢到一张图片,欣赏一下吧~");
							}else {
								String strJok = bonusModel.getResultPic();
								txtJok.setText(strJok);
								
								llytAmount.setVisibility(View.GONE);
								imgPic.setVisibility(View.GONE);
								txtJok.setVisibility(View.VISIBLE);
								txtResultComment.setText("恭喜你抢到一个笑话,开心一下吧~");
							}
						}
					}else{
						AbToastUtil.showToast(BonusResultActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(BonusResultActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, 
					Throwable error) {
				// Only status 600 shows a toast; other failures show nothing. Either way onFinish
				// still opens the gate.
				if (statusCode == 600){
					PublicToast.showToast(BonusResultActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// Runs after success and after failure alike, so the loading view always closes
				// once the delay has also passed.
				isResultEnd = true;
				stopAnimation();
			}

		});
	}
	
	
	private void initTitleBar() {
		// The base title bar is hidden, and this layout's own TitleBar is used in red-envelope
		// colors.
		getTitleBar().setVisibility(View.GONE);
		
		titleBar.getTxtTitle().setText("抢红包");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgentUtils.selectTab(BonusResultActivity.this,
						AgentConstants.TAB_ID_HOME);
			}
		});
		titleBar.getRlytRoot().setBackgroundColor(getResources().getColor(R.color.bonus_title_bg));
	}
	
	/** 重写返回按钮 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//这里重写返回键
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// Only the back key-down is caught, and it switches to the home tab without passing to
			// super. Every other event goes through the default dispatch.
			AgentUtils.selectTab(this,AgentConstants.TAB_ID_HOME);
			return false; 
		}else{
			return super.dispatchKeyEvent(event);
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
				// Vibrates for every reading over the threshold, even while isGet blocks a new
				// draw.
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
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				// Shakes during loading or the cooldown are dropped here.
				if (!isGet) {
					getBonus();
				}
				break;
			}
		}

	};
	
	/**
	 * Posted by getBonus with a 3000 ms delay. It provides the timer half of the gate in
	 * stopAnimation.
	 */
	Runnable stopAnimationThread = new Runnable() {
		
		@Override
		public void run() {
			isTheardEnd = true;
			stopAnimation();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bonus_result_btn_get:
			// Uses the same isGet guard as a shake, so a tap during the cooldown does nothing.
			if (!isGet) {
				getBonus();
			}
			break;
		case R.id.bonus_result_btn_share:
			// Every share field comes from resultBonusModel, which is the last cash result or the
			// initial empty model.
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(resultBonusModel.getShareTitle());
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl(resultBonusModel.getPageUrl());
			// text是分享文本，所有平台都需要这个字段
			oks.setText(resultBonusModel.getDescription());
			// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和
			// 微信的两个平台等使用
			oks.setImageUrl(resultBonusModel.getSharePic());
			// url是链接地址
			oks.setUrl(resultBonusModel.getPageUrl());
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://www.share-site.example");
			oks.setNewsIdType("4");
			oks.setNewsId(resultBonusModel.getId());
			// 启动分享GUI
			oks.show(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Reverses the title color set in initTitleBar.
		titleBar.getRlytRoot().setBackgroundColor(getResources().getColor(R.color.title_bar));
		super.onDestroy();
	}
	
	/** 点击获取信息后屏蔽获取按钮的计数器 */
	class CountTime extends CountDownTimer {
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时结束时调用
			isGet = false;
			// Clears the countdown text and shows the "again" image. Together with isGet being
			// false, the next tap or shake draws again.
			btnResultGet.setText("");
			btnResultGet.setBackgroundResource(R.drawable.btn_bonus_get_again);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程中调用
			String strTime = "休息" + (millisUntilFinished / 1000) + "s";
			btnResultGet.setText(strTime);
		}
	}
}
