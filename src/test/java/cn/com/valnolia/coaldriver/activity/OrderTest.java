/*
 * Walks orders through payment, the order list, the order detail, delivery tracking and the pickup
 * sheet, checking screens against the order and waybill rows held in server. Orders are created by
 * posting buy.saveGoodsOrder through newOrder, and screens are then built from intents carrying
 * the order id as transfer_key. Back-office steps are done by writing order_status or adding table
 * rows, after which a screen is rebuilt or paused and resumed to reload. Money assertions follow
 * from the ton count each test chose, for example 40 tons at 480 per ton giving 19200.00.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OrderPayDetailModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying an order, my orders, order logistics and the pickup sheet.
 */
public class OrderTest extends AppTest {

	/**
	 * Login of the buying account used by most tests; DRIVER is used only where the driver's view
	 * of a sheet is checked.
	 */
	private static final String BUYER = "13800000002";
	private static final String DRIVER = "13800000001";

	// ---------------------------------------------------------------- paying an order

	@Test
	public void alipayNotPaidShowsTheOrderAndPaidCloses() {
		loginAs(BUYER);
		// Coal 1, pay type 2, pickup mode 1 and 40 tons, so one truck.
		String id = newOrder("1", "2", "1", 40);
		Activity a = payScreen(id, "2");
		// Pay type 2 shows the Alipay block and hides the acceptance bill block.
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_pay_llyt_alipay).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.order_pay_llyt_acceptance_bill).getVisibility());
		assertEquals("确认支付", text(a, R.id.order_pay_btn_pay));
		// 40 tons at 480 per ton is 19200.00.
		assertEquals("19200.00元", text(a, R.id.order_pay_txt_to_pay));

		a.findViewById(R.id.order_pay_btn_pay).performClick();
		// With no test result set the payment fails; the screen still finishes, shows the failure
		// toast and opens the order's detail.
		waitFor(() -> a.isFinishing());
		assertEquals("支付失败", latestToast());
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(id, info.getStringExtra("transfer_key"));
		// A failed payment leaves the order at status 100.
		assertEquals("100", order(id).get("order_status"));

		// an answer of 9000 is paid: the screen says so and closes, opening nothing
		PayTask.setTestResult("resultStatus={9000};memo={};result={}");
		// The test result is set on the PayTask class, so the finally block resets it to null and
		// later tests fall back to the failing path.
		try {
			Activity again = payScreen(id, "2");
			again.findViewById(R.id.order_pay_btn_pay).performClick();
			waitFor(() -> again.isFinishing());
			assertEquals("支付成功", latestToast());
			// On success nothing is opened after the screen closes.
			assertNull(shadowOf(again).getNextStartedActivity());
		} finally {
			PayTask.setTestResult(null);
		}
	}

	@Test
	public void offlinePaymentWithAPhotoOfTheBill() throws Exception {
		loginAs(BUYER);
		// Pickup mode 2 makes newOrder send address_id 1; 80 tons means two trucks.
		String id = newOrder("1", "4", "2", 80);
		Activity a = payScreen(id, "4");
		// a delivered order pays a deposit first
		assertEquals("取货定金（20%）：", text(a, R.id.order_pay_txt_down_payment_per));
		assertEquals(View.GONE, a.findViewById(R.id.order_pay_llyt_payment).getVisibility());
		assertEquals("60.00元/吨", text(a, R.id.order_pay_txt_order_freight));
		// 20% of 80 tons at 480 coal plus 60 freight per ton: 80 × 540 = 43200, and a fifth of
		// that is 8640.00.
		assertEquals("8640.00元", text(a, R.id.order_pay_txt_to_pay));
		a.findViewById(R.id.order_pay_btn_pay).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The detail screen receives an OrderPayDetailModel as the serializable transfer_key
		// extra, titled after the chosen pay type.
		OrderPayDetailModel model = (OrderPayDetailModel) detail.getSerializableExtra("transfer_key");
		assertEquals("承兑汇票", model.getTitle());
		assertTrue(model.getContent().startsWith("请上传承兑汇票正反面照片"));

		Activity d = Robolectric.buildActivity(OrderPayDetailActivity.class, detail).setup().get();
		assertTrue(shownTexts(d).contains("请上传承兑汇票正反面照片"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_pay_detail_img_pic1).getVisibility());
		d.findViewById(R.id.order_pay_detail_img_pic1).performClick();
		// Tapping the first slot starts PhotoPickActivity for a result; the picked path comes back
		// in the mCurrentPhotoPath extra.
		ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(PhotoPickActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("mCurrentPhotoPath", picture()));
		// Once the first photo is set, its cancel icon and the second slot become visible.
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_pay_detail_img_pic1_cancel).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_pay_detail_img_pic2).getVisibility());
		// the user taps the photo again and backs out of the picker
		d.findViewById(R.id.order_pay_detail_img_pic1).performClick();
		ShadowActivity.IntentForResult again = shadowOf(d).getNextStartedActivityForResult();
		// A cancelled pick with no data must leave the first photo in place, since the submit
		// below still uploads upload_pic1.
		shadowOf(d).receiveResult(again.intent, Activity.RESULT_CANCELED, null);

		type(d, R.id.order_pay_detail_edt_comment, "汇票两张");
		d.findViewById(R.id.order_pay_detail_btn_pay).performClick();
		// Submitting asks for confirmation first; the request goes out only after the confirm
		// button is pressed.
		clickDialogButton("确定");
		assertEquals("支付请求已提交,请等待客服核对", waitForToast());
		Intent info = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(id, info.getStringExtra("transfer_key"));
		Map<String, String> o = order(id);
		// The submitted offline payment moves the order to status 101, and the file named in
		// upload_pic1 under server.files() must hold data.
		assertEquals("101", o.get("order_status"));
		assertTrue(Files.size(server.files().resolve(o.get("upload_pic1"))) > 0);
		// the order's detail shows the note typed when paying
		Activity shown = Robolectric.buildActivity(OrderInfoActivity.class, info).setup().get();
		// The detail loads after setup, so the note is awaited; the pay type title shows in the
		// third field.
		waitFor(() -> "汇票两张".equals(text(shown, R.id.order_info_txt_four_mess)));
		assertEquals("承兑汇票", text(shown, R.id.order_info_txt_three_mess));
	}

	@Test
	public void offlinePaymentAsksForABillPhotoOnlyForTheBill() {
		loginAs(BUYER);
		// A bill model with no photo, built directly so the photo check is reached without a real
		// order.
		OrderPayDetailModel model = new OrderPayDetailModel();
		model.setOrderId("1");
		model.setPayType("4");
		model.setTitle("承兑汇票");
		Activity d = Robolectric.buildActivity(OrderPayDetailActivity.class,
				new Intent(context(), OrderPayDetailActivity.class).putExtra("transfer_key", model)).setup().get();
		d.findViewById(R.id.order_pay_detail_btn_pay).performClick();
		assertEquals("请上传承兑汇票照片", latestToast());
		// Passes both when no dialog was ever created and when one exists but is not showing, so
		// the confirmation never opened.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// 电汇 shows no photo slots and submits its note
		String id = newOrder("1", "7", "1", 40);
		// Pay type 7 hides the photo slots, and its submission carries only the typed note.
		Activity a = payScreen(id, "7");
		a.findViewById(R.id.order_pay_btn_pay).performClick();
		Activity wire = Robolectric.buildActivity(OrderPayDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, wire.findViewById(R.id.order_pay_detail_img_pic1).getVisibility());
		type(wire, R.id.order_pay_detail_edt_comment, "已电汇，凭证号 0601");
		wire.findViewById(R.id.order_pay_detail_btn_pay).performClick();
		clickDialogButton("确定");
		assertEquals("支付请求已提交,请等待客服核对", waitForToast());
		assertEquals("101", order(id).get("order_status"));
		// The note is stored on the order exactly as typed.
		assertEquals("已电汇，凭证号 0601", order(id).get("note"));
	}

	// ---------------------------------------------------------------- my orders

	@Test
	public void myOrdersListDetailAndCancel() {
		loginAs(BUYER);
		// Two orders of coal 3 on pay type 8, told apart in the list only by their tonnage.
		String kept = newOrder("3", "8", "1", 1240);
		String dropped = newOrder("3", "8", "1", 1280);
		Activity list = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		final ListView rows = list.findViewById(R.id.order_center_lst_order);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		// rowOf finds the index of the row holding the text and row returns its view, so rows are
		// found by content, not position.
		View row = row(rows, rowOf(rows, "1240吨"));
		String shown = shownTexts(row);
		assertTrue(shown, shown.contains("三八块") && shown.contains("赊销") && shown.contains("5500(±100)Kcal/kg"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.orderlist_btn_payment).getVisibility());
		row.findViewById(R.id.orderlist_btn_payment).performClick();
		Intent pay = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// The list's pay button hands the order's pay type on as pay_type_id.
		assertEquals("8", pay.getStringExtra("pay_type_id"));

		// cancel from the list
		row(rows, rowOf(rows, "1280吨")).findViewById(R.id.orderlist_btn_abrogate).performClick();
		clickDialogButton("确定");
		assertEquals("取消成功", waitForToast());
		// The row is looked up again because the list redraws after cancelling; its cancel button
		// must end up hidden.
		waitFor(() -> row(rows, rowOf(rows, "1280吨"))
				.findViewById(R.id.orderlist_btn_abrogate).getVisibility() == View.GONE);
		// Cancelling from the list sets the order's status to 108.
		assertEquals("108", order(dropped).get("order_status"));

		// detail, then cancel there
		row.performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup().get();
		waitFor(() -> kept.equals(text(info, R.id.order_info_txt_ordernum)));
		assertEquals("自提", text(info, R.id.order_info_txt_one_mess));
		assertEquals("赊销", text(info, R.id.order_info_txt_three_mess));
		// Unit price 560, and 1240 × 560 = 694400.00.
		assertEquals("560.00元", text(info, R.id.order_info_txt_eachprice));
		assertEquals("694400.00元", text(info, R.id.order_info_txt_allmoney));
		// The fifth block is hidden for a self-pickup order; the delivery order in the tracking
		// test shows it.
		assertEquals(View.GONE, info.findViewById(R.id.order_info_llyt_five).getVisibility());
		assertEquals("付款", text(info, R.id.order_info_btn_big));
		info.findViewById(R.id.order_info_btn_small).performClick();
		clickDialogButton("确定");
		assertEquals("取消成功", waitForToast());
		assertEquals("108", order(kept).get("order_status"));
		// After cancelling from the detail, its whole button bar is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.order_info_rlyt_button).getVisibility());
	}

	@Test
	public void paidOrdersOfferNoCancel() {
		loginAs(BUYER);
		// a self-pickup order is open unpaid when the back office confirms the payment
		String pickup = newOrder("5", "7", "1", 40);
		// The controller is kept so the screen can later be paused and resumed.
		ActivityController<OrderInfoActivity> screen = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(context(), OrderInfoActivity.class).putExtra("transfer_key", pickup)).setup();
		OrderInfoActivity info = screen.get();
		// The cancel button appears only once the order has loaded, which is what this wait
		// detects.
		waitFor(() -> info.findViewById(R.id.order_info_btn_small).getVisibility() == View.VISIBLE);
		assertEquals("付款", text(info, R.id.order_info_btn_big));
		order(pickup).put("order_status", "102");
		// The row is changed directly in the server table, and pause then resume makes the screen
		// read it again; the buttons switch to the pickup sheet with no cancel.
		screen.pause().resume();
		waitFor(() -> "查看提煤单".equals(text(info, R.id.order_info_btn_big)));
		assertEquals(View.GONE, info.findViewById(R.id.order_info_btn_small).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_rlyt_button).getVisibility());

		// a delivery order is open unpaid when its truck sets off
		String delivery = newOrder("1", "7", "2", 40);
		ActivityController<OrderInfoActivity> screen2 = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(context(), OrderInfoActivity.class).putExtra("transfer_key", delivery)).setup();
		OrderInfoActivity info2 = screen2.get();
		waitFor(() -> info2.findViewById(R.id.order_info_btn_small).getVisibility() == View.VISIBLE);
		assertEquals("付款", text(info2, R.id.order_info_btn_big));
		// Status 104 on a delivery order turns the main button into the logistics one and also
		// removes cancel.
		order(delivery).put("order_status", "104");
		screen2.pause().resume();
		waitFor(() -> "查看物流".equals(text(info2, R.id.order_info_btn_big)));
		assertEquals(View.GONE, info2.findViewById(R.id.order_info_btn_small).getVisibility());
	}

	@Test
	public void myOrdersNeedALogin() {
		// Without a logged-in user the list starts LoginActivity with its own class name as the
		// action, then finishes itself.
		Activity list = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(OrderCenterActivity.class.getName(), login.getAction());
		assertTrue(list.isFinishing());
	}

	// ---------------------------------------------------------------- order logistics

	@Test
	public void trackConfirmReceiptAndRateTheDriver() {
		loginAs(BUYER);
		String id = newOrder("1", "7", "2", 40);
		// the back office takes the payment and a driver carries the load to the door
		order(id).put("order_status", "104");
		// A trans row ties this order to transport 9401, and a waybill row on that transport
		// carries the plate, status 123 and an unrated flag.
		Map<String, String> load = new LinkedHashMap<>();
		load.put("trans_id", "9401");
		load.put("order_id", id);
		load.put("trans_time", "2025-06-09 08:00:00");
		load.put("left_num", "0");
		server.table("trans").add(load);
		Map<String, String> waybill = new LinkedHashMap<>();
		waybill.put("id", "9401");
		waybill.put("trans_id", "9401");
		waybill.put("user_id", "1");
		waybill.put("license_number", "晋A12345");
		waybill.put("freeze_time", "2025-06-08 15:00:00");
		waybill.put("trans_status", "123");
		waybill.put("is_evaluation", "0");
		// The map stays in a local variable, and later assertions read that same map to see what
		// the screens wrote.
		server.table("waybill").add(waybill);

		Activity info = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(context(), OrderInfoActivity.class).putExtra("transfer_key", id)).setup().get();
		// Status 104 makes the main button open logistics; a delivery order also shows its pickup
		// mode and the fifth block.
		waitFor(() -> "查看物流".equals(text(info, R.id.order_info_btn_big)));
		assertEquals("包运", text(info, R.id.order_info_txt_one_mess));
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_llyt_five).getVisibility());
		info.findViewById(R.id.order_info_btn_big).performClick();
		Intent track = shadowOf(info).getNextStartedActivity();
		assertEquals(LogisticsListActivity.class.getName(), track.getComponent().getClassName());

		Activity logistics = Robolectric.buildActivity(LogisticsListActivity.class, track).setup().get();
		final ListView rows = logistics.findViewById(R.id.logistics_list_list);
		// Exactly one waybill belongs to this order.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		final View row = row(rows, 0);
		final Button button = row.findViewById(R.id.item_logistics_list_btn_YesSend);
		assertTrue(shownTexts(row).contains("晋A12345"));
		assertEquals("确认收货", button.getText().toString());
		// Confirming receipt moves the waybill from 123 to 124, and the same button then offers a
		// rating.
		button.performClick();
		clickDialogButton("确定");
		assertEquals("已确认收货", waitForToast());
		assertEquals("评价", button.getText().toString());
		assertEquals("124", waybill.get("trans_status"));
		// the row drawn again still offers the rating
		assertEquals("评价", ((Button) row(rows, 0).findViewById(R.id.item_logistics_list_btn_YesSend)).getText().toString());

		// The button now starts EvaluateActivity for a result, passing the transport id that the
		// rating screen shows.
		button.performClick();
		ShadowActivity.IntentForResult rate = shadowOf(logistics).getNextStartedActivityForResult();
		assertEquals(EvaluateActivity.class.getName(), rate.intent.getComponent().getClassName());
		Activity evaluate = Robolectric.buildActivity(EvaluateActivity.class, rate.intent).setup().get();
		assertEquals("9401", text(evaluate, R.id.evaluate_txt_transid));
		// The fourth star sets star to 4 on the waybill.
		evaluate.findViewById(R.id.evaluate_img_startfour).performClick();
		type(evaluate, R.id.evaluate_edt_evaluate, "准时送达");
		evaluate.findViewById(R.id.evaluate_btn_commit).performClick();
		assertEquals("评价成功", waitForToast());
		assertTrue(evaluate.isFinishing());
		assertEquals("1", waybill.get("is_evaluation"));
		assertEquals("4", waybill.get("star"));
		assertEquals("准时送达", waybill.get("evaluation"));

		// Handing the rating screen's result back makes the list redraw the row as rated, with the
		// button disabled.
		shadowOf(logistics).receiveResult(rate.intent, shadowOf(evaluate).getResultCode(), shadowOf(evaluate).getResultIntent());
		View rated = row(rows, 0);
		Button done = rated.findViewById(R.id.item_logistics_list_btn_YesSend);
		assertEquals("已评价", done.getText().toString());
		assertFalse(done.isEnabled());
	}

	@Test
	public void ratingNeedsStarsAndWords() {
		loginAs(BUYER);
		Activity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
				new Intent(context(), EvaluateActivity.class).putExtra("transId", "5")).setup().get();
		// Stars are checked before text, so with neither given the star message shows; after a
		// star is picked, the missing text is reported.
		evaluate.findViewById(R.id.evaluate_btn_commit).performClick();
		assertEquals("您没有选择星级，无法提交", latestToast());
		evaluate.findViewById(R.id.evaluate_img_starttwo).performClick();
		evaluate.findViewById(R.id.evaluate_btn_commit).performClick();
		assertEquals("您没有进行评价，无法提交", latestToast());
	}

	// ---------------------------------------------------------------- pickup sheet

	@Test
	public void pickupSheetWithQrCodeAndConfirmedPickup() {
		loginAs(BUYER);
		String id = newOrder("5", "7", "1", 40);
		// the back office confirms the payment
		order(id).put("order_status", "102");
		// The pickup sheet is identified by the order's coal_number, not by the order id.
		String number = order(id).get("coal_number");

		Activity info = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(context(), OrderInfoActivity.class).putExtra("transfer_key", id)).setup().get();
		waitFor(() -> "查看提煤单".equals(text(info, R.id.order_info_btn_big)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_btn_big).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_rlyt_button).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.order_info_btn_small).getVisibility());
		info.findViewById(R.id.order_info_btn_big).performClick();
		Intent sheetIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(number, sheetIntent.getStringExtra("transfer_key"));

		Activity sheet = Robolectric.buildActivity(CarryCoalSheetDetailActivity.class, sheetIntent).setup().get();
		ImageView code = sheet.findViewById(R.id.carry_coal_sheet_detail_img_code);
		// The code image is already drawn at 750 pixels wide right after setup, before the order
		// details finish loading.
		assertEquals(750, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
		waitFor(() -> id.equals(text(sheet, R.id.carry_coal_sheet_detail_txt_order_id)));
		assertEquals(number, text(sheet, R.id.carry_coal_sheet_detail_txt_sheet_id));
		assertEquals("兴达煤矿", text(sheet, R.id.carry_coal_sheet_detail_txt_address));
		assertEquals("平鲁区兴达煤矿提煤点", text(sheet, R.id.carry_coal_sheet_detail_txt_ment_add));
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.carry_coal_sheet_detail_llyt_ment).getVisibility());
		Button commit = sheet.findViewById(R.id.carry_coal_sheet_detail_btn_commit);
		assertEquals(View.VISIBLE, commit.getVisibility());
		// Confirming the pickup relabels and disables the button and sets the order to status 106.
		commit.performClick();
		clickDialogButton("确定");
		assertEquals("确认提煤成功", waitForToast());
		assertEquals("已提煤", commit.getText().toString());
		assertFalse(commit.isEnabled());
		assertEquals("106", order(id).get("order_status"));
	}

	@Test
	public void driverSheetShowsThePlateAndNoButton() {
		// A driver sees the truck plate and the code label but no pickup button.
		loginAs(DRIVER);
		Activity sheet = Robolectric.buildActivity(CarryCoalSheetDetailActivity.class,
				new Intent(context(), CarryCoalSheetDetailActivity.class).putExtra("transfer_key", "202506010001")).setup().get();
		waitFor(() -> "1".equals(text(sheet, R.id.carry_coal_sheet_detail_txt_order_id)));
		assertEquals("晋A12345", text(sheet, R.id.carry_coal_sheet_detail_txt_carnum));
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.carry_coal_sheet_detail_llyt_code_label).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.carry_coal_sheet_detail_btn_commit).getVisibility());
	}

	@Test
	public void noSheetNumberCloses() {
		// With no sheet number in the intent the screen reports the sheet as not found and
		// finishes.
		Activity sheet = Robolectric.buildActivity(CarryCoalSheetDetailActivity.class).setup().get();
		assertEquals("没有查询到此提煤单", latestToast());
		assertTrue(sheet.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private Activity payScreen(String orderId, String payType) {
		// The order id goes in transfer_key and the pay type in pay_type_id.
		Intent intent = new Intent(context(), OrderPayActivity.class).putExtra("transfer_key", orderId).putExtra("pay_type_id", payType);
		Activity a = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		// Amounts arrive after loading; the wait ends once the to-pay field ends with the currency
		// unit, so callers read finished amounts.
		waitFor(() -> text(a, R.id.order_pay_txt_to_pay).endsWith("元"));
		return a;
	}

	/** Places an order as OrderSubmit does (buy.saveGoodsOrder), for the logged-in user; returns its id. */
	private String newOrder(String coalId, String payType, String pickUp, int ton) {
		// All values are sent as strings, and user_type is always 2 whichever account is logged
		// in.
		Map<String, String> dat = new HashMap<>();
		dat.put("user_id", AgentUtils.getUserId(context()));
		dat.put("user_type", "2");
		dat.put("coal_id", coalId);
		dat.put("payment_type", payType);
		dat.put("pick_up", pickUp);
		// One truck per 40 tons by integer division: 80 gives 2, 1240 gives 31, and 50 would give
		// 1.
		dat.put("trucks", String.valueOf(ton / 40));
		dat.put("ton", String.valueOf(ton));
		// Only delivery orders (pick_up 2) carry address 1; pickup orders send an empty address.
		dat.put("address_id", "2".equals(pickUp) ? "1" : "");
		dat.put("remark", "");
		JsonObject reply = JsonParser.parseString(post("buy.saveGoodsOrder", dat)).getAsJsonObject();
		// ret must be 1, and the whole reply is the failure message so that a refusal shows its
		// cause.
		assertEquals(reply.toString(), "1", reply.get("ret").getAsString());
		// The new id is read from the first element of the dat array.
		return reply.getAsJsonArray("dat").get(0).getAsJsonObject().get("order_id").getAsString();
	}

	private Map<String, String> order(String id) {
		// Returns the first goods_order row with this id. Tests also put values into it to act as
		// the back office, relying on it being the row the server serves.
		return rows("goods_order", "order_id", id).get(0);
	}
}
