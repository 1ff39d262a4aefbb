/*
 * Drives the shipping-address, route and message screens against the shared server. Each test
 * checks both what a screen shows and which rows it leaves in the address, driver_line, message
 * and message_read tables. A test starts from a driver made by the base class, builds or opens
 * screens, and acts like a user through row menus, spinners and dialogs. It waits on the main
 * looper for the server's replies before asserting. The helpers at the end add an address through
 * the form, seed rows straight into a table, open a row's menu and read a spinner's choice.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shipping addresses, often-run routes and system messages.
 */
public class AddressRouteMessageTest extends MineScreensBase {

	// ---------------------------------------------------------------- shipping addresses

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() {
		// me is the user's server row; its user_id picks this user's rows out of the shared
		// tables.
		Map<String, String> me = driver("", "1", "0.00");
		ActivityController<PersonalShippingActivity> shipping = fromMine(2, PersonalShippingActivity.class);
		ListView list = shipping.get().findViewById(R.id.personal_shipping_lst_address);
		loaded();
		// A fresh driver has no addresses yet, so the list starts empty.
		assertEquals(0, list.getAdapter().getCount());

		// 添加: receiver, phone, province/city/county, detail ('-' and ';' are dropped).
		addAddress(shipping.get(), "周七", "13900000029", "山西", "太原", "迎泽区", "迎泽大街-8号;");
		// The address column joins province, city, county and detail with '-', after the form has
		// dropped the '-' and ';' typed in the detail. The first address a user adds is stored as
		// default, with is_default "1".
		Map<String, String> first = rows("address", "user_id", me.get("user_id"), "receiver", "周七").get(0);
		assertEquals("山西-太原-迎泽区-迎泽大街8号", first.get("address"));
		assertEquals("13900000029", first.get("mobile"));
		assertEquals("1", first.get("is_default"));
		addAddress(shipping.get(), "吴八", "13900000030", "北京", "北京", "西城区", "金融街1号");
		Map<String, String> second = rows("address", "user_id", me.get("user_id"), "receiver", "吴八").get(0);
		assertEquals("北京-北京-西城区-金融街1号", second.get("address"));
		// A later address is not made default on its own.
		assertEquals("0", second.get("is_default"));

		// The list reloads on return; the first address carries the default marker.
		shipping.pause().resume();
		// pause then resume is the return from the form. The reload is asynchronous, hence the
		// wait for two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View firstRow = rowWith(list, "周七");
		assertTrue(shownTexts(firstRow).contains("山西-太原-迎泽区-迎泽大街8号"));
		// The default marker is VISIBLE on the default row and GONE on the others.
		assertEquals(View.VISIBLE, firstRow.findViewById(R.id.item_personal_address_moren).getVisibility());
		assertEquals(View.GONE, rowWith(list, "吴八").findViewById(R.id.item_personal_address_moren).getVisibility());

		// 设为默认 on the second moves the marker.
		menu(rowWith(list, "吴八"), 2);
		// The waits read the row maps taken earlier, which show the server's change once it has
		// landed.
		waitFor(() -> "1".equals(second.get("is_default")));
		// Only one address is default at a time, so setting the second clears the first.
		assertEquals("0", first.get("is_default"));
		// The list redraws only after the server replies, so the moved marker is awaited instead
		// of checked at once.
		waitFor(() -> rowWith(list, "吴八").findViewById(R.id.item_personal_address_moren).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rowWith(list, "周七").findViewById(R.id.item_personal_address_moren).getVisibility());

		// 修改 opens the form filled from the address.
		menu(rowWith(list, "周七"), 0);
		// Menu entry 0 opens the form titled 修改地址. The stored address is split back into the three
		// spinners and the detail field.
		PersonalShippingAddActivity edit = open(PersonalShippingAddActivity.class);
		assertEquals("修改地址", titleBar(edit, R.id.personal_shipping_add_title).getTxtTitle().getText().toString());
		// Settling lets the province, city and county spinners fill in turn before their
		// selections are read.
		settle();
		assertEquals("山西", selected(edit, R.id.personal_shipping_add_spn_sheng));
		assertEquals("太原", selected(edit, R.id.personal_shipping_add_spn_shi));
		assertEquals("迎泽区", selected(edit, R.id.personal_shipping_add_spn_xian));
		assertEquals("迎泽大街8号", text(edit, R.id.personal_shipping_add_edt_add));
		type(edit, R.id.personal_shipping_add_edt_phone, "13900000031");
		// Only the county changes. Province, city and detail stay, so the stored address differs
		// only in its county part.
		pick((Spinner) edit.findViewById(R.id.personal_shipping_add_spn_xian), "小店区");
		edit.findViewById(R.id.personal_shipping_add_btn_commit).performClick();
		assertEquals("修改成功", waitForToast());
		// A successful save finishes the form.
		assertTrue(edit.isFinishing());
		assertEquals("13900000031", first.get("mobile"));
		assertEquals("山西-太原-小店区-迎泽大街8号", first.get("address"));

		// 删除 asks first.
		menu(rowWith(list, "吴八"), 1);
		// Delete asks for confirmation in a dialog before any request is sent.
		assertTrue(dialogTexts().contains("是否删除"));
		clickDialogButton("确定");
		assertEquals("删除成功！", waitForToast());
		// The screen reloads its list while the delete is on its way, so what it shows next depends
		// on which reply comes first; the server no longer holds the address.
		assertTrue(rows("address", "user_id", me.get("user_id"), "receiver", "吴八").isEmpty());
	}

