/*
 * Process-wide application object. The constructor stores the instance in a static field returned
 * by get(). onCreate installs the object as the default uncaught-exception handler, starts the
 * stats, map, share and image-loader libraries, sets design-size values, logs device and version
 * details, and shows a toast when the configured host is a fixed test address. It also holds state
 * that other code sets and reads: the current user info, a main-screen Handler used by flushMain,
 * and a push-service start counter.
 */
package cn.com.valnolia.coaldriver.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Log;

import cn.com.valnolia.coaldriver.activity.StartAdActivity;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.sharesdk.framework.ShareSDK;

import com.ab.global.AbAppConfig;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;

public class AgentApplication extends Application  implements
		java.lang.Thread.UncaughtExceptionHandler {

	private UserInfoModel userInfo = null;

	protected static AgentApplication application = null;

	private Handler mainHandler;

	private int startPushServiceCount = 0;

	public AgentApplication() {
		// Set in the constructor rather than onCreate, so get() already returns this instance
		// while onCreate is running; before construction it returns null.
		application=this;
	}

	public static AgentApplication get() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first, so a failure in any of the library setup below is routed to
		// uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		StatService.trackCustomEvent(this,"onCreate", "");
		// 1800000 ms is a 30-minute session timeout.
		StatConfig.setSessionTimoutMillis(1800000);

		SDKInitializer.initialize(getApplicationContext());

		ShareSDK.initSDK(getApplicationContext());

		// These values are written into the library's global config before any screen is built, so
		// layouts read them after this point.
		AbAppConfig.UI_WIDTH = 1080;
		AbAppConfig.UI_HEIGHT = 1920;
		AbAppConfig.UI_DENSITY = 3;

		initImageLoader(getApplicationContext());

		Log.i("AppLog", "*****************");
		Log.i("AppLog","煤老板     欢迎您");
		Log.i("AppLog", AgentProperties.SERVICE_HOST_IP);
		Log.i("AppLog","*****************");

		String versionName="";
		try {
			PackageInfo pi=getPackageManager().getPackageInfo("cn.com.valnolia.coaldriver", 0);
			versionName = pi.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		int sdk_version_int = android.os.Build.VERSION.SDK_INT;
		StringBuilder console=new StringBuilder();
		console.append("手机型号:").append(android.os.Build.MODEL);
		console.append("\nSDK版本:API Level ").append(sdk_version_int);
		console.append("\n系统版本:Android ").append(android.os.Build.VERSION.RELEASE);
		console.append("\n软件版本:Version ").append(versionName);
		Log.i("AppLog", console.toString());

		// Comparing against the fixed address warns the user on every launch that points at the
		// test host.
		if (AgentProperties.SERVICE_HOST_IP.equals("http://203.0.113.10")){
			AbToastUtil.showToast(this,"您当前使用的是测试服务器！\nhttp://203.0.113.10");
		}
	}

	/**
	 * Static, so it can run with any context, but it must finish before images are loaded. Three
	 * worker threads serve requests, and LIFO order loads the most recently requested image first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.threadPoolSize(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.memoryCache(new WeakMemoryCache());//弱引用内存
		config.memoryCacheSize(1024*1024);
		config.memoryCacheSizePercentage(13);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(1024*1024*100);
		config.diskCache(new UnlimitedDiskCache(new File(AbFileUtil.getImageDownloadDir(context))));
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public UserInfoModel getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoModel userInfo) {
		this.userInfo = userInfo;
	}

	/**
     * 程序的Crash会执行
     */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Runs for an unhandled throwable on any thread, because onCreate made this object the
		// default handler.
		ex.printStackTrace();

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

		Intent intent = new Intent(AgentApplication.this, StartAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	/**
	 * 通知主界面改变
	 * @param msgId 消息Id
     */
	public void flushMain(int msgId){
		// setMainHandler must have been called first; otherwise mainHandler is null and this call
		// throws.
		this.mainHandler.sendEmptyMessage(msgId);
	}

	/**
	 * The counter is only stored and returned here; its value changes only through
	 * setStartPushServiceCount.
	 */
	public int getStartPushServiceCount() {
		return startPushServiceCount;
	}

	public void setStartPushServiceCount(int startPushServiceCount) {
		this.startPushServiceCount = startPushServiceCount;
	}
}
