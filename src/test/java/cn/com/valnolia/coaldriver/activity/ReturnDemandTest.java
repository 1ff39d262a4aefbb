/*
 * Exercises the demand forms, the return-trip list and the customer recommendation screen as one
 * fixed driver logged in against the test server. Because that driver's rows build up over the
 * tests, the happy paths put a nanoTime-stamped value into one field and look up their own entry
 * by it. The check tests trigger each form's validation and compare the toast it shows. The
 * helpers switch the demand screen's tabs and pick a coal type from its dialog, waiting until the
 * types have loaded.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Return trips, publishing a demand and recommending a customer.
 */
public class ReturnDemandTest extends AppTest {

	/**
	 * All tests log in as this number, so its rows on the server accumulate; any value meant to be
	 * found later is made unique.
	 */
	private static final String DRIVER = "13800000001";

	@Test
	public void driverSendsBackInfoAndFindsItInReturnTrips() {
		loginAs(DRIVER);
		// A unique town keeps this entry apart from earlier ones, both in the list and in the
		// filter.
		String town = "返程测试" + System.nanoTime();

		// Home › 发布需求 › 有货要运
		Activity demand = Robolectric.buildActivity(DemandActivity.class).setup().get();
		// The demand screen opens on the buy form, as buyerDemandIsPublished uses it without
		// switching, so the freight form needs its tab tapped.
		tab(demand, "有货要运");
		type(demand, R.id.demand_freight_edt_goods_name, "化肥");
		type(demand, R.id.demand_freight_edt_input1, "山西省-忻州市-" + town);
		type(demand, R.id.demand_freight_edt_input2, "山西省-大同市-左云县");
		type(demand, R.id.demand_freight_edt_input3, "回程拉化肥，约28吨。");
		type(demand, R.id.demand_freight_edt_input4, "王强");
		type(demand, R.id.demand_freight_edt_input5, "13900000009");
		type(demand, R.id.demand_freight_edt_input6, "2030-03-05");
		type(demand, R.id.demand_freight_edt_input7, "260");
		demand.findViewById(R.id.demand_freight_btn_submit).performClick();
		assertEquals("提交成功", waitForToast());
		// On success the screen shows its toast and finishes.
		assertTrue(demand.isFinishing());

		// Discover › 退货: the newest back-info is listed first
		Activity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		discover.findViewById(R.id.discover_llyt_return).performClick();
		Activity trips = open(ReturnActivity.class);
		ListView list = trips.findViewById(R.id.return_list_lstv);
		// The list is polled until rows are laid out, then the first row must carry the unique
		// town.
		waitFor(() -> list.getChildCount() > 0);
		assertTrue(shownTexts(list.getChildAt(0)).contains(town));

		// 筛选: from-place typed, date picked
		titleBar(trips, R.id.return_title).getBtnChoose().performClick();
		// The filter is started for a result; its intent is taken from the shadow and used to
		// build the filter screen, so the result can later be returned for the same request.
		Intent chooseIntent = shadowOf(trips).getNextStartedActivityForResult().intent;
		Activity choose = Robolectric.buildActivity(ReturnChooseActivity.class, chooseIntent).setup().get();
		type(choose, R.id.return_choose_edt_from_address, town);
		choose.findViewById(R.id.return_choose_llyt_time).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(picker).getView()).updateDate(2030, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work queued by the button finish before the time text is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("2030-03-05", text(choose, R.id.return_choose_txt_time));
		choose.findViewById(R.id.return_choose_txt_commit).performClick();
		// The filter screen answers with result code 100; the list reloads only once that result
		// is delivered to it by hand.
		assertEquals(100, shadowOf(choose).getResultCode());
		shadowOf(trips).receiveResult(chooseIntent, 100, shadowOf(choose).getResultIntent());
		// Only the one matching entry may remain after filtering.
		waitFor(() -> list.getChildCount() == 1 && shownTexts(list.getChildAt(0)).contains(town));

		// 详情
		list.getChildAt(0).findViewById(R.id.item_return_list_btn_detail).performClick();
		Activity detail = open(ReturnDetailActivity.class);
		// The detail fields fill from a server reply, so the delivery name is awaited first.
		waitFor(() -> text(detail, R.id.return_detail_txt_delivery_name).length() > 0);
		// Typed fields map to the detail: input1 to the ship-from place, input2 to the
		// destination, input3 to the address text, input4 and input5 to the contact.
		assertEquals("山西省-忻州市-" + town, text(detail, R.id.return_detail_txt_ship));
		assertEquals("山西省-大同市-左云县", text(detail, R.id.return_detail_txt_to_receive));
		assertEquals("王强", text(detail, R.id.return_detail_txt_delivery_name));
		assertEquals("13900000009", text(detail, R.id.return_detail_txt_delivery_phone));
		assertEquals("回程拉化肥，约28吨。", text(detail, R.id.return_detail_txt_addre));
	}