	@Test
	public void orderSubmissionPicksAnAddressButCannotDeleteTheChosenOne() {
		Map<String, String> me = driver("", "1", "0.00");
		// The rows are seeded with fixed ids, so the test knows which id the order already uses
		// and which address it picks.
		Map<String, String> home = address(me, "a6j29p-1", "郑九", "山西-大同-城区-御河路2号");
		address(me, "a6j29p-2", "王十", "山西-朔州-朔城区-开发路3号");
		// The action names OrderSubmitActivity, which puts the list in pick mode. transfer_key
		// holds the id of the address the order already uses.
		Intent intent = new Intent(context(), PersonalShippingActivity.class)
				.setAction(OrderSubmitActivity.class.getName()).putExtra("transfer_key", "a6j29p-2");
		PersonalShippingActivity picker = Robolectric.buildActivity(PersonalShippingActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.personal_shipping_lst_address);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Deleting the address the order uses is refused in a dialog, and the row stays on the
		// server.
		menu(rowWith(list, "王十"), 1);
		assertTrue(dialogTexts().contains("已选择此地址，无法删除"));
		clickDialogButton("确定");
		assertFalse(rows("address", "user_id", me.get("user_id"), "receiver", "王十").isEmpty());

		// getPositionForView maps the laid-out row back to its adapter position for
		// performItemClick.
		int position = list.getPositionForView(rowWith(list, "郑九"));
		// In pick mode, tapping a row asks whether to choose that address.
		list.performItemClick(rowWith(list, "郑九"), position, position);
		assertTrue(dialogTexts().contains("是否选择此地址"));
		clickDialogButton("确定");
		assertTrue(picker.isFinishing());
		// The order screen gets back result code 1 and the chosen address as a
		// PersonalShoppingModel under transfer_key.
		assertEquals(1, shadowOf(picker).getResultCode());
		PersonalShoppingModel chosen = (PersonalShoppingModel) shadowOf(picker).getResultIntent()
				.getSerializableExtra("transfer_key");
		assertEquals(home.get("address_id"), chosen.getAddressId());
		assertEquals("山西-大同-城区-御河路2号", chosen.getAddress());
	}

	@Test
	public void addressFormNeedsEveryField() {
		driver("", "1", "0.00");
		// The form is opened directly with the state extra "1", without going through the list.
		Intent intent = new Intent(context(), PersonalShippingAddActivity.class).putExtra("state", "1");
		PersonalShippingAddActivity add = Robolectric.buildActivity(PersonalShippingAddActivity.class, intent).setup().get();
		type(add, R.id.personal_shipping_add_edt_name, "周七");
		type(add, R.id.personal_shipping_add_edt_add, "迎泽大街8号");
		// With the phone left empty, the form shows a toast at once and stays open. That is why
		// latestToast needs no wait.
		add.findViewById(R.id.personal_shipping_add_btn_commit).performClick();
		assertEquals("您的信息没填完整，请重新输入", latestToast());
		assertFalse(add.isFinishing());
	}

	// ---------------------------------------------------------------- often-run routes

