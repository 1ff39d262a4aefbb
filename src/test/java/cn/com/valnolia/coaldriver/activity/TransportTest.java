/*
 * Drives the transport screens under Robolectric against the test server's tables. Each test
 * builds an activity with setup(), waits for its asynchronous load, and clicks views. It then
 * reads the Intent the click started from the shadow and builds the next screen itself, because
 * Robolectric records started activities instead of launching them. Assertions check both what the
 * screens show and the server rows that their actions change, read through rows(), user() and
 * server.table(). ListAdapterHolder lets a test find and click a list or grid row by its visible
 * text.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ProvinceModel;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Transport routes and grabbing a waybill offer.
 */
public class TransportTest extends AppTest {

	// ---------------------------------------------------------------- transport routes

	@Test
	public void findRoutesByProvinceSearchAndMineThenFollowAndFilter() {
		// The nanoTime suffix of at most five digits gives each run a new plate and driver, so the
		// follow and waybill rows counted below belong only to this user.
		String phone = newDriver("晋B" + (System.nanoTime() % 100000));

		// Home › 我要订车: the province grid
		Activity grid = Robolectric.buildActivity(ProvinceGridActivity.class).setup().get();
		// Only the view is kept; the adapter is read on every call, so the holder can be made
		// before the load has filled the grid.
		ListAdapterHolder provinces = new ListAdapterHolder(grid, R.id.province_grid_gdv_province);
		waitFor(() -> provinces.count() > 0);
		View hebei = provinces.rowWithText("河北省");
		hebei.performClick();
		// The click only records the Intent; it is checked here and then passed to buildActivity
		// to open the list screen.
		Intent toList = shadowOf(grid).getNextStartedActivity();
		assertEquals(TransListActivity.class.getName(), toList.getComponent().getClassName());
		// The province travels as a Serializable extra under transfer_key;
		// myRoutesAndFollowNeedLogin opens the list the same way by hand.
		assertEquals("河北省", ((ProvinceModel) toList.getSerializableExtra("transfer_key")).getProvinceName());

		// the routes into 河北省
		Activity list = Robolectric.buildActivity(TransListActivity.class, toList).setup().get();
		ListAdapterHolder routes = new ListAdapterHolder(list, R.id.trans_list_lst);
		waitFor(() -> routes.count() > 0);
		// texts joins every row's shown text and doubles as the assertion message, so a failure
		// prints the whole list.
		String shown = routes.texts();
		assertTrue(shown, shown.contains("目的城市：唐山市曹妃甸区"));
		assertTrue(shown, shown.contains("目的城市：秦皇岛市海港区"));
		// A city that must be absent proves the list is filtered by the chosen province, not
		// merely non-empty.
		assertFalse(shown, shown.contains("日照市岚山区"));

		// title menu › 搜索路线: a city, then the search result
		menuItem(list, "搜索路线");
		// getLatestAlertDialog returns the most recently shown dialog, which is the search dialog
		// that menuItem just opened.
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.item_weather_coal_edt_count)).setText("唐山");
		search.findViewById(R.id.item_weather_coal_btn_commit).performClick();
		Intent toSearch = shadowOf(list).getNextStartedActivity();
		assertEquals(TransListSearchActivity.class.getName(), toSearch.getComponent().getClassName());
		Activity found = Robolectric.buildActivity(TransListSearchActivity.class, toSearch).setup().get();
		ListAdapterHolder foundRoutes = new ListAdapterHolder(found, R.id.trans_list_search_lst);
		waitFor(() -> foundRoutes.count() > 0);
		// Exactly one route matches; its row is found by its origin city, and its click passes the
		// route id as the string extra roadId.
		assertEquals(1, foundRoutes.count());
		foundRoutes.rowWithText("大同市左云县").performClick();
		Intent toInfo = shadowOf(found).getNextStartedActivity();
		assertEquals("1", toInfo.getStringExtra("roadId"));

		// the route: header, its offers, and following it
		Activity info = Robolectric.buildActivity(TransListInfoActivity.class, toInfo).setup().get();
		ListAdapterHolder offers = new ListAdapterHolder(info, R.id.trans_list_info_lst_trans);
		TextView followers = info.findViewById(R.id.trans_list_info_txt_joinds);
		// The header and the offers both have to be loaded before the follower count is parsed,
		// since parseInt throws on an empty text.
		waitFor(() -> offers.count() > 0 && "大同市左云县".equals(text(info, R.id.trans_list_info_txt_from)));
		assertEquals("关注", text(info, R.id.trans_list_info_txt_join));
		// The follower count is checked as a round trip: for example 4 becomes 5 after following
		// and returns to 4 after unfollowing.
		int before = Integer.parseInt(followers.getText().toString());
		info.findViewById(R.id.trans_list_info_llyt_join).performClick();
		assertEquals("关注成功", waitForToast());
		assertEquals("已关注", text(info, R.id.trans_list_info_txt_join));
		assertEquals(String.valueOf(before + 1), followers.getText().toString());
		// The follow must also reach the server: exactly one route_follow row for route 1 and this
		// driver.
		assertEquals(1, rows("route_follow", "route_id", "1", "user_id", user(phone).get("user_id")).size());

		// 我的路线 now holds the followed route
		menuItem(list, "我的路线");
		Intent toMine = shadowOf(list).getNextStartedActivity();
		assertEquals(TransListSearchActivity.class.getName(), toMine.getComponent().getClassName());
		Activity mine = Robolectric.buildActivity(TransListSearchActivity.class, toMine).setup().get();
		ListAdapterHolder myRoutes = new ListAdapterHolder(mine, R.id.trans_list_search_lst);
		waitFor(() -> myRoutes.count() > 0);
		assertEquals("我的路线", titleBar(mine, R.id.trans_list_search_title).getTxtTitle().getText().toString());
		assertTrue(myRoutes.texts().contains("目的城市：唐山市曹妃甸区"));

		// unfollow
		info.findViewById(R.id.trans_list_info_llyt_join).performClick();
		assertEquals("取消关注成功", waitForToast());
		assertEquals("关注", text(info, R.id.trans_list_info_txt_join));
		assertEquals(String.valueOf(before), followers.getText().toString());
		// No route_follow row remains for this driver at all, not only for route 1.
		assertTrue(rows("route_follow", "user_id", user(phone).get("user_id")).isEmpty());

		// 筛选: only locked offers
		assertEquals(2, offers.count());
		titleBar(info, R.id.trans_list_info_title).getBtnChoose().performClick();
		Intent toChoose = shadowOf(info).getNextStartedActivity();
		Activity choose = Robolectric.buildActivity(TransListChooseActivity.class, toChoose).setup().get();
		choose.findViewById(R.id.trans_list_choose_llyt_toadd).performClick();
		Dialog lockDialog = ShadowDialog.getLatestDialog();
		lockDialog.findViewById(R.id.trans_islock_have).performClick();
		assertEquals("有锁运单", text(choose, R.id.trans_list_choose_txt_lock_type));
		// reopened and left with back: no lock state is chosen any more
		choose.findViewById(R.id.trans_list_choose_llyt_toadd).performClick();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择状态", text(choose, R.id.trans_list_choose_txt_lock_type));
		choose.findViewById(R.id.trans_list_choose_llyt_toadd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.trans_islock_have).performClick();
		choose.findViewById(R.id.trans_list_choose_txt_commit).performClick();
		// Commit finishes the filter screen with result code 300. The test delivers that result to
		// the info screen itself, which then reloads its offers.
		assertTrue(choose.isFinishing());
		assertEquals(300, shadowOf(choose).getResultCode());
		shadowOf(info).receiveResult(toChoose, 300, shadowOf(choose).getResultIntent());
		// The reload is asynchronous; only the offer priced 155元/吨 should remain.
		waitFor(() -> offers.count() == 1);
		assertTrue(offers.texts(), offers.texts().contains("155元/吨"));
	}

	// ---------------------------------------------------------------- grabbing a waybill offer

	@Test
	public void viewLockedOfferAndGrabItWithItsCheckCode() {
		String phone = newDriver("晋C" + (System.nanoTime() % 100000));
		// The assertion on left_num later relies on this being the same map that the grab updates,
		// so it is read before any action.
		Map<String, String> offer = rows("trans", "trans_id", "2").get(0);
		int left = Integer.parseInt(offer.get("left_num"));

		// route › the locked offer
		Activity info = Robolectric.buildActivity(TransListInfoActivity.class, new Intent().putExtra("roadId", "1")).setup().get();
		ListAdapterHolder offers = new ListAdapterHolder(info, R.id.trans_list_info_lst_trans);
		waitFor(() -> offers.count() > 0);
		offers.rowWithText("155元/吨").performClick();
		Intent toDetail = shadowOf(info).getNextStartedActivity();
		assertEquals(TransDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		Activity detail = Robolectric.buildActivity(TransDetailActivity.class, toDetail).setup().get();
		// A non-empty freight text marks the asynchronous detail load as finished.
		waitFor(() -> text(detail, R.id.trans_detail_txt_freight).length() > 0);
		String shown = shownTexts(detail);
		assertTrue(shown, shown.contains("155元/吨"));
		assertTrue(shown, shown.contains("6000(±100)Kcal/kg"));
		assertTrue(shown, shown.contains(left + "单"));
		assertTrue(shown, shown.contains("活动专线，凭校验码抢单。"));
		assertTrue(shown, shown.contains("校验码"));
		// No subsidy text is shown for this offer.
		assertFalse(shown, shown.contains("补贴"));

		// menu › 路线规划
		menuItem(detail, "路线规划");
		Intent toPlan = shadowOf(detail).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), toPlan.getComponent().getClassName());
		// Route planning receives the loading and unloading place names as string extras.
		assertEquals("左云县晋源煤矿一号提煤点", toPlan.getStringExtra("address_from_place"));
		assertEquals("曹妃甸港煤炭码头", toPlan.getStringExtra("address_to_place"));

		// a locked offer needs its check code
		detail.findViewById(R.id.trans_detail_btn_submit).performClick();
		assertEquals("校验码为空无法抢单，请填写校验码", latestToast());
		type(detail, R.id.trans_detail_edt_trans_num, "8866");
		detail.findViewById(R.id.trans_detail_btn_submit).performClick();
		// The grab is sent only after 确定 in the confirm dialog.
		clickDialogButton("是否确认抢单", "确定");
		assertEquals("抢单成功", waitForToast());
		// Exactly one waybill for this driver and offer exists, carrying the trans_status value
		// 121.
		assertEquals(1, rows("waybill", "trans_id", "2", "user_id", user(phone).get("user_id"), "trans_status", "121").size());
		// One unit is taken from the offer, for example left_num 10 becomes 9.
		assertEquals(String.valueOf(left - 1), offer.get("left_num"));
		// The grabbed trans_id is also kept on the device through AgentUtils.
		assertEquals("2", AgentUtils.getKeyValue(context(), "trans_id"));

		// 是否进行装车预约? 是 › the bay numbers
		clickDialogButton("是否进行装车预约?", "是");
		// Answering 是 opens the row-number screen and finishes the detail screen.
		assertEquals(PersonalRowNumberActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());

		// 已抢司机 lists this driver
		detail.findViewById(R.id.trans_detail_btn_driver_list).performClick();
		Intent toDrivers = shadowOf(detail).getNextStartedActivity();
		// The driver list is opened for this offer's trans_id as a string extra.
		assertEquals("2", toDrivers.getStringExtra("trans_id"));
		Activity drivers = Robolectric.buildActivity(FreezeTransDriverListActivity.class, toDrivers).setup().get();
		ListAdapterHolder rows = new ListAdapterHolder(drivers, R.id.freeze_trans_list_lst_order);
		waitFor(() -> rows.count() > 0);
		// The new driver is matched in the list by the license_number from its server user row.
		assertTrue(rows.texts(), rows.texts().contains(user(phone).get("license_number")));
	}

	/**
	 * With an empty plate, the grab stops at the plate check: a toast, the profile screen, and no
	 * waybill.
	 */
	@Test
	public void grabbingWithoutPlateAsksForItAndOpensProfile() {
		String phone = newDriver("");
		Activity detail = openOffer("1");
		detail.findViewById(R.id.trans_detail_btn_submit).performClick();
		assertEquals("请先完善车牌号", latestToast());
		assertEquals(ImprovePersonalInformationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rows("waybill", "user_id", user(phone).get("user_id")).isEmpty());
	}

	@Test
	public void wrongCheckCodeIsRefusedAndNotNowOpensMyWaybills() {
		String phone = newDriver("晋D" + (System.nanoTime() % 100000));
		Activity detail = openOffer("2");
		// A wrong code passes the local empty check and the confirmation; the server then refuses
		// it, and no waybill is written.
		type(detail, R.id.trans_detail_edt_trans_num, "1111");
		detail.findViewById(R.id.trans_detail_btn_submit).performClick();
		clickDialogButton("是否确认抢单", "确定");
		assertEquals("校验码错误", waitForToast());
		assertTrue(rows("waybill", "user_id", user(phone).get("user_id")).isEmpty());

		// Offer 1 is grabbed without typing any code, and the grab succeeds.
		Activity open = openOffer("1");
		open.findViewById(R.id.trans_detail_btn_submit).performClick();
		clickDialogButton("是否确认抢单", "确定");
		assertEquals("抢单成功", waitForToast());
		// 暂不 declines the loading appointment and goes to the order center instead of the
		// row-number screen.
		clickDialogButton("是否进行装车预约?", "暂不");
		assertEquals(TransOrderCenterActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myRoutesAndFollowNeedLogin() {
		// Saving an empty UserInfoModel leaves no logged-in user, so following and 我的路线 both lead
		// to login.
		AgentUtils.saveUserInfo(context(), new UserInfoModel());
		Activity info = Robolectric.buildActivity(TransListInfoActivity.class, new Intent().putExtra("roadId", "2")).setup().get();
		waitFor(() -> text(info, R.id.trans_list_info_txt_from).length() > 0);
		// The count is taken before the click to show that the click wrote nothing to the server.
		int followers = server.table("route_follow").size();
		info.findViewById(R.id.trans_list_info_llyt_join).performClick();
		Intent login = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// LoginActivity receives the calling screen's class name as its Intent action.
		assertEquals(TransListInfoActivity.class.getName(), login.getAction());
		assertEquals(followers, server.table("route_follow").size());

		// The province is built by hand with the fields the grid would pass, so the list opens
		// without the grid.
		ProvinceModel hebei = new ProvinceModel();
		hebei.setId("2");
		hebei.setProvinceName("河北省");
		Activity list = Robolectric.buildActivity(TransListActivity.class, new Intent().putExtra("transfer_key", hebei)).setup().get();
		menuItem(list, "我的路线");
		login = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(TransListActivity.class.getName(), login.getAction());
	}

	@Test
	public void noProvincesClosesTheGrid() {
		// server.table returns the list the server answers from, so clearing it empties the next
		// province response. The saved copy is put back in finally so later tests still see
		// provinces.
		java.util.List<Map<String, String>> provinces = server.table("province");
		java.util.List<Map<String, String>> saved = new java.util.ArrayList<>(provinces);
		provinces.clear();
		try {
			Activity grid = Robolectric.buildActivity(ProvinceGridActivity.class).setup().get();
			// The empty-data dialog appears only after the asynchronous load; its 确定 finishes the
			// grid.
			waitFor(() -> dialogTexts().contains("没有获取到省份数据"));
			clickDialogButton("没有获取到省份数据", "确定");
			assertTrue(grid.isFinishing());
		} finally {
			provinces.addAll(saved);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the detail of an offer of route 1 as its row does. */
	private Activity openOffer(String transId) {
		// get(0) throws if no offer has this id. is_lock is copied so the model carries the lock
		// state a list row would, and parseInt fails if that column is missing.
		Map<String, String> t = rows("trans", "trans_id", transId).get(0);
		TransOrderModel model = new TransOrderModel();
		model.setTransId(transId);
		model.setLockStatus(Integer.parseInt(t.get("is_lock")));
		// The detail receives the model as a Serializable extra under transfer_key rather than a
		// roadId.
		Activity detail = Robolectric.buildActivity(TransDetailActivity.class, new Intent().putExtra("transfer_key", model)).setup().get();
		waitFor(() -> text(detail, R.id.trans_detail_txt_freight).length() > 0);
		return detail;
	}

	/** The rows of a list or grid of a screen, as the adapter makes them. */
	private static final class ListAdapterHolder {
		/**
		 * The AdapterView is found once; its adapter is read afresh on each call because the
		 * screen sets it only after loading.
		 */
		private final AdapterView<?> view;

		ListAdapterHolder(Activity a, int id) {
			view = a.findViewById(id);
		}

		int count() {
			Adapter ad = view.getAdapter();
			// A view without an adapter yet counts as empty, so a waitFor condition can be checked
			// before the load.
			return ad == null ? 0 : ad.getCount();
		}

		View row(int i) {
			return AppTest.row(view, i);
		}

		View rowWithText(String text) {
			// The first row whose shown text contains the text wins; this is a substring match, so
			// a city name also matches a longer address.
			for (int i = 0; i < count(); i++) {
				View row = row(i);
				if (shownTexts(row).contains(text)) {
					return row;
				}
			}
			// The failure lists every row's text so the message shows what was there instead.
			throw new AssertionError("no row with " + text + " in\n" + texts());
		}

		String texts() {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < count(); i++) {
				// Each row's texts end with a -- line, for example "A B--\nC D--\n" for two rows.
				b.append(shownTexts(row(i))).append("--\n");
			}
			return b.toString();
		}
	}
}