	@Test
	public void buyerDemandIsPublished() {
		loginAs(DRIVER);
		String contact = "采购" + System.nanoTime();
		// The buy form is the demand screen's default, so no tab is tapped.
		Activity demand = Robolectric.buildActivity(DemandActivity.class).setup().get();
		pickCoalType(demand, R.id.demand_buy_txt_input1, "三八块");
		type(demand, R.id.demand_buy_edt_input3, "3000");
		type(demand, R.id.demand_buy_edt_input4, "200");
		type(demand, R.id.demand_buy_edt_input5, "560-600");
		type(demand, R.id.demand_buy_edt_input6, "5500");
		type(demand, R.id.demand_buy_edt_input7, "100");
		type(demand, R.id.demand_buy_edt_input14, "5800");
		// The unique contact name lets the server row be found afterwards by its info6 column.
		type(demand, R.id.demand_buy_edt_input18, contact);
		type(demand, R.id.demand_buy_edt_input19, "13900000008");
		type(demand, R.id.demand_buy_edt_input20, "河北省唐山市");
		demand.findViewById(R.id.demand_buy_btn_submit).performClick();
		assertEquals("提交成功", waitForToast());
		assertTrue(demand.isFinishing());

		// The form fields land in differently named columns: input18 in info6, input1 in info1,
		// input3 in info3, input6 in param1, input14 in param9, input20 in info8.
		Map<String, String> row = rows("demand", "info6", contact).get(0);
		// A buy demand is stored with demand_type 1 and the logged-in driver's user id.
		assertEquals("1", row.get("demand_type"));
		assertEquals("三八块", row.get("info1"));
		assertEquals("3000", row.get("info3"));
		assertEquals("5500", row.get("param1"));
		assertEquals("5800", row.get("param9"));
		assertEquals("河北省唐山市", row.get("info8"));
		assertEquals(user(DRIVER).get("user_id"), row.get("user_id"));
	}

	@Test
	public void driverRecommendsBuyer() {
		loginAs(DRIVER);
		String customer = "晋北电厂" + System.nanoTime();
		Activity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		// The buyers tile opens the recommendation form, which starts on the customer variant
		// rather than the driver one.
		discover.findViewById(R.id.discover_llyt_buyers).performClick();
		Activity add = open(BuyersRecommendAddActivity.class);
		type(add, R.id.buyers_recommend_add_edt_customer_name, customer);
		type(add, R.id.buyers_recommend_add_edt_customer_address, "山西省朔州市平鲁区");
		type(add, R.id.buyers_recommend_add_edt_name, "赵经理");
		type(add, R.id.buyers_recommend_add_edt_phone, "13900000007");
		type(add, R.id.buyers_recommend_add_edt_contend, "每月需煤2万吨");
		add.findViewById(R.id.buyers_recommend_add_btn_commit).performClick();
		assertEquals("推荐客户成功", waitForToast());
		assertTrue(add.isFinishing());

		Map<String, String> row = rows("buyer_referral", "buyer_name", customer).get(0);
		// A recommended customer is stored with buy_type 1.
		assertEquals("1", row.get("buy_type"));
		assertEquals("赵经理", row.get("contacts"));
		assertEquals("13900000007", row.get("tel"));
		assertEquals("山西省朔州市平鲁区", row.get("address"));
		assertEquals("每月需煤2万吨", row.get("content"));
	}

	// ---------------------------------------------------------------- checks

