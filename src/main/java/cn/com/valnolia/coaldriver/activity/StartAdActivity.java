/*
 * Splash screen that waits for three independent tasks before leaving: a timed pause that may show
 * a saved advert, a request for the next advert, and an automatic login when credentials are
 * saved. Each task sets its own flag and calls goMainMenu, which proceeds only once all three
 * flags are true and then opens the profile, disclaimer or main menu screen. The advert URL
 * fetched on this launch is saved and its image preloaded into a hidden view, so it is the one
 * shown on the next launch. A successful login also refreshes the saved user data, starts push and
 * may fetch the current waybill id to start location reporting.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告页
 * 
 */
public class StartAdActivity extends BaseActivity {

	@AbIocView(id = R.id.start_ad_picture)
	private ImageView mImgItem;
	@AbIocView(id = R.id.start_ad_picture_tmp)
	private ImageView mImgItemTmp;
	private DisplayImageOptions options;
	private UserInfoModel userInfo;//用户信息
	Handler mHandler;// 延时任务
	Runnable mRunnable;// 广告显示任务
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Set when the advert request finishes; one of the three gates checked in goMainMenu.
	 */
	private boolean imageDownComplete = false;
	/**
	 * Set when login finishes, or at once in onCreate when no saved credentials exist.
	 */
	private boolean loginComplete = false;
	/**
	 * Set by the timed runnable once any advert display is over.
	 */
	private boolean pauseComplete = false;
	/**
	 * Marks that the advert has been shown, so the runnable's second run ends the pause instead of
	 * showing it again.
	 */
	private boolean showAd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_start_ad);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 标题栏
		getTitleBar().setVisibility(View.GONE);
		// 屏幕自适应缩放
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.start_ad_root));
		//ImageLoader用DisplayImageOptions指定参数
		options = new DisplayImageOptions.Builder()
			//设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.welcome)
			//设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.welcome)
			//设置图片加载或解码过程中发生错误显示的图片
			.showImageOnFail(R.drawable.welcome)
			//设置下载的图片是否缓存在内存中
			.cacheInMemory(false)
			//设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		mHandler = new Handler();
		// First runs 1500 ms after onCreate. With a saved advert URL it fades the image in over
		// 800 ms and reposts itself for 2000 ms more, so the pause lasts about 3500 ms; without
		// one the pause ends at 1500 ms.
		mRunnable = new Runnable() {
			public void run() {
				// This URL is the one saved by getStartAd on an earlier launch.
				String picUrl = AgentUtils.getKeyValue(StartAdActivity.this, "loading_ad_url");
				// 首次执行且有广告时显示广告，否则结束等待
				if(!showAd && !AbStrUtil.isEmpty(picUrl)){
					ImageLoader.getInstance().displayImage(picUrl, mImgItem, options);
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
					alphaAnimation.setDuration(800);
					animationSet.addAnimation(alphaAnimation);
					mImgItem.startAnimation(animationSet);
					mImgItem.setVisibility(View.VISIBLE);
					mHandler.postDelayed(this, 2000);
					showAd = true;
				}else{
					pauseComplete = true;
					goMainMenu();
				}
			}
		};
		mHandler.postDelayed(mRunnable, 1500);
		//下载广告
		getStartAd();
		//首页后 用户自动登录。
		userInfo = AgentUtils.getUserInfo(this);
		// Auto login needs a saved user with a non-empty id and password; otherwise the login gate
		// is opened immediately.
		if(null != userInfo && !AbStrUtil.isEmpty(userInfo.getUserId()) && !AbStrUtil.isEmpty(userInfo.getPassword())){
			login();
		}else{
			loginComplete = true;
			goMainMenu();
		}
	}
	
	/**
	 * 获取启动页广告
	 */
	private void getStartAd() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getStartAd");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(this));
		dat.put("user_type", "2");
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int mHttpCode, String mAbResult) {
				ResultModelForObject resultModelForObject = AgentUtils.fromJson(gson, mAbResult, ResultModelForObject.class);
				if (null != resultModelForObject) {
					if (1 == resultModelForObject.getRet()) {
						int flag = 0;//是否设置链接广告
						String picUrl = "";//图片路径
						List<Map<String,Object>> list = resultModelForObject.getDat();
						// Each entry overwrites flag and picUrl, so only the last entry counts; an
						// empty list leaves flag 0 and clears the saved URL.
						for (Map<String,Object> map : list) {
							flag = AgentUtils.objectToInt(map.get("flag"));
							picUrl = AgentUtils.objectToString(map.get("pic_url"));
						}
						// A flag of 0 or an empty picture path means no advert, so the saved URL
						// is cleared and the next launch skips the advert display.
						if(flag == 0 || AbStrUtil.isEmpty(picUrl)){
							//无广告
							AgentUtils.saveKeyValue(StartAdActivity.this, "loading_ad_url", "");
						}else{
							// Loading into the hidden temp view pulls the image into the disk
							// cache enabled in options, so the next launch can display it from
							// there.
							ImageLoader.getInstance().displayImage(picUrl, mImgItemTmp, options);
							AgentUtils.saveKeyValue(StartAdActivity.this, "loading_ad_url", picUrl);
						}
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failed advert request shows a dialog whose button closes the splash screen.
				DialogUtils.getInstance(StartAdActivity.this).createDialog("请检查您的网络连接是否可用", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						DialogUtils.dismissDialog();
					}
				});
			}

			@Override
			public void onFinish() {
				imageDownComplete = true;
				goMainMenu();
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes a pending pause runnable so it cannot run goMainMenu after the screen is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	
	
	/** 物流编号 **/
	private void hasTransId(){
		// Each returned trans_id is saved; a non-empty one also starts the location service, while
		// an empty one still overwrites any earlier saved id. Failures are ignored.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "waybill.hasWayBill");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(this));
		dat.put("user_type","2");
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int mHttpCode, String mAbResult) {
						ResultModelForObject resultModel = AgentUtils.fromJson(gson,
								mAbResult, ResultModelForObject.class);
						if (resultModel != null) {
							if (1 == resultModel.getRet()) {
								List<Map<String, Object>> dat = resultModel.getDat();
								for (Map<String, Object> m : dat) {
									String dataString = AgentUtils.objectToString(m.get("trans_id"));
									if(!AbStrUtil.isEmpty(dataString)){
										AgentUtils.saveKeyValue(getApplicationContext(), "trans_id", dataString);
										//物流编号不为空,获取上传地理定位数据
										AgentUtils.startLocationService(getApplicationContext());
									}else{
										AgentUtils.saveKeyValue(getApplicationContext(), "trans_id", dataString);
									}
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

	/**
	 * App登录
	 */
	private void login() {
		// Sends the saved user id, username and password; on ret 1 the reply's fields are copied
		// into userInfo and saved.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.login");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", userInfo.getUserId());
		dat.put("user_type", "2");
		dat.put("username", userInfo.getUserName());
		dat.put("password", userInfo.getPassword());
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int mHttpCode, String mAbResult) {
				ResultModelForObject resultModelForObject = AgentUtils.fromJson(gson, mAbResult, ResultModelForObject.class);
				if (null != resultModelForObject) {
					if (1 == resultModelForObject.getRet()) {
						List<Map<String,Object>> list = resultModelForObject.getDat();
						for (Map<String,Object> map : list) {
							userInfo.setUserId(AgentUtils.objectToString(map.get("user_id")));
							userInfo.setUserName(AgentUtils.objectToString(map.get("username")));
							userInfo.setNickname(AgentUtils.objectToString(map.get("nickname")));
							userInfo.setCarNumber(AgentUtils.objectToString(map.get("license_number")));
							// The picture path is prefixed with the resource URL only when
							// non-empty; otherwise the previously saved picture stays in userInfo.
							if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_pic")))){
								userInfo.setUserPic(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(map.get("user_pic")));
							}
							userInfo.setIsCheckBuyer(AgentUtils.objectToString(map.get("is_check")));
							userInfo.setIsCheckDriver(AgentUtils.objectToString(map.get("is_check_driver")));
							userInfo.setNewMessageCount(AgentUtils.objectToInt(map.get("new_message_count")));
							// 是否有新消息
							if (userInfo.getNewMessageCount() > 0) {
								// Only a count above zero writes "1"; a zero count leaves any
								// earlier status unchanged.
								AgentUtils.saveNewMsgStatus(StartAdActivity.this, "1");
							}
						}
						AgentUtils.saveUserInfo(StartAdActivity.this, userInfo);
						// 开启推送服务
						AgentUtils.startPushService(StartAdActivity.this);
						// The waybill lookup runs only when a user id is stored.
						if(!AbStrUtil.isEmpty(AgentUtils.getUserId(getApplicationContext()))){
							//自动获取物流编号
							hasTransId();
						}
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 shows the network dialog, whose button closes the splash screen;
				// other failures show nothing here.
				if(statusCode == 600){
					DialogUtils.getInstance(StartAdActivity.this).createDialog("请检查您的网络连接是否可用", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							DialogUtils.dismissDialog();
						}
					});
				}
			}

			@Override
			public void onFinish() {
				// Opens the login gate and tries to leave; navigation still waits for the other
				// two gates.
				loginComplete = true;
				goMainMenu();
			}
		});
	}
	
	private void goMainMenu(){
		// All three gates must be open; earlier calls return without effect, so the call that
		// opens the last gate is the one that navigates.
		if(imageDownComplete && loginComplete && pauseComplete){
			Intent intent = new Intent();
			// Saved credentials with an empty nickname lead to the personal information screen,
			// with the intent action set to this class's name.
			if(null != userInfo && !AbStrUtil.isEmpty(userInfo.getUserId()) && !AbStrUtil.isEmpty(userInfo.getPassword()) && AbStrUtil.isEmpty(userInfo.getNickname())){
				// 前往完善个人信息页面
				intent.setClass(this, ImprovePersonalInformationActivity.class);
				intent.setAction(StartAdActivity.class.getName());
			}else{
				// A disclaimer value of "1" goes straight to the main menu; any other value shows
				// the disclaimer screen first.
				if("1".equals(AgentUtils.getDisclaimer(this))){
					intent.setClass(this, MainMenuActivity.class);
					finish();
				}else{
					intent.setClass(this, DisclaimerActivity.class);
				}
			}
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target already on the
			// back stack and clears the activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
