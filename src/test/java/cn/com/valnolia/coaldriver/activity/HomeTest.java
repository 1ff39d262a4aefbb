/*
 * Robolectric tests that drive MainMenuActivity, which hosts MainActivity in its local activity
 * manager under the id "Main", through the version choice, the dashboard and drawer, the tab bar,
 * the back key, the customer-service dialog and the red-envelope grab. Each test seeds or narrows
 * rows in the shared server tables and puts them back in a finally block, so the tests after it
 * see the seeded data again even when an assertion fails. The grab tests chain BonusActivity to
 * BonusResultActivity through the intent the first one starts. The helpers at the end add the
 * accelerometer, shake it, advance the main looper and check view visibility by resource name.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentApplication;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The home shell: the version choice and the Home dashboard, the hotline and the red envelope.
 */
public class HomeTest extends AppTest {

	/**
	 * Phone number used both to log in and to look up the user's server row, whose user_id and
	 * red_envelope balance the tests read.
	 */
	private static final String DRIVER = "13800000001";

	// ---------------------------------------------------------------- version choice and Home dashboard

	@Test
	public void chooseVersionAndUseHomeDashboard() {
		loginAs(DRIVER);
		// The user_id ties the seeded waybill and bay-number rows to the logged-in driver, so the
		// drawer shows them as that driver's own.
		String userId = user(DRIVER).get("user_id");
		// the back office gives the driver a waybill on the road and today's loading-bay number
		Map<String, String> waybill = row("id", "9051", "trans_id", "1", "user_id", userId, "license_number", "晋A12345",
				"driver_name", "张建国", "freeze_time", "2025-06-01 08:00:00", "trans_status", "122", "coal_number", "TM0005");
		// num_date is set to today so the row counts as today's bay number; its number "7" is what
		// the drawer later shows as "7号".
		Map<String, String> bayNumber = row("number_id", "9052", "user_id", userId, "colliery_id", "1",
				"colliery_name", "晋源煤矿", "num_date", java.time.LocalDate.now().toString(), "number", "7", "bay_type", "0");
		// Adding the rows raises the waybill count shown on the dashboard by one, which the
		// transaction-value assertion below depends on.
		server.table("waybill").add(waybill);
		server.table("bay_number").add(bayNumber);
		try {
			// setup() takes the menu through create, start and resume, which also creates the
			// embedded Home screen fetched on the next line.
			MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
			MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");

			// first use: the version dialog, then the tips
			clickDialogButton("请选择版本", "物流版");
			// Idling runs the work the dialog click posted; without it user_type would still be
			// unset when it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("2", AgentUtils.getKeyValue(context(), "user_type"));
			assertShown(home, R.id.main_coaldriver_menu, R.id.main_slidingdraw, R.id.main_llyt_padding_for_driver);
			assertHidden(home, R.id.main_coalboss_menu);
			// The tips screen is started with MainActivity's class name as its action, which is
			// how the screens here mark who opened them.
			assertEquals(MainActivity.class.getName(), started(IntroductionActivity.class).getAction());

			// carousel, business figures and the drawer's waybill and bay number
			ViewGroup carousel = (ViewGroup) home.findViewById(R.id.main_abspv_ad);
			// The dashboard loads asynchronously, so this polls until the carousel page holds one
			// child per carousel row, the transaction unit is set and both drawer panels are
			// visible.
			waitFor(() -> ((ViewGroup) carousel.getChildAt(0)).getChildCount() == server.table("carousel").size()
					&& text(home, R.id.main_txt_total_transaction_unit).equals("车次")
					&& home.findViewById(R.id.main_slidingdraw_llyt_have_bay_num).getVisibility() == View.VISIBLE
					&& home.findViewById(R.id.main_slidingdraw_llyt_have_trans_order).getVisibility() == View.VISIBLE);
			// Two seconds of main-looper time let the delayed updates of the figures run before
			// their texts are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("煤炭交易总量", text(home, R.id.main_txt_total_trade_label));
			assertEquals("吨", text(home, R.id.main_txt_total_trade_unit));
			assertEquals(String.valueOf(server.table("waybill").size()), text(home, R.id.main_txt_total_transaction_value));
			// The expected tonnage is computed from the goods_order table by tonsTraded, not
			// fixed, so the test follows whatever the server has seeded.
			assertEquals(tonsTraded(), text(home, R.id.main_txt_total_trade_value));
			assertEquals("晋源煤矿", text(home, R.id.main_slidingdraw_txt_from));
			assertEquals("唐山市曹妃甸区", text(home, R.id.main_slidingdraw_txt_to));
			assertEquals("运输中", text(home, R.id.main_slidingdraw_txt_status));
			assertEquals("晋源煤矿", text(home, R.id.main_slidingdraw_txt_coal));
			assertEquals("7号", text(home, R.id.main_slidingdraw_txt_num));
			assertHidden(home, R.id.main_slidingdraw_txt_no_trans_order, R.id.main_slidingdraw_txt_no_bay_num);

			// the carousel opens the ad page, which a logged-in user can share (type 3)
			Map<String, String> ad = server.table("carousel").get(0);
			carousel.findViewById(R.id.view_main_ad_img_ad).performClick();
			Intent adPage = started(CommonWebviewActivity.class);
			assertEquals("活动详情", adPage.getStringExtra("title"));
			// The ad page URL is the service host, a slash and the carousel row's page_url.
			assertEquals(AgentProperties.SERVICE_HOST_IP + "/" + ad.get("page_url"), adPage.getStringExtra("url"));
			CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class, adPage).setup().get();
			assertEquals(adPage.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
			// Comparing the last shown share before and after the tap proves that the tap opened a
			// new share, rather than reading one left by an earlier test.
			OnekeyShare before = OnekeyShare.lastShown();
			titleBar(page, R.id.common_webview_title).getBtnShare().performClick();
			OnekeyShare shared = OnekeyShare.lastShown();
			assertNotSame(before, shared);
			assertEquals("3", shared.getNewsIdType());
			assertEquals(ad.get("id"), shared.getNewsId());
			assertEquals(ad.get("content"), shared.getTitle());

			// the totals open the platform trading page
			home.findViewById(R.id.main_llyt_total_trade).performClick();
			Intent trading = started(CommonWebviewActivity.class);
			assertEquals("最新抢单司机", trading.getStringExtra("title"));
			// The trading URL carries a fixed uid, unlike the price page further down, whose URL
			// carries the logged-in userId.
			assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/getplatformtrading?uid=123456", trading.getStringExtra("url"));

			// the buttons of 物流版 and the drawer
			clickOpens(home, R.id.main_coal, CoalTypeShowActivity.class);
			clickOpens(home, R.id.main_bonus, BonusActivity.class);
			clickOpens(home, R.id.main_demand, DemandActivity.class);
			assertEquals(MainActivity.class.getName(), clickOpens(home, R.id.main_trans, ProvinceGridActivity.class).getAction());
			clickOpens(home, R.id.main_waybill, PublishWayBillActivity.class);
			clickOpens(home, R.id.main_broadcast, WeatherActivity.class);
			// transid comes from the seeded waybill's trans_id "1".
			assertEquals("1", clickOpens(home, R.id.main_slidingdraw_llyt_trans_order, TransOrderInfoActivity.class).getStringExtra("transid"));
			clickOpens(home, R.id.main_slidingdraw_llyt_bay_num, PersonalRowNumberActivity.class);

			// a new message turns the badge on
			TitleBar title = titleBar(home, R.id.main_title);
			// getCreatedFromResId tells which drawable backs the badge, so the check compares
			// resource ids instead of bitmaps.
			assertEquals(R.drawable.icon_not_have_new_msg, shadowOf(title.getImgMsg().getBackground()).getCreatedFromResId());
			AgentUtils.saveNewMsgStatus(context(), "1");
			// Saving status "1" alone changes nothing on screen; flushMain(1) makes Home re-read
			// it, and idle() runs that refresh before the badge is checked.
			AgentApplication.get().flushMain(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.icon_have_new_msg, shadowOf(title.getImgMsg().getBackground()).getCreatedFromResId());
			assertEquals(MainActivity.class.getName(), clickOpens(home, R.id.title_bar_btn_msg, SystemMessageListActivity.class).getAction());

			// the title icon switches to 交易版 and its quotation buttons
			title.getBtnQuick().performClick();
			clickDialogButton("您要切换至交易版吗？", "确定");
			// 1.5 s of looper time lets the switch to 交易版 finish before user_type and the menus
			// are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertEquals("1", AgentUtils.getKeyValue(context(), "user_type"));
			assertShown(home, R.id.main_coalboss_menu);
			assertHidden(home, R.id.main_coaldriver_menu, R.id.main_slidingdraw, R.id.main_llyt_padding_for_driver);
			Intent prices = clickOpens(home, R.id.main_market_coalboss, DailyMarketQuotationWebviewActivity.class);
			assertEquals("煤老板·价格查询", prices.getStringExtra("title"));
			// The price URL is passed in the transfer_key extra, not in "url", and ends with the
			// user's own id.
			assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/getquotespricelist?uid=" + userId, prices.getStringExtra("transfer_key"));
			Intent freight = clickOpens(home, R.id.main_market_coaldriver, DailyMarketQuotationWebviewActivity.class);
			assertEquals("煤老板·运费查询", freight.getStringExtra("title"));
			// A second tap now offers the way back to 物流版; the dialog is dismissed unanswered, so
			// user_type stays "1".
			title.getBtnQuick().performClick();
			assertTrue(dialogTexts().contains("您要切换至物流版吗？"));
			ShadowDialog.getLatestDialog().dismiss();

			// the four tabs of the main menu
			menu.findViewById(R.id.main_menu_llyt_news).performClick();
			assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof NewsActivity);
			menu.findViewById(R.id.main_menu_llyt_discover).performClick();
			assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof DiscoverActivity);
			menu.findViewById(R.id.main_menu_llyt_mine).performClick();
			assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof PersonalCenterActivity);
			menu.findViewById(R.id.main_menu_llyt_home).performClick();
			assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
			// tapping the tab already shown tells the screens so
			menu.findViewById(R.id.main_menu_llyt_home).performClick();
			// Reselecting the tab already shown starts nothing; the menu sends a broadcast naming
			// the tab instead, and the last recorded broadcast is that one.
			Intent broadcast = last(shadowOf(RuntimeEnvironmentApp()).getBroadcastIntents());
			assertEquals(AgentConstants.MAIN_MENU_BROAD_ACTION, broadcast.getAction());
			assertEquals(AgentConstants.TAB_ID_HOME, broadcast.getIntExtra("transfer_key_for_tab", 0));
		} finally {
			// Removing the two rows restores the tables for the other tests, whatever happened
			// above.
			server.table("waybill").remove(waybill);
			server.table("bay_number").remove(bayNumber);
		}
	}

	@Test
	public void savedVersionShowsNoDialogAndItsMenu() {
		AgentUtils.saveKeyValue(context(), "user_type", "1");
		// Keeping the dialog that was latest before the build and comparing it afterwards proves
		// that a saved user_type opens no version dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertShown(home, R.id.main_coalboss_menu);
		assertHidden(home, R.id.main_coaldriver_menu, R.id.main_slidingdraw);
	}

	@Test
	public void otherScreensSwitchTheTabThroughTheMainMenu() {
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		// 装车预约's back button goes to the Discover tab
		Activity numbers = Robolectric.buildActivity(PersonalRowNumberActivity.class).setup().get();
		titleBar(numbers, R.id.personal_row_number_title).getBtnLeft().performClick();
		// newIntent hands the intent that the bay-number screen's back button started to the
		// running menu, as the system would, and the menu switches to Discover and selects its
		// icon.
		controller.newIntent(started(MainMenuActivity.class));
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof DiscoverActivity);
		assertTrue(menu.findViewById(R.id.main_menu_img_discover).isSelected());
		assertFalse(menu.findViewById(R.id.main_menu_img_home).isSelected());

		// An intent with the action "logout" makes the menu start LoginActivity and finish itself.
		controller.newIntent(new Intent("logout"));
		started(LoginActivity.class);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesForTheHomeScreen() {
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		started(VersionActivity.class); // the main menu's version check has answered
		drain();
		// The first back press only shows a toast and starts nothing; a second press within two
		// seconds starts the launcher's home intent, and the menu stays alive rather than
		// finishing.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(menu.isFinishing());
	}

	@Test
	public void drawerWithoutLoginOpensLoginAndWithoutWaybillOffersBooking() {
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");
		// Without login, the waybill panel of the drawer and the 发布运单 button both send the user to
		// LoginActivity, tagged with MainActivity's class name.
		assertEquals(MainActivity.class.getName(), clickOpens(home, R.id.main_slidingdraw_llyt_trans_order, LoginActivity.class).getAction());
		clickOpens(home, R.id.main_waybill, LoginActivity.class);

		// This second driver has no waybill seeded, so once logged in the drawer shows its
		// no-order text and the same panel offers booking through ProvinceGridActivity instead.
		loginAs("13800000002");
		waitFor(() -> home.findViewById(R.id.main_slidingdraw_txt_no_trans_order).getVisibility() == View.VISIBLE);
		clickOpens(home, R.id.main_slidingdraw_llyt_trans_order, ProvinceGridActivity.class);
	}

	@Test
	public void adPageOfAnonymousUserHasNoShare() {
		Intent intent = new Intent(context(), CommonWebviewActivity.class).setAction(MainActivity.class.getName())
				.putExtra("title", "活动详情").putExtra("url", AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/carousel?id=1");
		// Opened without a logged-in user, the ad page hides its share button but still takes its
		// title from the intent's "title" extra.
		CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
		assertEquals(View.GONE, titleBar(page, R.id.common_webview_title).getBtnShare().getVisibility());
		assertEquals("活动详情", titleBar(page, R.id.common_webview_title).getTxtTitle().getText().toString());
	}

	// ---------------------------------------------------------------- hotline

	@Test
	public void callCustomerService() {
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");
		started(VersionActivity.class); // the main menu's version check has answered
		drain();

		home.findViewById(R.id.main_help).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// shownTexts joins the dialog's visible texts with newlines, so startsWith checks the
		// title, the number and both buttons in their on-screen order.
		String shown = shownTexts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("致电【煤老板】客服\n400-0000-000\n取消\n拨打"));
		clickDialogButton("致电【煤老板】客服", "取消");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// 取消 only closes the dialog; no call intent is started.
		assertNull(shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.main_slidingdraw_llyt_help).performClick();
		clickDialogButton("致电【煤老板】客服", "拨打");
		shadowOf(Looper.getMainLooper()).idle();
		// 拨打 starts ACTION_CALL straight away with a tel: URI built from the number shown in the
		// dialog.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-000", call.getDataString());

		// the two pages nothing opens dial at once
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("400-000-0000", text(help, R.id.key_for_help_btn_call));
		help.findViewById(R.id.key_for_help_btn_call).performClick();
		assertEquals("tel:400-000-0000", shadowOf(help).getNextStartedActivity().getDataString());
		SellCoalActivity sell = Robolectric.buildActivity(SellCoalActivity.class).setup().get();
		sell.findViewById(R.id.sell_coal_btn_call).performClick();
		Intent sellCall = shadowOf(sell).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, sellCall.getAction());
		assertEquals("tel:400-0000-000", sellCall.getDataString());
	}

	// ---------------------------------------------------------------- red envelope

	@Test
	public void grabRedEnvelope() {
		loginAs(DRIVER);
		// The accelerometer must exist before any screen resumes, since that is when the screens
		// register for it.
		addAccelerometer();
		AgentUtils.saveKeyValue(context(), "user_type", "2");
		List<Map<String, String>> prizes = server.table("red_envelope");
		// The copy keeps every seeded prize while only() narrows the live table to one row per
		// grab, so each grab's outcome is fixed; the finally block copies them all back.
		List<Map<String, String>> seeded = new ArrayList<>(prizes);
		// The first three seeded prize rows are taken to be, in this order, a cash prize, a
		// picture and a joke.
		Map<String, String> cash = seeded.get(0), picture = seeded.get(1), joke = seeded.get(2);
		try {
			MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
			MainActivity home = (MainActivity) menu.getLocalActivityManager().getActivity("Main");
			Intent open = clickOpens(home, R.id.main_bonus, BonusActivity.class);

			BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class, open).setup().get();
			String prompt = server.table("red_envelope_info").get(0).get("info");
			// The bonus screen's prompt comes from the first red_envelope_info row once its
			// request has returned.
			waitFor(() -> text(bonus, R.id.bonus_txt_comment).equals(prompt));

			// tap 抢: a cash prize, added to the user's red envelope money
			only(prizes, cash);
			// The balance is read before the grab so the expected sum can be computed from it.
			BigDecimal money = new BigDecimal(user(DRIVER).get("red_envelope"));
			bonus.findViewById(R.id.bonus_btn_get).performClick();
			// Tapping 抢 finishes the bonus screen and starts BonusResultActivity, built here from
			// that started intent.
			assertTrue(bonus.isFinishing());
			BonusResultActivity result = Robolectric.buildActivity(BonusResultActivity.class, started(BonusResultActivity.class))
					.setup().get();
			// Until the server replies and the animation has run, only the loading image is shown;
			// the result and the grab button stay hidden.
			assertShown(result, R.id.bonus_result_img_bouns_loading);
			assertHidden(result, R.id.bonus_result_abosv_result, R.id.bonus_result_btn_get);
			showResult(result);
			assertEquals(cash.get("money") + "元", text(result, R.id.bonus_result_txt_amount));
			assertShown(result, R.id.bonus_result_llyt_amount);
			assertHidden(result, R.id.bonus_result_img_pic, R.id.bonus_result_txt_jok);
			// The new balance is the old one plus the prize, at two decimal places: for example a
			// balance of 10.50 and a prize of 2 give "12.50"; setScale(2) without rounding throws
			// if the sum has more than two decimals.
			assertEquals(money.add(new BigDecimal(cash.get("money"))).setScale(2).toPlainString(), user(DRIVER).get("red_envelope"));

			// the cash prize can be shared (type 4)
			result.findViewById(R.id.bonus_result_btn_share).performClick();
			OnekeyShare shared = OnekeyShare.lastShown();
			assertEquals("4", shared.getNewsIdType());
			assertEquals(cash.get("id"), shared.getNewsId());
			assertEquals(cash.get("share_title"), shared.getTitle());
			// The share image and page URLs are the prize row's share_pic and page_url behind the
			// resource base URL.
			assertEquals(AgentUtils.getResourceUrl(context()) + cash.get("share_pic"), shared.getImageUrl());
			assertEquals(AgentUtils.getResourceUrl(context()) + cash.get("page_url"), shared.getUrl());

			// 5 s rest, then a shake: a joke
			assertEquals("休息5s", text(result, R.id.bonus_result_btn_get));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals("", text(result, R.id.bonus_result_btn_get));
			only(prizes, joke);
			shake(result);
			// A shake that grabs makes the phone vibrate for 200 ms.
			assertEquals(200, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			showResult(result);
			assertEquals("恭喜你抢到一个笑话,开心一下吧~", text(result, R.id.bonus_result_txt_comment));
			assertEquals(joke.get("pic"), text(result, R.id.bonus_result_txt_jok));
			assertHidden(result, R.id.bonus_result_llyt_amount, R.id.bonus_result_img_pic);

			// after the next rest, tap again: a picture
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			only(prizes, picture);
			result.findViewById(R.id.bonus_result_btn_get).performClick();
			showResult(result);
			assertEquals("恭喜你抢到一张图片,欣赏一下吧~", text(result, R.id.bonus_result_txt_comment));
			assertShown(result, R.id.bonus_result_img_pic);
			assertHidden(result, R.id.bonus_result_llyt_amount, R.id.bonus_result_txt_jok);

			// back goes to the Home tab
			titleBar(result, R.id.bonus_result_title).getBtnLeft().performClick();
			Intent back = started(MainMenuActivity.class);
			// The back button's intent carries the tab id as an int inside a Bundle stored under
			// the same key, unlike the broadcast above, which puts the int straight into the
			// intent.
			assertEquals(AgentConstants.TAB_ID_HOME, back.getBundleExtra("transfer_key_for_tab").getInt("transfer_key_for_tab"));
		} finally {
			// Clearing first and then adding the copy restores the full seeded list in its
			// original order.
			prizes.clear();
			prizes.addAll(seeded);
		}
	}

	@Test
	public void redEnvelopeNeedsLogin() {
		BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();
		// Without a login the bonus screen starts LoginActivity, tagged with its own class name,
		// and finishes.
		assertEquals(BonusActivity.class.getName(), started(LoginActivity.class).getAction());
		assertTrue(bonus.isFinishing());
	}

	@Test
	public void shakeOnTheFirstPageGrabsAndShakesDuringTheRestAreIgnored() {
		loginAs(DRIVER);
		addAccelerometer();
		List<Map<String, String>> prizes = server.table("red_envelope");
		List<Map<String, String>> seeded = new ArrayList<>(prizes);
		try {
			only(prizes, seeded.get(0));
			BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();
			// The first shake on the bonus screen grabs exactly as the 抢 button does.
			shake(bonus);
			// a later event of the same shake reaches the finishing page and opens nothing more
			shake(bonus);
			BonusResultActivity result = Robolectric.buildActivity(BonusResultActivity.class, started(BonusResultActivity.class))
					.setup().get();
			// Only the first shake started a result screen; the second reached a page already
			// finishing and started nothing.
			assertNull(shadowOf(bonus).getNextStartedActivity());
			showResult(result);
			String money = user(DRIVER).get("red_envelope");
			shake(result);
			// Waits half a second of real time, not looper time, so any reply to a shake during
			// the rest would have arrived before the checks.
			long end = System.currentTimeMillis() + 500;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(View.GONE, result.findViewById(R.id.bonus_result_img_bouns_loading).getVisibility());
			// The unchanged balance shows that the shake during the rest sent no grab to the
			// server.
			assertEquals(money, user(DRIVER).get("red_envelope"));
		} finally {
			prizes.clear();
			prizes.addAll(seeded);
		}
	}

	@Test
	public void redEnvelopesRunOutShowsTheServerMessage() {
		loginAs(DRIVER);
		List<Map<String, String>> prizes = server.table("red_envelope");
		List<Map<String, String>> seeded = new ArrayList<>(prizes);
		try {
			// With no prizes left, building the result screen makes its grab request fail, and the
			// server's message is shown as a toast.
			prizes.clear();
			Robolectric.buildActivity(BonusResultActivity.class).setup().get();
			waitFor(() -> "红包已抢完".equals(latestToast()));
		} finally {
			// The table was already emptied in the try block, so adding the copy back is enough.
			prizes.addAll(seeded);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static android.app.Application RuntimeEnvironmentApp() {
		// The application returned here is the one whose shadow records sent broadcasts, which the
		// tab-reselect check reads.
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/**
	 * Expected total tonnage: the sum of ton over goods_order rows whose order_status is neither
	 * "100" nor "108", cut to a whole number without rounding. For example, rows of 30.5 and 20
	 * tons give "50".
	 */
	private String tonsTraded() {
		BigDecimal tons = BigDecimal.ZERO;
		for (Map<String, String> o : server.table("goods_order")) {
			if (!o.get("order_status").equals("100") && !o.get("order_status").equals("108")) {
				tons = tons.add(new BigDecimal(o.get("ton")));
			}
		}
		return tons.toBigInteger().toString();
	}

	private static void only(List<Map<String, String>> prizes, Map<String, String> prize) {
		// Narrows the live prize table to the single given row, so the next grab can only win that
		// prize.
		prizes.clear();
		prizes.add(prize);
	}

	/** The grab shows after its reply and at least 3 s of animation. */
	private void showResult(BonusResultActivity result) {
		// The fake clock is advanced first so the animation's minimum time passes, then the test
		// polls until the reply has made the result visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> result.findViewById(R.id.bonus_result_abosv_result).getVisibility() == View.VISIBLE);
	}

	/** The phone's accelerometer, which the screens listen to from onResume. */
	private void addAccelerometer() {
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private void shake(Activity activity) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends one reading with a strong x component on top of gravity on z to every listener,
		// then idles the looper so the handlers' posted work runs.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 0, 9.8f}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertShown(Activity activity, int... ids) {
		for (int id : ids) {
			// The resource entry name is the assertion message, so a failure names the view that
			// was wrong.
			assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	private static void assertHidden(Activity activity, int... ids) {
		for (int id : ids) {
			// Hidden means GONE here; an INVISIBLE view fails this check.
			assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
		}
	}

	private Intent clickOpens(Activity activity, int id, Class<? extends Activity> screen) {
		// drain() runs before the click, then started(screen) returns the intent that this click
		// started for the given screen.
		drain();
		activity.findViewById(id).performClick();
		return started(screen);
	}
}