	@Test
	public void filterWithNothingFoundEmptiesTheList() {
		loginAs(DRIVER);
		Activity trips = Robolectric.buildActivity(ReturnActivity.class).setup().get();
		ListView list = trips.findViewById(R.id.return_list_lstv);
		// Waiting for a filled list first makes the later empty count a result of the filter, not
		// of a list that hadn't loaded.
		waitFor(() -> list.getChildCount() > 0);
		titleBar(trips, R.id.return_title).getBtnChoose().performClick();
		Intent chooseIntent = shadowOf(trips).getNextStartedActivityForResult().intent;
		Activity choose = Robolectric.buildActivity(ReturnChooseActivity.class, chooseIntent).setup().get();
		// A unique destination that no entry can have.
		type(choose, R.id.return_choose_edt_to_address, "无此地" + System.nanoTime());
		choose.findViewById(R.id.return_choose_txt_commit).performClick();
		// The filter result is delivered with code 100, as the filter screen sets it.
		shadowOf(trips).receiveResult(chooseIntent, 100, shadowOf(choose).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 0);
		// An empty result also opens a dialog saying no return info was found.
		assertTrue(dialogTexts().contains("没有查询到返程信息"));
	}

	@Test
	public void buyDemandNeedsCoalTypeThenOneCalorificValue() {
		loginAs(DRIVER);
		Activity demand = Robolectric.buildActivity(DemandActivity.class).setup().get();
		// The wait makes sure the refusal below is about the empty choice and not about types
		// still loading.
		waitForCoalTypes(demand, R.id.demand_buy_txt_input1);
		demand.findViewById(R.id.demand_buy_btn_submit).performClick();
		// The coal type check comes first.
		assertEquals("请选择煤炭种类", latestToast());

		pickCoalType(demand, R.id.demand_buy_txt_input1, "面煤");
		type(demand, R.id.demand_buy_edt_input3, "1000");
		type(demand, R.id.demand_buy_edt_input4, "100");
		type(demand, R.id.demand_buy_edt_input5, "430-480");
		type(demand, R.id.demand_buy_edt_input18, "李四");
		type(demand, R.id.demand_buy_edt_input19, "13900000006");
		type(demand, R.id.demand_buy_edt_input13, "1"); // 挥发分's deviation is no heat value
		demand.findViewById(R.id.demand_buy_btn_submit).performClick();
		// One of the high or low calorific values is required, and other filled fields such as
		// input13 don't count toward it.
		assertEquals("高位、低位发热量：其中一项必填", latestToast());
		assertFalse(demand.isFinishing());
		type(demand, R.id.demand_buy_edt_input6, "5000");
		// With input6 set the same submit goes through; the row is found by the contact phone,
		// which lands in info7, and input6 is stored as param1.
		assertEquals("提交成功", waitForToast(() -> demand.findViewById(R.id.demand_buy_btn_submit).performClick()));
		assertEquals("5000", rows("demand", "info7", "13900000006").get(0).get("param1"));
	}

	@Test
	public void sellDemandAsksForSupplyQuantityThenOneCalorificValue() {
		loginAs(DRIVER);
		Activity demand = Robolectric.buildActivity(DemandActivity.class).setup().get();
		tab(demand, "我要卖煤");
		// On the sell form the supply quantity is checked right after the coal type.
		pickCoalType(demand, R.id.demand_sell_txt_input1, "中块");
		demand.findViewById(R.id.demand_sell_btn_submit).performClick();
		assertEquals("请填写供货量", latestToast());

		type(demand, R.id.demand_sell_edt_input3, "2000");
		type(demand, R.id.demand_sell_edt_input4, "150");
		type(demand, R.id.demand_sell_edt_input5, "450-500");
		type(demand, R.id.demand_sell_edt_input18, "钱五");
		type(demand, R.id.demand_sell_edt_input19, "13900000005");
		// input13 filled, yet the calorific check still refuses, as on the buy form.
		type(demand, R.id.demand_sell_edt_input13, "1");
		demand.findViewById(R.id.demand_sell_btn_submit).performClick();
		assertEquals("高位、低位发热量：其中一项必填", latestToast());
		type(demand, R.id.demand_sell_edt_input6, "5200");
		assertEquals("提交成功", waitForToast(() -> demand.findViewById(R.id.demand_sell_btn_submit).performClick()));
		// The sell form also stores input6 in param1.
		assertEquals("5200", rows("demand", "info7", "13900000005").get(0).get("param1"));
	}