	@Test
	public void routesAreAddedEditedAndDeleted() {
		Map<String, String> me = driver("", "1", "0.00");
		// Built directly, without going through the Mine tab.
		ActivityController<OftenRunWayActivity> routes = Robolectric.buildActivity(OftenRunWayActivity.class).setup();
		ListView list = routes.get().findViewById(R.id.often_run_way_lst_address);
		loaded();
		assertEquals(0, list.getAdapter().getCount());

		routes.get().findViewById(R.id.often_run_way_rlyt_add).performClick();
		AddOftenRunWayActivity add = open(AddOftenRunWayActivity.class);
		// Submitting with no detail fails on the spot with a toast. The region spinners are then
		// chosen in order, because each one fills the next.
		add.findViewById(R.id.add_often_run_way_btn_commit).performClick();
		assertEquals("您的详细地址没填，请重新输入", latestToast());
		pick((Spinner) add.findViewById(R.id.add_often_run_way_spn_sheng), "山西");
		pick((Spinner) add.findViewById(R.id.add_often_run_way_spn_shi), "大同");
		pick((Spinner) add.findViewById(R.id.add_often_run_way_spn_xian), "南郊区");
		type(add, R.id.add_often_run_way_edt_add, "云冈路");
		add.findViewById(R.id.add_often_run_way_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertTrue(add.isFinishing());
		Map<String, String> route = rows("driver_line", "user_id", me.get("user_id"), "address", "云冈路").get(0);
		// The route row keeps the region joined with '-' in city and the detail alone in address.
		assertEquals("山西-大同-南郊区", route.get("city"));

		// The list does not reload on return; pulling it down does.
		routes.get().onHeaderRefresh(null);
		// The reload after the pull-down callback is asynchronous, so the count is awaited.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The row shows region and detail joined as one text.
		rowWith(list, "山西-大同-南郊区-云冈路");

		// Tap › 修改: the form comes filled; saving the route with the detail unchanged is allowed.
		rowWith(list, "云冈路").performClick();
		// Tapping a row opens a list dialog in which item 0 is edit and item 1 is delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddOftenRunWayActivity edit = open(AddOftenRunWayActivity.class);
		settle();
		assertEquals("山西", selected(edit, R.id.add_often_run_way_spn_sheng));
		assertEquals("大同", selected(edit, R.id.add_often_run_way_spn_shi));
		assertEquals("南郊区", selected(edit, R.id.add_often_run_way_spn_xian));
		assertEquals("云冈路", text(edit, R.id.add_often_run_way_edt_add));
		pick((Spinner) edit.findViewById(R.id.add_often_run_way_spn_shi), "朔州");
		type(edit, R.id.add_often_run_way_edt_add, "开发路");
		edit.findViewById(R.id.add_often_run_way_btn_commit).performClick();
		assertEquals("修改成功", waitForToast());
		assertTrue(edit.isFinishing());
		assertEquals("开发路", route.get("address"));
		// After the city changes, the county is whatever the county spinner falls back to, so only
		// the province and city part is checked.
		assertTrue(route.get("city"), route.get("city").startsWith("山西-朔州-"));

		// Tap › 删除 › 确定.
		routes.get().onHeaderRefresh(null);
		// The wait is on the shown text, not the count, because the count was already 1 before the
		// edit.
		waitFor(() -> shownTexts(list).contains("开发路"));
		rowWith(list, "开发路").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(dialogTexts().contains("是否删除"));
		clickDialogButton("确定");
		assertEquals("删除成功！", waitForToast());
		// The list is already empty by the time the success toast appears.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(rows("driver_line", "user_id", me.get("user_id"), "address", "开发路").isEmpty());
	}

	@Test
	public void routeEditRefusesADetailThatEqualsTheStoredRegion() {
		Map<String, String> me = driver("", "1", "0.00");
		// The route is seeded with a known region and detail, so the edit can type the region text
		// into the detail field.
		Map<String, String> route = new LinkedHashMap<>();
		route.put("address_id", "a6j30c-1");
		route.put("user_id", me.get("user_id"));
		route.put("city", "山西-太原-小店区");
		route.put("address", "坞城路");
		server.table("driver_line").add(route);
		ActivityController<OftenRunWayActivity> routes = Robolectric.buildActivity(OftenRunWayActivity.class).setup();
		ListView list = routes.get().findViewById(R.id.often_run_way_lst_address);
		waitFor(() -> list.getAdapter().getCount() == 1);
		rowWith(list, "坞城路").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddOftenRunWayActivity edit = open(AddOftenRunWayActivity.class);

		// A detail equal to the stored region text counts as no change. The form refuses to save,
		// and the server row keeps its detail.
		type(edit, R.id.add_often_run_way_edt_add, "山西-太原-小店区");
		edit.findViewById(R.id.add_often_run_way_btn_commit).performClick();
		assertEquals("您没有进行修改，无法保存", latestToast());
		assertFalse(edit.isFinishing());
		assertEquals("坞城路", route.get("address"));
	}

	// ---------------------------------------------------------------- system messages

	@Test
	public void messagesAreListedReadAndClearTheNewMessageFlag() {
		Map<String, String> me = driver("", "1", "0.00");
		// This message belongs to the user, so it should appear under 我的消息 and not in the system
		// list checked first.
		Map<String, String> mine = new LinkedHashMap<>();
		mine.put("user_id", me.get("user_id"));
		mine.put("msg_type", "1");
		mine.put("title", "运费已到账");
		mine.put("content", "运单a6j33的运费已转入您的钱包。");
		mine.put("dateline", "2025-06-01 08:30:00");
		server.table("message").add(mine);
		mine.put("msg_id", "a6j33-1");
		// The flag is set to "1" so the test can see that opening the list resets it to "0".
		AgentUtils.saveNewMsgStatus(context(), "1");

		// Mine tab › message icon.
		ActivityController<PersonalCenterActivity> center = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		titleBar(center.get(), R.id.personal_center_title).getBtnMsg().performClick();
		SystemMessageListActivity messages = open(SystemMessageListActivity.class);
		// Opening the message list clears the flag at once, before any message has loaded.
		assertEquals("0", AgentUtils.getNewMsgStatus(context()));
		ListView list = messages.findViewById(R.id.system_message_list_lstv);
		// The system list shows a message the server already holds, not the user's own; its title
		// is used to find its row.
		waitFor(() -> shownTexts(list).contains("端午节运输提示"));
		assertFalse(shownTexts(list).contains("运费已到账"));

		// A row opens its detail, which the server marks read.
		View row = rowWith(list, "端午节运输提示");
		// The list row shows only the month and day of the stored time, while the detail shows the
		// full time.
		assertTrue(shownTexts(row).contains("05-28"));
		row.performClick();
		MessageDetailActivity detail = open(MessageDetailActivity.class);
		waitFor(() -> text(detail, R.id.message_detail_txt_title).equals("端午节运输提示"));
		assertEquals("2025-05-28 09:00:00", text(detail, R.id.message_detail_txt_time));
		assertTrue(text(detail, R.id.message_detail_txt_content).startsWith("端午期间部分路段车流较大"));
		// Opening the detail leaves a message_read row for this user on the server.
		assertFalse(rows("message_read", "user_id", me.get("user_id")).isEmpty());
		titleBar(detail, R.id.message_detail_title).getBtnLeft().performClick();
		assertTrue(detail.isFinishing());
		// Back finishes the detail without starting another screen.
		assertNull(shadowOf(detail).getNextStartedActivity());

		// 我的消息 lists the user's own messages.
		messages.findViewById(R.id.system_message_list_llyt_my).performClick();
		// Switching to 我的消息 replaces the list's contents, so the system message is no longer
		// shown.
		waitFor(() -> shownTexts(list).contains("运费已到账"));
		assertFalse(shownTexts(list).contains("端午节运输提示"));
	}

	@Test
	public void myMessagesNeedALogin() {
		// An empty UserInfoModel has no name or password, so isLogined is false.
		AgentUtils.saveUserInfo(context(), new cn.com.valnolia.coaldriver.model.UserInfoModel());
		SystemMessageListActivity messages = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		messages.findViewById(R.id.system_message_list_llyt_my).performClick();
		// The login screen is started with CircleForumListActivity's class name as its action.
		Intent login = shadowOf(messages).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CircleForumListActivity.class.getName(), login.getAction());
	}

