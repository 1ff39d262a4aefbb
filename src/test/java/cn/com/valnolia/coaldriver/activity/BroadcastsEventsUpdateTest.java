/*
 * Checks broadcasts, events, nearby services, sharing and the app update by asserting the URLs
 * that WebViews load, the extras passed between screens and what OnekeyShare last showed. Location
 * comes from LocationClient.setTestLocation, and noLocation clears it after every test so no fix
 * carries over. The update tests build a newer package from the installed one and serve it, along
 * with a jbsdiff patch between the two, from the test server's download directory. They set the
 * signatures the package manager reports for the app and for a package file, so the update code's
 * signature comparison sees either a match or a mismatch.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.service.DownloadAppService;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.smartappupdates.Constants;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.global.AbAppConfig;
import com.ab.util.AbFileUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-time broadcasts, events, nearby services, sharing and the app update.
 */
public class BroadcastsEventsUpdateTest extends AppTest {

	private static final String DRIVER = "13800000001";
	private static final String PACKAGE = "cn.com.valnolia.coaldriver";

	@After
	public void noLocation() {
		// Runs after every test, including failed ones, so a test that never sets a location
		// really has no fix.
		LocationClient.setTestLocation(null);
	}

	// ---------------------------------------------------------------- broadcasts

	@Test
	public void realTimeBroadcasts() {
		// Latitude 40.01, longitude 112.70 and the city 大同市; the city becomes the weather keyword
		// below.
		LocationClient.setTestLocation(new BDLocation(40.01, 112.70, "大同市"));
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");
		// The main menu opens a dialog when it starts; it is dismissed and queued work drained so
		// the home screen's click reaches its handler.
		ShadowDialog.getLatestDialog().dismiss();
		drain();
		home.findViewById(R.id.main_broadcast).performClick();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, started(WeatherActivity.class)).setup().get();
		WebView page = (WebView) weather.findViewById(R.id.weather_webview);
		String web = AgentProperties.SERVICE_HOST_IP + "/coalboss/webview/";

		// traffic first, every road
		assertEquals("加载中，请稍等", latestToast());
		// The traffic tab opens first, and an empty keyword asks for every road.
		assertEquals(web + "getbroadcasttraffic?uid=123456&keyword=", shadowOf(page).getLastLoadedUrl());

		// weather of the located city
		weather.findViewById(R.id.weather_llyt_weather).performClick();
		assertEquals(web + "getbroadcastweather?uid=123456&keyword=大同市", shadowOf(page).getLastLoadedUrl());

		// collieries, then searched by name
		weather.findViewById(R.id.weather_llyt_coal).performClick();
		assertEquals(web + "getbroadcastmine?uid=123456&keyword=", shadowOf(page).getLastLoadedUrl());
		// On the colliery tab, the search menu opens a name box instead of the province/city
		// dialog.
		menuItem(weather, "搜索");
		View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText keyword = (EditText) search.findViewById(R.id.item_weather_coal_edt_count);
		assertEquals("请输入煤矿名称", keyword.getHint().toString());
		keyword.setText("晋源");
		search.findViewById(R.id.item_weather_coal_btn_commit).performClick();
		assertEquals(web + "getbroadcastmine?uid=123456&keyword=晋源", shadowOf(page).getLastLoadedUrl());

		// another weather city from the province/city dialog, kept for the next visit
		weather.findViewById(R.id.weather_llyt_weather).performClick();
		menuItem(weather, "搜索");
		Dialog cities = ShadowDialog.getLatestDialog();
		pick(cities.findViewById(R.id.return_dlertdialog_spn_sheng), "山西");
		pick(cities.findViewById(R.id.return_dlertdialog_spn_shi), "太原");
		// For a weather city only province and city are asked, so the county row stays hidden.
		assertEquals(View.GONE, cities.findViewById(R.id.return_dlertdialog_llyt_xian).getVisibility());
		cities.findViewById(R.id.return_dlertdialog_btn_yes).performClick();
		// The pick is saved under weather_city, which is why the later screen with no fix still
		// loads 太原.
		assertEquals("太原", AgentUtils.getKeyValue(context(), "weather_city"));
		assertEquals(web + "getbroadcastweather?uid=123456&keyword=太原", shadowOf(page).getLastLoadedUrl());