	@Test
	public void freightAsksForTheFirstMissingField() {
		loginAs(DRIVER);
		Activity demand = Robolectric.buildActivity(DemandActivity.class).setup().get();
		tab(demand, "有货要运");
		type(demand, R.id.demand_freight_edt_goods_name, "钢材");
		type(demand, R.id.demand_freight_edt_input1, "河北省-唐山市");
		demand.findViewById(R.id.demand_freight_btn_submit).performClick();
		// With goods name and from-place filled, the next missing field named is the receiving
		// address.
		assertEquals("请填写收货地址", latestToast());
	}

	@Test
	public void recommendedDriverNeedsAValidPlate() {
		loginAs(DRIVER);
		Activity add = Robolectric.buildActivity(BuyersRecommendAddActivity.class).setup().get();
		add.findViewById(R.id.buyers_recommend_add_llyt_driver).performClick();
		// Choosing a driver swaps the customer name field for a plate field.
		assertEquals(View.VISIBLE, add.findViewById(R.id.buyers_recommend_add_rlyt_car_num).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.buyers_recommend_add_rlyt_customer_name).getVisibility());
		// Seven characters, one short of a plate, are refused.
		type(add, R.id.buyers_recommend_add_edt_car_num, "晋a1234");
		add.findViewById(R.id.buyers_recommend_add_btn_commit).performClick();
		assertEquals("您输入的车牌号有误", latestToast());

		type(add, R.id.buyers_recommend_add_edt_car_num, "晋a12345");
		// Eight characters pass, and the field upper-cases the letter: 晋a12345 reads back as
		// 晋A12345.
		assertEquals("晋A12345", text(add, R.id.buyers_recommend_add_edt_car_num));
		type(add, R.id.buyers_recommend_add_edt_name, "钱师傅");
		add.findViewById(R.id.buyers_recommend_add_btn_commit).performClick();
		// With the plate valid and a name given, the missing phone is the next refusal.
		assertEquals("请填写联系人电话", latestToast());
	}

	@Test
	public void recommendedBuyerNeedsAName() {
		loginAs(DRIVER);
		Activity add = Robolectric.buildActivity(BuyersRecommendAddActivity.class).setup().get();
		add.findViewById(R.id.buyers_recommend_add_btn_commit).performClick();
		// On the default customer form an empty submit is refused for the customer name first.
		assertEquals("请填写客户名称", latestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the tab of the demand screen showing the text. */
	private void tab(Activity demand, String text) {
		// find() searches the sliding tab view for a view showing the text; a null result fails
		// the assertion below.
		View tab = find(demand.findViewById(R.id.demand_mAbSlidingTabView), text);
		assertNotNull("no tab " + text, tab);
		tab.performClick();
		// Idling the main looper lets the tab switch finish before the caller types into the new
		// form.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits until the coal types are loaded: the picker then opens a list instead of a toast. */
	private void waitForCoalTypes(Activity demand, int pickerId) {
		// Each poll clicks the picker: before the types arrive no dialog shows, afterwards the
		// list dialog opens.
		waitFor(() -> {
			demand.findViewById(pickerId).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				// The probe dialog is dismissed so the caller's next click opens a fresh one whose
				// items can be read.
				dialog.dismiss();
				return true;
			}
			return false;
		});
	}

	/**
	 * Opens the coal type list and clicks the item equal to the name, then checks the picker shows
	 * that name; fails if the list has no such item.
	 */
	private void pickCoalType(Activity demand, int pickerId, String name) {
		waitForCoalTypes(demand, pickerId);
		demand.findViewById(pickerId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			// contentEquals compares the name to each item's characters, whatever CharSequence
			// class the dialog holds.
			if (name.contentEquals(items[i])) {
				shadowOf(dialog).clickOnItem(i);
				assertEquals(name, text(demand, pickerId));
				return;
			}
		}
		throw new AssertionError("no coal type " + name);
	}
}