	// ---------------------------------------------------------------- helpers

	/** 添加 on the address list, the form filled, 保存. */
	private void addAddress(PersonalShippingActivity shipping, String name, String phone, String province, String city,
			String county, String detail) {
		shipping.findViewById(R.id.personal_shipping_rlyt_add).performClick();
		PersonalShippingAddActivity add = open(PersonalShippingAddActivity.class);
		type(add, R.id.personal_shipping_add_edt_name, name);
		type(add, R.id.personal_shipping_add_edt_phone, phone);
		pick((Spinner) add.findViewById(R.id.personal_shipping_add_spn_sheng), province);
		pick((Spinner) add.findViewById(R.id.personal_shipping_add_spn_shi), city);
		pick((Spinner) add.findViewById(R.id.personal_shipping_add_spn_xian), county);
		type(add, R.id.personal_shipping_add_edt_add, detail);
		// Waiting for the toast and checking that the form finished make sure the server row
		// exists before the next step.
		add.findViewById(R.id.personal_shipping_add_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertTrue(add.isFinishing());
	}

	/**
	 * Writes an address straight into the server table as not default, with a fixed mobile, and
	 * returns the row for later checks.
	 */
	private Map<String, String> address(Map<String, String> user, String id, String receiver, String address) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("address_id", id);
		row.put("user_id", user.get("user_id"));
		row.put("receiver", receiver);
		row.put("mobile", "13900000000");
		row.put("address", address);
		row.put("is_default", "0");
		server.table("address").add(row);
		return row;
	}

	/** The row's button, then an entry of its menu (修改, 删除, 设为默认). */
	private static void menu(View row, int item) {
		// The dialog opened by the row's button is the latest AlertDialog, and clickOnItem picks
		// an entry by index.
		row.findViewById(R.id.item_personal_address_btn).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
	}

	private static String selected(Activity activity, int id) {
		// String.valueOf makes a missing selection read as "null" instead of throwing.
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}
}
