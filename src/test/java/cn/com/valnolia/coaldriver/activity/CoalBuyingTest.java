/*
 * These Robolectric tests drive the coal-buying screens from start to finish against the fake
 * `server` that `AppTest` provides: logging in, picking an offer, browsing filtered lists and
 * submitting orders. `chooseOffer` walks the type screen and the heat, payment and source lists.
 * It returns the intent the order screen is built from, and the delivery-order test reuses that
 * intent. Each later screen is built from the intent its predecessor started, read back through
 * `shadowOf(...).getNextStartedActivity()`. Each such read consumes one intent, so the clicks and
 * reads must stay in the order written. Rows added with `server.table(...)` are seen by screens
 * that load after the rows are added.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying coal, the old filtered offer list and submitting an order.
 */
public class CoalBuyingTest extends AppTest {

	/**
	 * The account most tests log in as; the extra address row in the delivery test takes its
	 * user_id from this account.
	 */
	private static final String BUYER = "13800000002";

	// ---------------------------------------------------------------- choosing an offer

	@Test
	public void chooseAnOfferByTypeHeatPaymentAndOrigin() {
		loginAs(BUYER);
		// Code "4" is the 承兑汇票 payment per `payName`, and the expected offer is coal id 1.
		Intent next = chooseOffer("4");
		assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		// The order screen receives the chosen offer as a serialized `CoalModel` under
		// "transfer_key".
		CoalModel chosen = (CoalModel) next.getSerializableExtra("transfer_key");
		assertEquals("1", chosen.getId());
		assertEquals("4", chosen.getPayTypeId());
		assertEquals("左云县晋源煤矿一号提煤点", chosen.getSelfAddress());
	}

