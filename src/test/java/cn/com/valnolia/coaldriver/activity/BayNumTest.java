/*
 * Drives the driver's loading-slot screens under Robolectric against the test server's bay_number
 * table. Each test logs a phone in, seeds or clears that user's rows, builds an activity, clicks
 * through it, then waits for a list, panel or toast. It then checks both what the screen shows and
 * which rows the server holds. The helpers read and write bay_number directly, so a test sets its
 * starting rows before building any screen. That is also why clearNumbers runs first wherever a
 * test reads numbers(DRIVER).get(0) or counts rows.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Bay numbers: booking a loading slot at a colliery and viewing / cancelling it.
 */
public class BayNumTest extends AppTest {

	/**
	 * Phone of a user with a plate: the cancel test expects 晋A12345, which giveNumber copies from
	 * this user's license_number. 13800000002 below is a user without one.
	 */
	private static final String DRIVER = "13800000001";

	@Test
	public void driverBooksSlotFromDiscover() {
		loginAs(DRIVER);
		// With the driver's rows removed, the booking made below is the only row, so
		// numbers(DRIVER).get(0) is certainly that booking.
		clearNumbers(DRIVER);

		// Discover › 排行: my numbers, none yet
		Activity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		discover.findViewById(R.id.discover_llyt_row_num).performClick();
		Activity mine = open(PersonalRowNumberActivity.class);
		// The empty-state panel turning visible shows the list load finished with no number, so
		// the screen button is in its booking state before it is clicked.
		waitFor(() -> mine.findViewById(R.id.personal_row_number_llyt_nonum).getVisibility() == View.VISIBLE);
		screenButton(mine).performClick();

		// colliery, then the day after tomorrow (every slot of it is 3 h ahead)
		Activity select = open(BayNumSelectActivity.class);
		ListView coal = select.findViewById(R.id.bay_num_select_nslv_coal);
		select.findViewById(R.id.bay_num_select_llyt_coal).performClick();
		waitFor(() -> coal.getChildCount() > 0);
		rowWith(coal, "晋源煤矿").performClick();
		ListView dates = select.findViewById(R.id.bay_num_select_nslv_date);
		waitFor(() -> dates.getChildCount() == 3);
		// Picks the third of the three date rows, passing 2 as both position and id.
		dates.performItemClick(dates.getChildAt(2), 2, 2);
		// Read after the pick, so the booked row's num_date can be compared with the exact text
		// the screen showed.
		String day = ((TextView) select.findViewById(R.id.bay_num_select_txt_date)).getText().toString();
		select.findViewById(R.id.bay_num_select_btn_next).performClick();

		// 下午 tab, second slot, confirm
		ActivityController<NumListActivity> slotsScreen = Robolectric.buildActivity(NumListActivity.class,
				started(NumListActivity.class)).setup();
		// The controller is kept so the screen can be paused and resumed later in this test;
		// started(...) gives the slot list the same extras the select screen sent.
		Activity slots = slotsScreen.get();
		ListView list = slots.findViewById(R.id.num_list_list_lstv);
		waitFor(() -> list.getChildCount() > 0);
		slots.findViewById(R.id.num_list_llyt_time_afternoon).performClick();
		waitFor(() -> shownTexts(list).contains("15:00-17:00"));
		rowWith(list, "15:00-17:00").performClick();
		slots.findViewById(R.id.num_list_btn_bay).performClick();
		clickDialogButton("领取");
		assertEquals("领取成功!", waitForToast());

		// Read straight from the server table, so these checks prove the booking was stored and
		// not only announced by the toast; bay_type "0" is the unconfirmed state, as giveNumber's
		// comment says.
		Map<String, String> booked = numbers(DRIVER).get(0);
		assertEquals("晋源煤矿", booked.get("colliery_name"));
		assertEquals(day, booked.get("num_date"));
		assertEquals("15:00-17:00", booked.get("can_time"));
		assertEquals("0", booked.get("bay_type"));
		// On success the slot screen moves on to the driver's number list.
		assertEquals(PersonalRowNumberActivity.class.getName(),
				shadowOf(slots).getNextStartedActivity().getComponent().getClassName());

		// back on the slots: they load again, the early ones under the early tab
		slotsScreen.pause().resume();
		waitFor(() -> shownTexts(list).contains("05:00-07:00"));
		// The selected tab is read through the drawable resource each background was created from:
		// tab_left_press marks the early tab as selected, and tab_middle_default marks the
		// afternoon tab as not selected.
		assertEquals(R.drawable.tab_left_press,
				shadowOf(slots.findViewById(R.id.num_list_llyt_time_early).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_middle_default,
				shadowOf(slots.findViewById(R.id.num_list_llyt_time_afternoon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void driverCancelsUnconfirmedNumber() {
		loginAs(DRIVER);
		clearNumbers(DRIVER);
		// Seeded straight into the table as an unconfirmed number, so the screen opens with
		// exactly one row and the button offers cancelling.
		Map<String, String> number = giveNumber(DRIVER, "0");

		Activity mine = Robolectric.buildActivity(PersonalRowNumberActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.personal_row_number_list);
		waitFor(() -> list.getChildCount() == 1);
		String shown = shownTexts(mine);
		// The full screen text is the failure message, so a failed check prints what was actually
		// shown.
		assertTrue(shown, shown.contains("兴达煤矿") && shown.contains("未确认") && shown.contains("晋A12345")
				&& shown.contains("只能排当前3小时后的号牌"));
		Button button = screenButton(mine);
		assertEquals("取消排号", button.getText().toString());

		button.performClick();
		assertTrue(dialogTexts().contains("是否取消"));
		clickDialogButton("确定");
		assertEquals("取消成功", waitForToast());
		// List.contains compares map contents with equals, so this proves the seeded row is gone
		// from the server and not just hidden on screen.
		assertFalse(server.table("bay_number").contains(number));
		assertEquals("领取电子号牌", button.getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.personal_row_number_llyt_nonum).getVisibility());
	}

	@Test
	public void confirmedNumberLeadsToANewOne() {
		loginAs(DRIVER);
		clearNumbers(DRIVER);
		// A confirmed number (bay_type "1") does not block booking, so the same button offers a
		// new number.
		giveNumber(DRIVER, "1");

		Activity mine = Robolectric.buildActivity(PersonalRowNumberActivity.class).setup().get();
		waitFor(() -> shownTexts(mine).contains("已确认"));
		Button button = screenButton(mine);
		assertEquals("领取电子号牌", button.getText().toString());
		button.performClick();
		assertEquals(BayNumSelectActivity.class.getName(),
				shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myNumbersNeedALogin() {
		// No loginAs here: the screen sends the user to LoginActivity with its own class name as
		// the action, and finishes itself.
		Activity mine = Robolectric.buildActivity(PersonalRowNumberActivity.class).setup().get();
		Intent login = shadowOf(mine).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PersonalRowNumberActivity.class.getName(), login.getAction());
		assertTrue(mine.isFinishing());
	}

	@Test
	public void driverWithoutPlateIsSentToPersonalInfo() {
		loginAs("13800000002");
		Activity select = Robolectric.buildActivity(BayNumSelectActivity.class).setup().get();
		assertEquals("请先完善车牌号", latestToast());
		assertTrue(select.isFinishing());
		assertEquals(PersonalInfoActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dayWithoutBookableSlotAsksForATime() {
		loginAs(DRIVER);
		// yesterday: no slot of it starts 3 h from now
		Activity slots = Robolectric.buildActivity(NumListActivity.class, numListIntent(-1)).setup().get();
		waitFor(() -> slots.findViewById(R.id.num_list_txt_no_num).getVisibility() == View.VISIBLE);
		slots.findViewById(R.id.num_list_btn_bay).performClick();
		assertEquals("请选择一个预约时间", latestToast());
	}

	@Test
	public void onlyOneUnconfirmedNumberAtATime() {
		loginAs(DRIVER);
		clearNumbers(DRIVER);
		// An unconfirmed number already exists, so the server refuses a second booking and the row
		// count stays at one.
		giveNumber(DRIVER, "0");

		Activity slots = Robolectric.buildActivity(NumListActivity.class, numListIntent(2)).setup().get();
		ListView list = slots.findViewById(R.id.num_list_list_lstv);
		waitFor(() -> list.getChildCount() > 0);
		slots.findViewById(R.id.num_list_btn_bay).performClick();
		clickDialogButton("领取");
		assertEquals("每次只能排一个号，确认或取消后可以再次领取", waitForToast());
		assertEquals(1, numbers(DRIVER).size());
	}

	// ---------------------------------------------------------------- helpers

	/** A number the back office gave the user earlier (bay_type 0 unconfirmed, 1 confirmed). */
	private Map<String, String> giveNumber(String phone, String bayType) {
		Map<String, String> row = new java.util.LinkedHashMap<>();
		// Ids follow the table size: with 3 rows already present the new row gets 90003.
		row.put("number_id", String.valueOf(90000 + server.table("bay_number").size()));
		row.put("user_id", user(phone).get("user_id"));
		row.put("colliery_id", "2");
		row.put("colliery_name", "兴达煤矿");
		row.put("num_date", "2025-06-01");
		row.put("can_time_id", "8");
		row.put("can_time", "09:00-11:00");
		row.put("number", "7");
		row.put("license_number", user(phone).get("license_number"));
		row.put("bay_type", bayType);
		server.table("bay_number").add(row);
		return row;
	}

	/** What BayNumSelectActivity hands on for colliery 1 and a day counted from today. */
	private static Intent numListIntent(int days) {
		// Counts days from the current date: -1 is yesterday and 2 is the day after tomorrow,
		// formatted as yyyy-MM-dd with colliery id "1".
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, days);
		return new Intent().putExtra("orefield_id", "1")
				.putExtra("can_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
	}

	private java.util.List<Map<String, String>> numbers(String phone) {
		return rows("bay_number", "user_id", user(phone).get("user_id"));
	}

	private void clearNumbers(String phone) {
		// Removes only this user's rows, matched by user_id, and leaves other users' numbers in
		// place.
		server.table("bay_number").removeAll(numbers(phone));
	}

	/** The screen's own 取消排号/领取电子号牌 button (list rows hold one with the same id). */
	private static Button screenButton(Activity mine) {
		// Only the direct children of the root are scanned, so a button with the same id inside a
		// list row is never returned.
		ViewGroup root = mine.findViewById(R.id.personal_row_number_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getId() == R.id.personal_row_number_btn_cancellation) {
				return (Button) root.getChildAt(i);
			}
		}
		// Fails the test when the screen has no such button.
		throw new AssertionError("no button");
	}
}