		// back to the Home tab
		titleBar(weather, R.id.weather_title).getBtnLeft().performClick();
		// The tab id travels inside a bundle stored under the same key it is read with.
		assertEquals(AgentConstants.TAB_ID_HOME, started(MainMenuActivity.class).getBundleExtra("transfer_key_for_tab")
				.getInt("transfer_key_for_tab"));

		LocationClient.setTestLocation(null);
		// Built after the location was cleared, so the only source of the city is the saved
		// weather_city value.
		WeatherActivity again = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		again.findViewById(R.id.weather_llyt_weather).performClick();
		assertEquals(web + "getbroadcastweather?uid=123456&keyword=太原",
				shadowOf((WebView) again.findViewById(R.id.weather_webview)).getLastLoadedUrl());

		// with no located and no saved city, the city chosen in the dialog is taken
		AgentUtils.saveKeyValue(context(), "weather_city", "");
		WeatherActivity unknown = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		unknown.findViewById(R.id.weather_llyt_weather).performClick();
		menuItem(unknown, "搜索");
		cities = ShadowDialog.getLatestDialog();
		pick(cities.findViewById(R.id.return_dlertdialog_spn_sheng), "河北");
		pick(cities.findViewById(R.id.return_dlertdialog_spn_shi), "唐山");
		cities.findViewById(R.id.return_dlertdialog_btn_yes).performClick();
		assertEquals("唐山", AgentUtils.getKeyValue(context(), "weather_city"));
		assertEquals(web + "getbroadcastweather?uid=123456&keyword=唐山",
				shadowOf((WebView) unknown.findViewById(R.id.weather_webview)).getLastLoadedUrl());
	}

	@Test
	public void nativeBroadcastListsSearchByRegion() {
		CollieryActivity colliery = Robolectric.buildActivity(CollieryActivity.class).setup().get();
		waitFor(() -> shownTexts(colliery).contains("兴达煤矿"));
		String shown = shownTexts(colliery);
		// Rows are read as newline-joined text, so this checks both the values and their order
		// within a row.
		assertTrue(shown, shown.contains("晋源煤矿\n05/31\n08:00\n车流量\n35辆/时\n车源\n丰富\n车辆数\n40辆"));
		assertTrue(shown, shown.contains("兴达煤矿\n05/31\n08:00\n车流量\n12辆/时\n车源\n稀少\n车辆数\n10辆"));
		// the region filter opened and cancelled: the next pull still lists every colliery
		titleBar(colliery, R.id.colliery_title).getBtnChoose().performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.return_dlertdialog_btn_no).performClick();
		// addCopy is given row 0, mine_id 91 and the name 新源煤矿; seeing that name after the refresh
		// proves the list was fetched again, with no region filter.
		addCopy("broadcast_mine", 0, "mine_id", "91", "mine", "新源煤矿");
		colliery.onHeaderRefresh(null);
		waitFor(() -> shownTexts(colliery).contains("新源煤矿") && shownTexts(colliery).contains("兴达煤矿"));
		titleBar(colliery, R.id.colliery_title).getBtnChoose().performClick();
		Dialog region = ShadowDialog.getLatestDialog();
		pick(region.findViewById(R.id.return_dlertdialog_spn_sheng), "山西");
		pick(region.findViewById(R.id.return_dlertdialog_spn_shi), "朔州");
		pick(region.findViewById(R.id.return_dlertdialog_spn_xian), "平鲁区");
		region.findViewById(R.id.return_dlertdialog_btn_yes).performClick();
		// Waiting for 晋源煤矿 to disappear shows the filtered reply has arrived before the remaining
		// rows are checked.
		waitFor(() -> !shownTexts(colliery).contains("晋源煤矿"));
		assertTrue(shownTexts(colliery).contains("兴达煤矿"));

		TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		waitFor(() -> shownTexts(traffic).contains("唐曹高速"));
		assertTrue(shownTexts(traffic).contains("G109国道\n左云—右玉段\n缓行"));
		// the same for the roads
		titleBar(traffic, R.id.traffic_title).getBtnChoose().performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.return_dlertdialog_btn_no).performClick();
		addCopy("broadcast_traffic", 0, "traffic_id", "91", "road", "新平线");
		traffic.onHeaderRefresh(null);
		waitFor(() -> shownTexts(traffic).contains("新平线") && shownTexts(traffic).contains("唐曹高速"));
		titleBar(traffic, R.id.traffic_title).getBtnChoose().performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		pick(area.findViewById(R.id.return_dlertdialog_spn_sheng), "河北");
		pick(area.findViewById(R.id.return_dlertdialog_spn_shi), "唐山");
		pick(area.findViewById(R.id.return_dlertdialog_spn_xian), "唐海县");
		area.findViewById(R.id.return_dlertdialog_btn_yes).performClick();
		waitFor(() -> !shownTexts(traffic).contains("G109国道"));
		assertTrue(shownTexts(traffic).contains("唐曹高速\n曹妃甸收费站\n拥挤"));
		// reopened, the dialog shows the chosen region; cancelled, the next pull keeps to it
		titleBar(traffic, R.id.traffic_title).getBtnChoose().performClick();
		settle();
		// A reopened dialog must show the region chosen before, as province, city and county text.
		assertTrue(dialogTexts(), dialogTexts().contains("河北\n唐山\n唐海县"));
		ShadowDialog.getLatestDialog().findViewById(R.id.return_dlertdialog_btn_no).performClick();
		// 新曹线 is copied from row 2 and 新平线 from row 0; the refresh showing the first but not the
		// second proves that cancelling the dialog kept the region filter.
		addCopy("broadcast_traffic", 2, "traffic_id", "92", "road", "新曹线");
		traffic.onHeaderRefresh(null);
		waitFor(() -> shownTexts(traffic).contains("新曹线") && shownTexts(traffic).contains("唐曹高速"));
		assertFalse(shownTexts(traffic).contains("新平线"));
	}

	// ---------------------------------------------------------------- events

	@Test
	public void eventsListPageShareAndTakePart() {
		loginAs(DRIVER);
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_llyt_discover).performClick();
		// The discover tab runs as the current child activity of the menu's local activity
		// manager.
		Activity discover = menu.getLocalActivityManager().getCurrentActivity();
		drain();
		discover.findViewById(R.id.discover_llyt_evaluate).performClick();
		EventsActivity events = Robolectric.buildActivity(EventsActivity.class, started(EventsActivity.class)).setup().get();
		// Row 0 is the event tied to a waybill and row 1 the one without, as the comments below
		// describe.
		Map<String, String> locked = server.table("activity").get(0), open = server.table("activity").get(1);
		waitFor(() -> shownTexts(events).contains(locked.get("title")) && shownTexts(events).contains(open.get("title")));
		assertTrue(shownTexts(events).contains(locked.get("begin_time") + " ~ " + locked.get("end_time")));

		// the event with a waybill: its page, its share (type 0) and 立即参与 to the waybill
		rowWith(events.findViewById(R.id.events_lstv), locked.get("title")).performClick();
		Intent pageIntent = started(EventsWebviewActivity.class);
		// The page URL is the resource base URL followed by the event's page_url.
		assertEquals(AgentUtils.getResourceUrl(context()) + locked.get("page_url"), pageIntent.getStringExtra("url"));
		EventsWebviewActivity page = Robolectric.buildActivity(EventsWebviewActivity.class, pageIntent).setup().get();
		assertEquals(pageIntent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.events_webview)).getLastLoadedUrl());
		titleBar(page, R.id.events_webview_title).getBtnShare().performClick();
		OnekeyShare shared = OnekeyShare.lastShown();
		// Event shares use type 0 with the waybill's order_id as the id, and the picture URL is
		// built on the same base as the page.
		assertEquals("0", shared.getNewsIdType());
		assertEquals(locked.get("order_id"), shared.getNewsId());
		assertEquals(locked.get("title"), shared.getTitle());
		assertEquals(AgentUtils.getResourceUrl(context()) + locked.get("picture"), shared.getImageUrl());
		page.findViewById(R.id.events_webview_btn_submit).performClick();
		Intent waybill = started(TransDetailActivity.class);
		TransOrderModel trans = (TransOrderModel) waybill.getSerializableExtra("transfer_key");
		assertEquals(locked.get("order_id"), trans.getTransId());
		// is_lock is stored as text on the server and arrives as an int in the model.
		assertEquals(Integer.parseInt(locked.get("is_lock")), trans.getLockStatus());
		// The action records which screen opened the waybill.
		assertEquals(EventsWebviewActivity.class.getName(), waybill.getAction());

		// the event without one sends the driver to book a route
		rowWith(events.findViewById(R.id.events_lstv), open.get("title")).performClick();
		EventsWebviewActivity other = Robolectric.buildActivity(EventsWebviewActivity.class, started(EventsWebviewActivity.class))
				.setup().get();
		other.findViewById(R.id.events_webview_btn_submit).performClick();
		assertEquals(EventsWebviewActivity.class.getName(), started(ProvinceGridActivity.class).getAction());
	}

	// ---------------------------------------------------------------- nearby services

	@Test
	public void nearbyServicesAfterTheLocationFix() {
		// Latitude 39.51 and longitude 112.29; the page path below carries them in the opposite
		// order, lng first.
		LocationClient.setTestLocation(new BDLocation(39.51, 112.29, "朔州市"));
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_llyt_discover).performClick();
		Activity discover = menu.getLocalActivityManager().getCurrentActivity();
		drain();
		discover.findViewById(R.id.discover_llyt_near).performClick();
		MapWebviewActivity map = Robolectric.buildActivity(MapWebviewActivity.class, started(MapWebviewActivity.class)).setup().get();
		// showedToast looks back through all toasts, because the locating toast is followed by the
		// completion toast.
		assertTrue(ShadowToast.showedToast("正在定位您的位置.."));
		assertEquals("定位完成", latestToast());
		assertEquals("周边服务", titleBar(map, R.id.common_webview_title).getTxtTitle().getText().toString());
		String url = shadowOf((WebView) map.findViewById(R.id.common_webview)).getLastLoadedUrl();
		assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/Servicelist/lng/112.29/lat/39.51", url);

		// the native list nothing opens shows the same services
		NearByListActivity list = Robolectric.buildActivity(NearByListActivity.class).setup().get();
		waitFor(() -> shownTexts(list).contains("平鲁司机之家"));
		assertTrue(shownTexts(list).contains("中石化左云加油站\n柴油 24小时营业"));
	}

	@Test
	public void withoutAFixTheNearbyPageKeepsLocating() {
		MapWebviewActivity map = Robolectric.buildActivity(MapWebviewActivity.class).setup().get();
		assertEquals("正在定位您的位置..", latestToast());
		// Without a fix no page is loaded at all.
		assertNull(shadowOf((WebView) map.findViewById(R.id.common_webview)).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- sharing

	@Test
	public void shareFromNewsForumAndBroadcasts() {
		loginAs(DRIVER);
		// a news page (type 0)
		Map<String, String> news = server.table("news").get(0);
		// The share button depends on the action naming NewsActivity and on a logged-in user; the
		// anonymous test below varies each in turn.
		Intent newsIntent = new Intent(context(), CommonWebviewActivity.class).setAction(NewsActivity.class.getName())
				.putExtra("title", "资讯详情").putExtra("news_title", news.get("news_title"))
				.putExtra("url", AgentProperties.NEWS_URL_PREFIX + news.get("news_id")).putExtra("news_id", news.get("news_id"));
		CommonWebviewActivity newsPage = Robolectric.buildActivity(CommonWebviewActivity.class, newsIntent).setup().get();
		titleBar(newsPage, R.id.common_webview_title).getBtnShare().performClick();
		OnekeyShare shared = OnekeyShare.lastShown();
		assertEquals("0", shared.getNewsIdType());
		assertEquals(news.get("news_id"), shared.getNewsId());
		assertEquals(news.get("news_title"), shared.getTitle());
		assertEquals(AgentProperties.NEWS_URL_PREFIX + news.get("news_id"), shared.getUrl());

		// a forum thread (type 1)
		Map<String, String> thread = server.table("thread").get(0);
		CircleForumModel model = new CircleForumModel();
		model.setTid(thread.get("tid"));
		CirclePostInfoActivity post = Robolectric.buildActivity(CirclePostInfoActivity.class,
				new Intent().putExtra("transfer_key", model)).setup().get();
		waitFor(() -> shownTexts(post).contains(server.table("post").get(0).get("message")));
		post.findViewById(R.id.circle_post_info_llyt_share).performClick();
		shared = OnekeyShare.lastShown();
		assertEquals("1", shared.getNewsIdType());
		assertEquals(thread.get("tid"), shared.getNewsId());
		assertEquals(thread.get("subject"), shared.getTitle());
		// Only the prefix is checked, because the thread URL is built past it.
		assertTrue(shared.getUrl(), shared.getUrl().startsWith(AgentProperties.FORUM_URL_PREFIX));

		// the three broadcasts (types 5, 6, 7), each with the page it shows
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		WebView page = (WebView) weather.findViewById(R.id.weather_webview);
		menuItem(weather, "分享");
		// Each broadcast tab shares under its own type and title, and with the URL of the page
		// loaded at that moment.
		assertBroadcastShare("5", "煤老板·路况·实时播报", shadowOf(page).getLastLoadedUrl());
		weather.findViewById(R.id.weather_llyt_weather).performClick();
		menuItem(weather, "分享");
		assertBroadcastShare("6", "煤老板·天气·实时播报", shadowOf(page).getLastLoadedUrl());
		weather.findViewById(R.id.weather_llyt_coal).performClick();
		menuItem(weather, "分享");
		assertBroadcastShare("7", "煤老板·煤矿·实时播报", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aNewsPageOfAnAnonymousUserAndOtherPagesOfferNoShare() {
		// Not logged in here, so even a news page hides the share button; after login, a page
		// opened from another screen hides it too.
		Intent newsIntent = new Intent(context(), CommonWebviewActivity.class).setAction(NewsActivity.class.getName())
				.putExtra("url", AgentProperties.NEWS_URL_PREFIX + "1");
		CommonWebviewActivity newsPage = Robolectric.buildActivity(CommonWebviewActivity.class, newsIntent).setup().get();
		assertEquals(View.GONE, titleBar(newsPage, R.id.common_webview_title).getBtnShare().getVisibility());
		loginAs(DRIVER);
		Intent other = new Intent(context(), CommonWebviewActivity.class).setAction(PersonalCenterActivity.class.getName())
				.putExtra("url", AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/meilaoban.html");
		CommonWebviewActivity help = Robolectric.buildActivity(CommonWebviewActivity.class, other).setup().get();
		assertEquals(View.GONE, titleBar(help, R.id.common_webview_title).getBtnShare().getVisibility());
	}

	// ---------------------------------------------------------------- app update

	@Test
	public void checkTheVersionAndUpdateByPatch() throws Exception {
		// Must run before the patch is applied, so the app's fixed download path lies inside this
		// test's external storage.
		oneExternalStorage();
		byte[] installed = Files.readAllBytes(Paths.get(installedApk()));
		byte[] newer = newerApk(installed);
		serve("coaldriver_2_5.apk", newer);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// Writes a bsdiff patch that turns the installed package into the newer one.
		Diff.diff(installed, newer, patch);
		serve("coaldriver_2_4-2_5.patch", patch.toByteArray());
		// The app's own signature; the merged package is reported with this same signature below,
		// so the signature check passes.
		Signature sign = signedAsTheApp();

		// the main menu asks at start and opens the version screen
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Intent open = started(VersionActivity.class);
		VersionModel model = (VersionModel) open.getSerializableExtra("transfer_key");
		// The newest app_version row is the one the main menu is expected to offer.
		Map<String, String> version = last(server.table("app_version"));
		assertEquals(Integer.parseInt(version.get("type")), model.getType());
		assertEquals(AgentUtils.getResourceUrl(context()) + version.get("url"), model.getAppUrl());

		VersionActivity screen = Robolectric.buildActivity(VersionActivity.class, open).setup().get();
		String shown = shownTexts(screen);
		assertTrue(shown, shown.contains("当前版本\n2.4\n最新版本\n2.5\n更新内容\n" + version.get("msg") + "\n更新\n智能更新"));

		// 更新: the full package in the browser
		screen.findViewById(R.id.version_btn_update_app).performClick();
		// started(null) takes an intent sent with no component, here the browser view of the
		// package URL.
		Intent browser = started(null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(model.getAppUrl(), browser.getDataString());

		// 智能更新: the patch is downloaded and applied to the installed package
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(Constants.NEW_APK_PATH,
				archive(sign));
		screen.findViewById(R.id.version_btn_update_patch).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.version_llyt_update_loading).getVisibility());
		assertEquals(View.GONE, titleBar(screen, R.id.version_title).getBtnLeft().getVisibility());
		// While the patch is applied, the back button is hidden and the Back key does not finish
		// the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		waitFor(() -> screen.findViewById(R.id.version_llyt_update_loading).getVisibility() == View.GONE);
		// The merged bytes equal the newer package, so the patch was applied to the installed
		// package, not to some other file.
		assertArrayEquals(newer, Files.readAllBytes(Paths.get(Constants.NEW_APK_PATH)));
		assertEquals("新apk已合成成功：" + Constants.NEW_APK_PATH + ",请安装更新！", latestToast());
		Intent install = started(null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Constants.NEW_APK_PATH, install.getData().getPath());
		assertEquals(View.VISIBLE, titleBar(screen, R.id.version_title).getBtnLeft().getVisibility());
	}

	@Test
	public void aPatchThatFailsOrIsSignedOtherwiseIsNotInstalled() throws Exception {
		oneExternalStorage();
		byte[] installed = Files.readAllBytes(Paths.get(installedApk()));
		byte[] newer = newerApk(installed);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(installed, newer, patch);
		signedAsTheApp();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(Constants.NEW_APK_PATH,
				archive(new Signature("0badc0de")));

		serve("signed_otherwise.patch", patch.toByteArray());
		VersionActivity screen = versionScreen(2, "2.4", "signed_otherwise.patch");
		screen.findViewById(R.id.version_btn_update_patch).performClick();
		waitFor(() -> dialogTexts().contains("新apk已合成失败，签名不一致,请下载最新版APP更新！"));
		// After the refusal, the update buttons are shown again so the user can take the full
		// package.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.version_llyt_button).getVisibility());

		// Bytes that are no bsdiff patch make the merge itself fail, which brings the other
		// message.
		serve("broken.patch", "not a patch".getBytes(StandardCharsets.UTF_8));
		VersionActivity broken = versionScreen(1, "2.4", "broken.patch");
		broken.findViewById(R.id.version_btn_update_patch).performClick();
		waitFor(() -> dialogTexts().contains("新apk合成失败,请下载最新版APP更新！"));
	}

	@Test
	public void downloadsThatFailLeaveNothingStuck() throws Exception {
		// nothing is served under these names
		VersionActivity screen = versionScreen(1, "2.4", "missing.patch");
		screen.findViewById(R.id.version_btn_update_patch).performClick();
		waitFor(() -> screen.findViewById(R.id.version_llyt_update_loading).getVisibility() == View.GONE);
		assertEquals("补丁下载失败,请稍后再试", latestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.version_llyt_button).getVisibility());
		assertEquals(View.VISIBLE, titleBar(screen, R.id.version_title).getBtnLeft().getVisibility());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After a failed download, Back finishes the screen again.
		assertTrue(screen.isFinishing());

		VersionModel model = model(1, "2.4");
		model.setNewVer("2.8");
		model.setAppUrl(AgentUtils.getResourceUrl(context()) + "coalboss/download/missing_2_8.apk");
		ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class,
				new Intent(context(), DownloadAppService.class).putExtra("transfer_key", model)).create().startCommand(0, 1);
		// Taken as soon as the service starts, so the check below shows the same lock is released
		// after a failed download.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void versionScreenChecks() throws Exception {
		Robolectric.buildActivity(VersionActivity.class).setup();
		assertEquals("获取版本信息失败,请稍后再试", latestToast());

		// A model with only nowVer set is shown as up to date, with no update buttons.
		VersionModel none = new VersionModel();
		none.setNowVer("2.4");
		VersionActivity upToDate = Robolectric.buildActivity(VersionActivity.class,
				new Intent().putExtra("transfer_key", none)).setup().get();
		assertEquals("当前已是最新版本,无需更新~", ((TextView) upToDate.findViewById(R.id.version_txt_update_content)).getText().toString());
		assertEquals(View.GONE, upToDate.findViewById(R.id.version_llyt_button).getVisibility());

		// forced, and no patch for this version: no 智能更新, and no way back
		VersionActivity forced = versionScreen(2, "2.3", "x.patch");
		assertEquals(View.GONE, forced.findViewById(R.id.version_btn_update_patch).getVisibility());
		assertEquals(View.GONE, titleBar(forced, R.id.version_title).getBtnLeft().getVisibility());
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(forced.isFinishing());

		// already downloaded: 安装
		File downloaded = new File(AbFileUtil.getDownloadRootDir(context()), "2_6_coaldriver.apk");
		Files.write(downloaded.toPath(), new byte[] {1});
		VersionModel ready = model(1, "2.4");
		ready.setNewVer("2.6");
		VersionActivity install = Robolectric.buildActivity(VersionActivity.class,
				new Intent().putExtra("transfer_key", ready)).setup().get();
		assertEquals(View.VISIBLE, install.findViewById(R.id.version_llyt_install).getVisibility());
		install.findViewById(R.id.version_btn_install).performClick();
		assertEquals(downloaded.getPath(), started(null).getData().getPath());
		// Type 1 is not forced, so Back finishes the screen.
		install.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(install.isFinishing());
	}

	@Test
	public void downloadInTheBackgroundOnWifi() throws Exception {
		byte[] newer = newerApk(Files.readAllBytes(Paths.get(installedApk())));
		serve("coaldriver_2_5.apk", newer);
		Signature sign = signedAsTheApp();
		File kept = new File(AbFileUtil.getDownloadRootDir(context()), "2_5_coaldriver.apk");
		// Removed so the Wi-Fi receiver finds no downloaded 2.5 package and starts a download.
		kept.delete();

		// Wi-Fi comes up: the receiver asks for a new version and starts the download
		wifi(true);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver's check runs asynchronously, so the test waits for the service start
		// instead of reading it at once.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadAppService.class.getName(), start.getComponent().getClassName());
		assertEquals("2.5", ((VersionModel) start.getSerializableExtra("transfer_key")).getNewVer());

		// the service downloads silently under a wake lock and keeps the package signed like the app
		File downloaded = new File(AbFileUtil.getFileDownloadDir(context()), "coaldriver_2_5.apk");
		// The service downloads under the served file name into the file directory, and that path
		// is reported as signed like the app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(downloaded.getPath(), archive(sign));
		ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class, start).create()
				.startCommand(0, 1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The checked package ends up in the root directory under the 2_5_coaldriver.apk name, the
		// file the Wi-Fi check looks for.
		assertArrayEquals(newer, Files.readAllBytes(kept.toPath()));
		service.destroy();
		assertFalse(lock.isHeld());

		// once it is there, Wi-Fi starts no download
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		long end = System.currentTimeMillis() + 500;
		// Waits half a second so a late service start would be seen before asserting that none
		// happened.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Wi-Fi drops while a download runs: it is stopped
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context(), DownloadAppService.class);
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// Makes the activity manager report a running DownloadAppService, which is what the
		// receiver looks for before stopping it.
		shadowOf(am).setServices(Collections.singletonList(running));
		wifi(false);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the main looper so the broadcast reaches the receiver before the stop is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadAppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aDownloadNotSignedLikeTheAppIsDropped() throws Exception {
		// Three bytes with no archive info set for their path in this test, so the downloaded file
		// fails the signature check.
		serve("unsigned_2_7.apk", new byte[] {1, 2, 3});
		signedAsTheApp();
		VersionModel model = model(1, "2.4");
		model.setNewVer("2.7");
		model.setAppUrl(AgentUtils.getResourceUrl(context()) + "coalboss/download/unsigned_2_7.apk");
		ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class,
				new Intent(context(), DownloadAppService.class).putExtra("transfer_key", model)).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// Neither the kept copy nor the downloaded file may remain after the check fails.
		assertFalse(new File(AbFileUtil.getDownloadRootDir(context()), "2_7_coaldriver.apk").exists());
		assertFalse(new File(AbFileUtil.getFileDownloadDir(context()), "unsigned_2_7.apk").exists());
	}

	// ---------------------------------------------------------------- helpers

	private void serve(String name, byte[] data) throws Exception {
		// Files under the server's download directory are reachable at coalboss/download/ plus the
		// name, as the URLs in these tests use.
		Path dir = server.files().resolve("download");
		Files.createDirectories(dir);
		Files.write(dir.resolve(name), data);
	}

	private String installedApk() throws Exception {
		return context().getPackageManager().getApplicationInfo(PACKAGE, 0).sourceDir;
	}

	private static byte[] newerApk(byte[] installed) {
		// A 1000-byte package becomes 1064 bytes: byte 532 has bits flipped by the XOR, and bytes
		// 1000 to 1063 are set to 7. For any length over 64, the flipped byte lies inside the
		// copied part.
		byte[] newer = Arrays.copyOf(installed, installed.length + 64);
		newer[newer.length / 2] ^= 0x5a;
		Arrays.fill(newer, installed.length, newer.length, (byte) 7);
		return newer;
	}

	/** The phone's package manager holds this app signed with one certificate. */
	private Signature signedAsTheApp() throws Exception {
		Signature sign = new Signature("3082a1b2c3d4");
		// Changes the package manager's own record of this app, so the app's signature reads back
		// as sign.
		PackageInfo info = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
		info.signatures = new Signature[] {sign};
		return sign;
	}

	/** What the package parser reads from a package of this app signed with sign. */
	private static PackageInfo archive(Signature sign) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.signatures = new Signature[] {sign};
		return info;
	}

	/**
	 * Constants.PATH is fixed when its class loads, while every test gets its own external storage;
	 * a phone has one, so both are made the same.
	 */
	private static void oneExternalStorage() {
		// The app's download path under external storage: the download root, the package name and
		// the file directory.
		String tail = AbAppConfig.DOWNLOAD_ROOT_DIR + File.separator + PACKAGE + File.separator + AbAppConfig.DOWNLOAD_FILE_DIR
				+ File.separator;
		// Cuts that tail off Constants.PATH to get its storage root, so this only works while
		// Constants.PATH ends with the tail.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.PATH.substring(0, Constants.PATH.length() - tail.length())));
	}

	private VersionModel model(int type, String nowVer) {
		VersionModel model = new VersionModel();
		model.setType(type);
		model.setNowVer(nowVer);
		// With patchVer 2.4, a screen whose nowVer is 2.4 offers 智能更新, while 2.3 gets no patch.
		model.setNewVer("2.5");
		model.setPatchVer("2.4");
		model.setUpdateContent("更新说明");
		return model;
	}

	private VersionActivity versionScreen(int type, String nowVer, String patch) {
		VersionModel model = model(type, nowVer);
		model.setPatchUrl(AgentUtils.getResourceUrl(context()) + "coalboss/download/" + patch);
		// Removes an earlier 2.5 download so the screen offers updating rather than installing.
		new File(AbFileUtil.getDownloadRootDir(context()), "2_5_coaldriver.apk").delete();
		return Robolectric.buildActivity(VersionActivity.class, new Intent().putExtra("transfer_key", model)).setup().get();
	}

	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected or disconnected, and both the detailed state and the
		// state follow the flag.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void assertBroadcastShare(String type, String title, String shownUrl) {
		OnekeyShare shared = OnekeyShare.lastShown();
		assertEquals(type, shared.getNewsIdType());
		assertEquals(title, shared.getTitle());
		assertEquals(shownUrl, shared.getUrl());
		// Every broadcast share uses the same logo, whichever tab is shared.
		assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Public/mlblogo.jpg", shared.getImageUrl());
	}
}