	/**
	 * Chooses an offer of 面煤 5500 at the given payment code, checks each step on the screen and returns
	 * the order screen's intent.
	 */
	private Intent chooseOffer(String payType) {
		// `setup()` runs the whole create/start/resume sequence so views exist and loading starts;
		// the first type button is expected to lead to 面煤, as checked below.
		Activity types = Robolectric.buildActivity(CoalTypeShowActivity.class).setup().get();
		types.findViewById(R.id.coal_type_show_btn_1).performClick();
		Intent select = shadowOf(types).getNextStartedActivity();
		assertEquals(CoalSelectDetailActivity.class.getName(), select.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(CoalSelectDetailActivity.class, select).setup().get();
		final ListView heat = a.findViewById(R.id.coal_select_detail_nslv_heat);
		final ListView pay = a.findViewById(R.id.coal_select_detail_nslv_pay_type);
		final ListView price = a.findViewById(R.id.coal_select_detail_nslv_price);
		final Button next = a.findViewById(R.id.coal_select_detail_btn_next);
		assertEquals("面煤", text(a, R.id.coal_select_detail_txt_coal_type));
		// The heat list fills asynchronously; 面煤 is expected to offer exactly two heat values.
		waitFor(() -> heat.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, heat.getVisibility());
		assertFalse(next.isEnabled());
		// the payment row does nothing before a heat value is chosen
		a.findViewById(R.id.coal_select_detail_llyt_pay_type).performClick();
		// With no heat chosen the payment list stays hidden, so the guard holds.
		assertEquals(View.GONE, pay.getVisibility());

		// 5000 first, down to one of its sources
		tapRow(heat, rowOf(heat, "5000(±100)Kcal/kg"));
		// Choosing a heat loads the payment options for that heat, and choosing a payment then
		// loads the sources.
		waitFor(() -> pay.getAdapter().getCount() > 0);
		tapRow(pay, rowOf(pay, "支付宝支付"));
		waitFor(() -> price.getAdapter().getCount() > 0);
		tapRow(price, rowOf(price, "兴达煤矿"));
		assertTrue(next.isEnabled());

		// then 5500: no source to pick until a payment is chosen again
		a.findViewById(R.id.coal_select_detail_llyt_heat).performClick();
		tapRow(heat, rowOf(heat, "5500(±100)Kcal/kg"));
		waitFor(() -> "5500(±100)Kcal/kg".equals(text(a, R.id.coal_select_detail_txt_heat)));
		// Switching to 5500 dropped the earlier source, so tapping the price row shows the payment
		// list instead of prices and the next button is disabled again.
		a.findViewById(R.id.coal_select_detail_llyt_price).performClick();
		assertEquals(View.GONE, price.getVisibility());
		assertFalse(next.isEnabled());
		assertEquals(View.VISIBLE, pay.getVisibility());
		assertEquals(View.GONE, heat.getVisibility());
		assertTrue(shownTexts(pay).contains("承兑汇票"));

		// `payName` turns the code into the row label the screen shows, e.g. "4" becomes 承兑汇票.
		tapRow(pay, rowOf(pay, payName(payType)));
		waitFor(() -> price.getAdapter().getCount() > 0);
		assertEquals(payName(payType), text(a, R.id.coal_select_detail_txt_pay_type));
		assertTrue(shownTexts(price).contains("480元/吨"));

		tapRow(price, rowOf(price, "晋源煤矿"));
		assertEquals("晋源煤矿", text(a, R.id.coal_select_detail_txt_orefield));
		// The detail field shows the bare number, while the list row showed "480元/吨".
		assertEquals("480", text(a, R.id.coal_select_detail_txt_new_price));
		assertEquals("洗选", text(a, R.id.coal_select_detail_txt_process));
		assertTrue(next.isEnabled());
		// The detail block only becomes visible once the chosen source's detail has loaded.
		waitFor(() -> a.findViewById(R.id.coal_select_detail_llyt_detail).getVisibility() == View.VISIBLE);
		String detail = shownTexts(a);
		assertTrue(detail, detail.contains("全硫：0.6%"));

		// Both info rows open the web view with coal id 1 in the URL; each
		// `getNextStartedActivity` call takes the latest intent, so each check must follow its own
		// click.
		a.findViewById(R.id.coal_select_detail_llyt_orefield).performClick();
		Intent mine = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("煤矿信息", mine.getStringExtra("title"));
		assertTrue(mine.getStringExtra("url").endsWith("mineinfo?coal_id=1"));
		a.findViewById(R.id.coal_select_detail_llyt_laboratory_sheet).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("testsinfo?coal_id=1"));

		next.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- filtered offer list

	@Test
	public void browseOffersAsAFilteredList() {
		loginAs(BUYER);
		// Without a filter the list loads on start, and its first row begins with "001".
		Activity list = Robolectric.buildActivity(CoalListActivity.class).setup().get();
		final ListView rows = list.findViewById(R.id.coal_list_lstv);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		assertTrue(shownTexts(row(rows, 0)).startsWith("001"));

		// filter: 煤种 三八块, then price from high to low
		list.findViewById(R.id.coal_list_btn_type).performClick();
		// `chooseItem` picks from whatever dialog the filter button just opened.
		chooseItem("三八块");
		// 三八块 leaves two offers; the descending price sort then puts 610 above 560.
		waitFor(() -> rows.getAdapter().getCount() == 2 && shownTexts(row(rows, 0)).contains("三八块"));
		list.findViewById(R.id.coal_list_btn_price).performClick();
		chooseItem("从大到小");
		waitFor(() -> shownTexts(row(rows, 0)).contains("¥ 610"));
		assertTrue(shownTexts(row(rows, 1)).contains("¥ 560"));

		tapRow(rows, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(CoalDetailActivity.class, detail).setup().get();
		assertEquals("煤炭类型：三八块", text(d, R.id.coal_detail_txt_type));
		waitFor(() -> shownTexts(d).contains("粒度：30-80mm"));
		d.findViewById(R.id.coal_detail_btn_next).performClick();
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("准格尔旗福瑞煤矿装车点", ((CoalModel) order.getSerializableExtra("transfer_key")).getSelfAddress());
		// this list chooses no payment type, and an order without one is refused
		int orders = server.table("goods_order").size();
		// The order count was taken above so the test can prove a refused submit creates no row.
		Activity submit = Robolectric.buildActivity(OrderSubmitActivity.class, order).setup().get();
		submit.findViewById(R.id.order_submit_btn_submit).performClick();
		// Submitting first asks for confirmation; only after "确定" does the missing-payment check
		// fire.
		clickDialogButton("确定");
		assertEquals("请选择支付方式", waitForToast());
		assertFalse(submit.isFinishing());
		assertEquals(orders, server.table("goods_order").size());

		// the older chain: type list, heat, payment, price, detail
		Activity types = Robolectric.buildActivity(CoalInfoListActivity.class).setup().get();
		final ListView typeRows = types.findViewById(R.id.coal_info_list_lstv);
		// The older type list has four rows, and each row joins the heat range and price range
		// with a newline.
		waitFor(() -> typeRows.getAdapter().getCount() == 4);
		assertTrue(shownTexts(row(typeRows, 0)).contains("5000-5500(±100)Kcal/kg\n430-480元/吨"));
		tapRow(typeRows, rowOf(typeRows, "中块"));
		// Each screen of the older chain is built from the intent the previous one just started.
		Activity heat = Robolectric.buildActivity(HeatInfoListActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
		final ListView heatRows = heat.findViewById(R.id.heat_info_list_lstv);
		waitFor(() -> heatRows.getAdapter().getCount() == 1);
		tapRow(heatRows, 0);
		Activity pay = Robolectric.buildActivity(PayTypeListActivity.class, shadowOf(heat).getNextStartedActivity()).setup().get();
		// 中块 has a single heat value, 5800, which the payment screen carries forward.
		assertEquals("5800(±100)Kcal/kg", text(pay, R.id.pay_type_list_txt_heat));
		final ListView payRows = pay.findViewById(R.id.pay_type_list_lstv);
		waitFor(() -> payRows.getAdapter().getCount() == 3);
		tapRow(payRows, rowOf(payRows, "电汇"));
		Activity price = Robolectric.buildActivity(PriceInfoListActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
		final ListView priceRows = price.findViewById(R.id.price_info_list_lstv);
		waitFor(() -> priceRows.getAdapter().getCount() == 1);
		assertTrue(shownTexts(row(priceRows, 0)).contains("兴达煤矿"));
		tapRow(priceRows, 0);
		Activity d2 = Robolectric.buildActivity(CoalDetailActivity.class, shadowOf(price).getNextStartedActivity()).setup().get();
		// The detail price joins the price with the payment name chosen two screens earlier.
		assertEquals("580元/吨(电汇)", text(d2, R.id.coal_detail_txt_price));
	}

	@Test
	public void filterWithoutOptionsSaysSo() {
		// Built with `create()` only and no login, so no filter options have arrived when the
		// orefield filter is tapped.
		Activity list = Robolectric.buildActivity(CoalListActivity.class).create().get();
		list.findViewById(R.id.coal_list_btn_orefield).performClick();
		assertEquals("没有获取到筛选条件", latestToast());
	}

	// ---------------------------------------------------------------- submitting an order

	@Test
	public void submitAnOrderWithDeliveryToAChosenAddress() {
		loginAs(BUYER);
		// A second address for the buyer, added before any screen loads, so the picker lists at
		// least two addresses and 王五 can be chosen over the default.
		Map<String, String> other = new java.util.LinkedHashMap<>();
		other.put("address_id", "9301");
		other.put("user_id", user(BUYER).get("user_id"));
		other.put("receiver", "王五");
		other.put("mobile", "13900009301");
		other.put("address", "河北省-唐山市-曹妃甸区-港前路9号");
		other.put("is_default", "0");
		server.table("address").add(other);

		Activity a = Robolectric.buildActivity(OrderSubmitActivity.class, chooseOffer("4")).setup().get();
		assertEquals("面煤(洗选)", text(a, R.id.order_submit_txt_coal_type));
		assertEquals("480元", text(a, R.id.order_submit_txt_coal_price));
		assertEquals("左云县晋源煤矿一号提煤点", text(a, R.id.order_submit_txt_address_self));
		// The amount starts at the 40 t minimum: 40 × 480 = 19200.
		assertEquals("40吨", text(a, R.id.order_submit_txt_total_amount));
		assertEquals("19200元", text(a, R.id.order_submit_txt_total_cost));
		a.findViewById(R.id.order_submit_llyt_add).performClick();
		// "add" raises the amount by 40 t: 80 × 480 = 38400.
		assertEquals("38400元", text(a, R.id.order_submit_txt_total_cost));

		a.findViewById(R.id.order_submit_llyt_other).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_submit_llyt_address_other).getVisibility());
		// Choosing delivery fills the panel asynchronously with the default address, 李明.
		waitFor(() -> "李明".equals(text(a, R.id.order_submit_txt_name_other)));

		// the shipping-address picker
		a.findViewById(R.id.order_submit_txt_address_select).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(PersonalShippingActivity.class, pick).setup().get();
		final ListView addresses = picker.findViewById(R.id.personal_shipping_lst_address);
		waitFor(() -> addresses.getAdapter().getCount() >= 2);
		tapRow(addresses, rowOf(addresses, "王五"));
		clickDialogButton("确定");
		assertTrue(picker.isFinishing());
		// Robolectric does not pass a finished activity's result back, so the picker's result is
		// handed to the order screen by hand.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("王五", text(a, R.id.order_submit_txt_name_other));
		assertEquals("河北省-唐山市-曹妃甸区-港前路9号", text(a, R.id.order_submit_txt_address_other));

		// 100 t is no multiple of 40: the screen offers 120 t
		type(a, R.id.order_submit_edt_amount, "100");
		type(a, R.id.order_submit_edt_comment_other, "白天送货");
		a.findViewById(R.id.order_submit_btn_submit).performClick();
		// 100 is not a multiple of 40, so the dialog proposes 120 t; "确认" accepts it and the total
		// becomes 120 × 480 = 57600.
		clickDialogButton("确认");
		assertEquals("120", text(a, R.id.order_submit_edt_amount));
		assertEquals("57600元", text(a, R.id.order_submit_txt_total_cost));
		a.findViewById(R.id.order_submit_btn_submit).performClick();
		clickDialogButton("确定");
		// After a successful submit the order screen finishes and starts the payment screen.
		waitFor(() -> a.isFinishing());

		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("4", pay.getStringExtra("pay_type_id"));
		// The payment intent's "transfer_key" holds the new order id; `rows` picks the matching
		// goods_order row.
		Map<String, String> order = rows("goods_order", "order_id", pay.getStringExtra("transfer_key")).get(0);
		assertEquals("120", order.get("ton"));
		// 120 t at 40 t per truck gives 3 trucks.
		assertEquals("3", order.get("trucks"));
		assertEquals("2", order.get("order_type"));
		assertEquals("100", order.get("order_status"));
		assertEquals("王五", order.get("receiver"));
		assertEquals("白天送货", order.get("note"));
	}

	@Test
	public void deliveryWithoutAddressAsksForOne() {
		// A different account, which the expected toast shows has no shipping address.
		loginAs("13800000001");
		// An offer with only an id and a price is enough to open the order screen.
		CoalModel coal = new CoalModel();
		coal.setId("1");
		coal.setOldPrice("480");
		Activity a = Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent(context(), OrderSubmitActivity.class).putExtra("transfer_key", coal)).setup().get();
		a.findViewById(R.id.order_submit_llyt_other).performClick();
		a.findViewById(R.id.order_submit_btn_submit).performClick();
		assertEquals("请选择收货地址", latestToast());
	}

	@Test
	public void lessThan40TonsIsResetTo40() {
		loginAs(BUYER);
		CoalModel coal = new CoalModel();
		coal.setId("1");
		coal.setOldPrice("480");
		Activity a = Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent(context(), OrderSubmitActivity.class).putExtra("transfer_key", coal)).setup().get();
		// The total follows the typed amount right away (20 × 480 = 9600), while the 40 t minimum
		// is only enforced on submit, which resets the field.
		type(a, R.id.order_submit_edt_amount, "20");
		assertEquals("9600元", text(a, R.id.order_submit_txt_total_cost));
		a.findViewById(R.id.order_submit_btn_submit).performClick();
		assertEquals("购买数量至少为40吨", latestToast());
		assertEquals("40", text(a, R.id.order_submit_edt_amount));
	}

	/**
	 * Finds the option by comparing `String.valueOf` of each adapter item and clicks the first
	 * match; if nothing matches it throws an `AssertionError`, so a missing option fails the test
	 * instead of being skipped.
	 */
	private static void chooseItem(String item) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/**
	 * Maps payment codes to the labels the screens display; any code not listed falls through to
	 * 赊销.
	 */
	private static String payName(String code) {
		switch (code) {
		case "2": return "支付宝支付";
		case "4": return "承兑汇票";
		case "7": return "电汇";
		default: return "赊销";
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Taps a row as the user does: the row's own listener if the adapter set one, else the list's. */
	private static void tapRow(ListView list, int position) {
		View row = row(list, position);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			// The list's item listener receives the adapter's own item id, as with a real tap.
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
	}
}
