/*
 * Gathers app-wide helpers around one private preferences file and the server's reply format. It
 * picks the API address, stores the user as Gson JSON and other values as plain strings, turns
 * loosely typed reply values into text and numbers, and starts other screens by class name.
 * checkUpdateVersion ties these together. It reads the installed version name and the saved user
 * id, posts common.getNewVersion to getServerUrl, parses the reply with fromJson into
 * ResultModelForString, and opens the version screen when the server offers an update. All state
 * lives in the preferences file, so each method needs only a Context and no call order is
 * required.
 */
package cn.com.valnolia.coaldriver.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.model.VersionModel;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 应用公共方法
 *
 * Everything stored locally sits in the SharedPreferences file AgentConstants.LOCAL_LS_DATA: the
 * user (as JSON) under LOCAL_SESSION, the system code, new-message status and disclaimer under
 * their LOCAL_* keys, the server override under SERVER_URL, and saveKeyValue entries under their
 * own key.
 */
public class AgentUtils {

	/**
	 * Screens are named by class name here, so this helper does not tie itself to the screens'
	 * own classes.
	 */
	private static final String MAIN_MENU_ACTIVITY = "cn.com.valnolia.coaldriver.activity.MainMenuActivity";
	private static final String INTRODUCTION_ACTIVITY = "cn.com.valnolia.coaldriver.activity.IntroductionActivity";
	private static final String VERSION_ACTIVITY = "cn.com.valnolia.coaldriver.activity.VersionActivity";
	/**
	 * getIntroductionList also compares the guide's action with this name, so showIntroduction
	 * must get this exact text as screenKey for the single province picture to be chosen.
	 */
	private static final String PROVINCE_GRID_ACTIVITY = "cn.com.valnolia.coaldriver.activity.ProvinceGridActivity";

	/** 引导页是否已显示的前缀（后接界面名） */
	private static final String INTRODUCTION_SHOWN_PREFIX = "introduction_shown_";

	/**
	 * The pattern is anchored at both ends, so only exactly eleven digits match, with 1 first and
	 * 3 to 9 second; a number with a +86 prefix or a trailing space fails.
	 */
	private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Calendar counts DAY_OF_WEEK from 1 for Sunday to 7 for Saturday, so getDateFromStr subtracts
	 * one to index this array, Sunday first.
	 */
	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * Every read and write in this class goes through this one private file, so keys passed to
	 * saveKeyValue share it with the fixed LOCAL_* keys.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(AgentConstants.LOCAL_LS_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * 接口地址：保存的服务器地址优先，否则为 SERVICE_HOST_IP + "/coalboss/api"
	 */
	public static String getServerUrl(Context context) {
		// An empty saved address counts as unset, the same as an absent one, because both come
		// back as "" with this default.
		String url = getPreferences(context).getString(AgentConstants.SERVER_URL, "");
		if (TextUtils.isEmpty(url)) {
			url = AgentProperties.SERVICE_HOST_IP + "/coalboss/api";
		}
		return url;
	}

	/**
	 * 资源地址：服务器返回的相对路径（不以/开头）直接接在后面
	 */
	public static String getResourceUrl(Context context) {
		// The result is built from SERVICE_HOST_IP alone, so a saved SERVER_URL does not change
		// where resources are loaded from.
		return AgentProperties.SERVICE_HOST_IP + "/";
	}

	/**
	 * 显示网络图片
	 */
	public static void displayImageView(String url, ImageView imageView) {
		// Universal Image Loader needs ImageLoader.init with a configuration before displayImage
		// is called; this helper relies on that having been done.
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * 按指定选项显示网络图片
	 */
	public static void displayImageView(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 保存用户信息（退出登录时保存空的用户信息）
	 */
	public static void saveUserInfo(Context context, UserInfoModel userInfo) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a getUserInfo right after this already sees the new user. Gson writes a null userInfo
		// as the text null, which getUserInfo reads back as null and replaces with an empty model.
		getPreferences(context).edit()
				.putString(AgentConstants.LOCAL_SESSION, new Gson().toJson(userInfo))
				.apply();
	}

	/**
	 * 获取用户信息，没有保存过时为空的用户信息
	 */
	public static UserInfoModel getUserInfo(Context context) {
		String json = getPreferences(context).getString(AgentConstants.LOCAL_SESSION, "");
		// Gson returns null both for an empty string and for the JSON null, which is why the
		// fallback on the next line is needed.
		UserInfoModel userInfo = new Gson().fromJson(json, UserInfoModel.class);
		return userInfo != null ? userInfo : new UserInfoModel();
	}

	/**
	 * 用户ID，未登录时为""
	 */
	public static String getUserId(Context context) {
		// objectToString maps a null id to "", so callers can compare with "" instead of checking
		// for null.
		return objectToString(getUserInfo(context).getUserId());
	}

	/**
	 * 是否已登录：用户名和密码都不为空
	 */
	public static boolean isLogined(Context context) {
		UserInfoModel userInfo = getUserInfo(context);
		// Both fields must be non-empty. Saving an empty UserInfoModel on logout clears them,
		// which turns this false.
		return !TextUtils.isEmpty(userInfo.getUserName()) && !TextUtils.isEmpty(userInfo.getPassword());
	}

	public static void saveSystemCode(Context context, String code) {
		saveKeyValue(context, AgentConstants.LOCAL_SYSTEM_CODE, code);
	}

	public static String getSystemCode(Context context) {
		return getKeyValue(context, AgentConstants.LOCAL_SYSTEM_CODE);
	}

	/**
	 * 新消息状态："1"有，"0"没有
	 */
	public static void saveNewMsgStatus(Context context, String status) {
		saveKeyValue(context, AgentConstants.LOCAL_NEW_MSG_STATUS, status);
	}

	public static String getNewMsgStatus(Context context) {
		return getKeyValue(context, AgentConstants.LOCAL_NEW_MSG_STATUS);
	}

	/**
	 * 免责声明："1"已同意（不再显示），"0"显示
	 */
	public static void saveDisclaimer(Context context, String status) {
		saveKeyValue(context, AgentConstants.LOCAL_DISCLAIMER, status);
	}

	public static String getDisclaimer(Context context) {
		return getKeyValue(context, AgentConstants.LOCAL_DISCLAIMER);
	}

	public static void saveKeyValue(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * 读取保存的值，没有时为""
	 */
	public static String getKeyValue(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 切换到主界面的指定选项卡
	 */
	public static void selectTab(Context context, int tabId) {
		// The tab id travels inside a Bundle stored under the same key as the extra, so the main
		// screen must take out the Bundle first and then read the int from it.
		Bundle bd = new Bundle();
		bd.putInt(AgentConstants.TRANSFER_KEY_FOR_TAB, tabId);
		Intent intent = new Intent();
		intent.setClassName(context, MAIN_MENU_ACTIVITY);
		intent.putExtra(AgentConstants.TRANSFER_KEY_FOR_TAB, bd);
		// CLEAR_TOP together with SINGLE_TOP reuses a running main screen and closes the screens
		// above it. The intent then reaches that screen's onNewIntent instead of creating a second
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Android refuses to start an activity from a non-Activity context, such as the
		// application context, unless FLAG_ACTIVITY_NEW_TASK is set.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 显示引导页，每个界面只显示一次
	 *
	 * @param screenKey 界面名（引导页据此选择图片）
	 * @param inTab 界面是否嵌在主界面的选项卡里，是则由主界面打开引导页
	 */
	public static void showIntroduction(Activity activity, String screenKey, boolean inTab) {
		// For screenKey X the flag key is introduction_shown_X, so each screen's guide is tracked
		// on its own.
		String shownKey = INTRODUCTION_SHOWN_PREFIX + screenKey;
		if ("1".equals(getKeyValue(activity, shownKey))) {
			return;
		}
		// The flag is saved before the guide starts, so the guide is not offered again even if the
		// user leaves it at once.
		saveKeyValue(activity, shownKey, "1");
		// A screen hosted in a tab has a parent activity, and starting from the parent shows the
		// guide over the whole tabbed screen. If inTab is true but there is no parent, the
		// activity itself starts the guide.
		Activity starter = (inTab && activity.getParent() != null) ? activity.getParent() : activity;
		Intent intent = new Intent();
		intent.setClassName(starter, INTRODUCTION_ACTIVITY);
		// The action carries screenKey to the guide screen, which can pass it to
		// getIntroductionList to choose the pictures.
		intent.setAction(screenKey);
		starter.startActivity(intent);
	}

	/**
	 * 引导页图片：首页三张，省份（运输）界面一张
	 */
	public static List<Integer> getIntroductionList(String action) {
		// Any other action, including null, gets the three home pictures.
		if (PROVINCE_GRID_ACTIVITY.equals(action)) {
			// The result is copied into a new ArrayList so callers can add or remove entries;
			// Arrays.asList alone returns a fixed-size list.
			return new ArrayList<Integer>(Arrays.asList(R.drawable.introduction_4));
		}
		return new ArrayList<Integer>(Arrays.asList(R.drawable.introduction_1,
				R.drawable.introduction_2, R.drawable.introduction_3));
	}

	/**
	 * 检查APP版本，有新版本时打开版本更新界面
	 */
	public static void checkUpdateVersion(final Activity activity) {
		// The application context is used for the package lookup and the request. activity is kept
		// only to check isFinishing and to start the version screen.
		final Context context = activity.getApplicationContext();
		String versionName = "";
		try {
			// If the lookup throws NameNotFoundException, the version stays "" and is still sent
			// as local_ver.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The version is copied into a final local so the anonymous listener below can capture it.
		final String nowVersion = versionName;
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "common.getNewVersion");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		// Sent as "" when no user is saved, because getUserId maps a missing id to "".
		map.put("user_id", getUserId(context));
		map.put("user_type", "2");
		map.put("uuid", "");
		map.put("origin_type", "3");
		map.put("local_ver", nowVersion);
		params.put("dat", map);
		// The reply is handled in the listener's callbacks. Only onSuccess acts, so a failed
		// request opens nothing and reports nothing.
		AbHttpUtil.getInstance(context).post(getServerUrl(context), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = fromJson(new Gson(), content, ResultModelForString.class);
				// A null result covers both an empty body and one fromJson could not parse; ret 0
				// means the server refused.
				if (result == null || result.getRet() == 0 || result.getDat() == null) {
					return;
				}
				VersionModel versionModel = new VersionModel();
				// Every row writes into the same model, so when there are several rows only the
				// last row's values remain. With no rows the model keeps the values a new
				// VersionModel starts with.
				for (Map<String, String> map : result.getDat()) {
					// objectToInt parses the row's ret text, so "2" and "2.0" both give 2, and a
					// missing value gives 0.
					versionModel.setType(objectToInt(map.get("ret")));
					versionModel.setUpdateContent(map.get("msg"));
					versionModel.setAppUrl(map.get("url"));
					versionModel.setNewVer(map.get("new_version_name"));
					versionModel.setPatchUrl(map.get("patch_url"));
					versionModel.setPatchVer(map.get("patch_version"));
				}
				// isFinishing stops the version screen from opening over an activity the user left
				// while the request was running.
				if (versionModel.getType() == AgentConstants.TYPE_VERSION_NO_NEW || activity.isFinishing()) {
					return;
				}
				// The installed version is added only when an update is offered, so the version
				// screen can show the old and new versions side by side.
				versionModel.setNowVer(nowVersion);
				Intent intent = new Intent();
				intent.setClassName(activity, VERSION_ACTIVITY);
				intent.putExtra(AgentConstants.TRANSFER_KEY, versionModel);
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Parses a server reply. A body that is not valid JSON gives null, as an empty body does, so the
	 * callers report both as a parse failure.
	 */
	public static <T> T fromJson(Gson gson, String content, Class<T> type) {
		try {
			// Gson returns null for empty or blank content. Malformed text throws
			// JsonSyntaxException, which is a JsonParseException, so it ends in the catch below.
			return gson.fromJson(content, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * 转为字符串：null为""，整数值的数字不带小数（Gson的1.0为"1"）
	 */
	public static String objectToString(Object object) {
		if (object == null) {
			return "";
		}
		// When Gson fills an Object slot, every JSON number becomes a Double, so 1 arrives as 1.0.
		// Stripping the zeros gives "1", 2.50 gives "2.5", and 1e10 gives "10000000000" through
		// toPlainString.
		if (object instanceof Double || object instanceof Float) {
			double value = ((Number) object).doubleValue();
			// BigDecimal has no form for NaN or infinity, and valueOf would throw
			// NumberFormatException, so these keep Double's own text, for example "NaN".
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				return String.valueOf(value);
			}
			// BigDecimal.valueOf goes through Double.toString, so 0.1 stays "0.1" instead of its
			// long binary expansion.
			return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
		}
		return object.toString();
	}

	/**
	 * 转为整数：null或不是数字时为0
	 */
	public static int objectToInt(Object object) {
		// intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
		if (object instanceof Number) {
			return ((Number) object).intValue();
		}
		try {
			// Text is parsed as a double first, so "3.0" and " 7 " give 3 and 7. A null input
			// becomes "", which fails the parse and gives 0. A value outside the int range is
			// clamped to Integer.MAX_VALUE or MIN_VALUE by the cast.
			return (int) Double.parseDouble(objectToString(object).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 转为小数：null或不是数字时为0
	 */
	public static float objectToFloat(Object object) {
		if (object instanceof Number) {
			return ((Number) object).floatValue();
		}
		try {
			// Float.parseFloat accepts forms such as "1.5" and "1e3". A null input becomes "",
			// which throws and gives 0.
			return Float.parseFloat(objectToString(object).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 是否是手机号：1开头、第二位3-9的11位数字
	 */
	public static boolean isMobileNumber(String number) {
		// A null number gives false instead of a NullPointerException from the matcher.
		return number != null && MOBILE_NUMBER.matcher(number).matches();
	}

	/**
	 * 从"yyyy-MM-dd"的日期取值
	 *
	 * @param type 4：星期（如"星期一"）；其他：日期本身
	 */
	public static String getDateFromStr(String date, int type) {
		// Any type other than 4 returns the text unchanged, without checking its format.
		if (type != 4) {
			return date;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// Calendar.getInstance and the formatter both use the default time zone, so the parsed
			// midnight stays on the same day. The formatter is lenient by default, so an
			// out-of-range month or day rolls over instead of failing; only text it cannot read at
			// all reaches the catch.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 状态码转为文字
	 *
	 * @param type CODE_TO_MESSAGE_ORDER_STATUS：订单状态；CODE_TO_MESSAGE_TRANS_ORDER_STATUS：运单状态
	 */
	public static String codeToMessage(String code, int type) {
		String[][] messages;
		// Any type other than the transport-order constant uses the order table.
		if (type == AgentConstants.CODE_TO_MESSAGE_TRANS_ORDER_STATUS) {
			messages = new String[][] {
					{AgentConstants.STATUS_TRANS_NOW, "未抢单"},
					{AgentConstants.STATUS_TRANS_YES_PAY, "已抢单"},
					{AgentConstants.STATUS_TRANS_WAIT_SEND, "运输中"},
					{AgentConstants.STATUS_TRANS_SEND, "已送达"},
					{AgentConstants.STATUS_TRANS_YES_SEND, "已完成"},
					{AgentConstants.STATUS_TRANS_SCESS, "已结算"}};
		} else {
			messages = new String[][] {
					{AgentConstants.STATUS_NO_PAY, "未支付"},
					{AgentConstants.STATUS_NOW, "进行中"},
					{AgentConstants.STATUS_YES_PAY, "已支付"},
					{AgentConstants.STATUS_WAIT_SEND, "等待发货"},
					{AgentConstants.STATUS_SEND, "已发货"},
					{AgentConstants.STATUS_YES_SEND, "已签收"},
					{AgentConstants.STATUS_SCESS, "成功"},
					{AgentConstants.STATUS_FAIL, "失败"},
					{AgentConstants.STATUS_NO, "全部失败"},
					{AgentConstants.STATUS_ALL_NOW, "全部进行中"},
					{AgentConstants.STATUS_ALL_SCESS, "全部成功"}};
		}
		// This is a linear search for an exact code. An unknown or null code gives "", and if two
		// constants shared a value, the first row would win.
		for (String[] message : messages) {
			if (message[0].equals(code)) {
				return message[1];
			}
		}
		return "";
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		// On newer Android versions getRunningServices reports only the caller's own services, so
		// only this app's services can be found.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			// The full class name is compared, so callers must pass the fully qualified name.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 开启定位上传：本应用没有定位上传服务（服务器也没有接收定位的接口），只记录运单号
	 */
	public static void startLocationService(Context context) {
		Log.i("AppLog", "定位上传未开启，运单：" + getKeyValue(context, AgentConstants.TRANS_ID_KEY));
	}

	/**
	 * 开启消息推送：本应用没有推送服务（推送SDK key为空），不开启
	 */
	public static void startPushService(Context context) {
		Log.i("AppLog", "推送未开启，用户：" + getUserId(context));
	}
}
