/*
 * Robolectric tests that walk a driver through the "my waybills" screens and the shipper's
 * publishing pages against the test server that AppTest provides. Each test registers a new driver
 * and gives it a waybill through grab, which posts to the server and saves the "trans_id" key. It
 * then builds each activity, reads the intent that a click starts and opens the next screen with
 * that intent. The test moves a waybill between states by editing server rows in place. The server
 * tables and the saved "trans_id" key are the state shared between steps, so the order of steps
 * matters.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * My waybills and publishing a waybill as a shipper.
 */
public class WaybillTest extends AppTest {

	// ---------------------------------------------------------------- my waybills

	@Test
	public void myWaybillDetailPhotosServicesCancelAndArrival() throws Exception {
		// The plate is 冀B plus the nanoTime remainder modulo 100000, padded to five digits; a
		// remainder of 1234 gives 冀B01234. This gives each run a fresh driver in most cases.
		String phone = newDriver(String.format("冀B%05d", System.nanoTime() % 100000));
		String uid = user(phone).get("user_id");
		grab(uid, "1");

		// Mine › 我的运单: the grabbed waybill
		Activity center = Robolectric.buildActivity(TransOrderCenterActivity.class).setup().get();
		ListView rows = center.findViewById(R.id.order_center_lst_order);
		// The list fills after a server reply, so the test waits for a first row before reading
		// it.
		waitFor(() -> rows.getAdapter().getCount() > 0);
		View row = row(rows, 0);
		assertTrue(shownTexts(row), shownTexts(row).contains("已抢单"));
		assertTrue(shownTexts(row), shownTexts(row).contains("150元/吨"));
		assertTrue(shownTexts(row), shownTexts(row).contains("增值服务"));
		row.findViewById(R.id.order_list_btn_check).performClick();
		// getNextStartedActivity removes the intent it returns, so each click must be followed by
		// its own read, in order.
		Intent toInfo = shadowOf(center).getNextStartedActivity();
		assertEquals(TransOrderInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		assertEquals("1", toInfo.getStringExtra("transid"));

		// the waybill's detail
		Activity info = Robolectric.buildActivity(TransOrderInfoActivity.class, toInfo).setup().get();
		// The detail arrives asynchronously; the status text is the signal that all fields are
		// filled.
		waitFor(() -> "已抢单".equals(text(info, R.id.order_info_txt_transstatus)));
		String shown = shownTexts(info);
		assertTrue(shown, shown.contains("曹妃甸港煤炭码头"));
		assertTrue(shown, shown.contains("100元/车"));
		assertTrue(shown, shown.contains("王调度"));
		assertEquals("取消运单", text(info, R.id.order_info_btn_cancel));

		// the destination map, the pickup sheet and 路线规划
		info.findViewById(R.id.order_info_llyt_toadd).performClick();
		Intent toMap = shadowOf(info).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
		assertEquals("曹妃甸港煤炭码头", toMap.getStringExtra("transfer_key"));
		info.findViewById(R.id.order_info_btn_coal).performClick();
		Intent toSheet = shadowOf(info).getNextStartedActivity();
		assertEquals(CarryCoalSheetDetailActivity.class.getName(), toSheet.getComponent().getClassName());
		// The pickup sheet is keyed by the coal_number the server stored on this user's waybill
		// row.
		assertEquals(rows("waybill", "user_id", uid).get(0).get("coal_number"), toSheet.getStringExtra("transfer_key"));
		menuItem(info, "路线规划");
		Intent toPlan = shadowOf(info).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), toPlan.getComponent().getClassName());
		assertEquals("左云县晋源煤矿一号提煤点", toPlan.getStringExtra("address_from_place"));

		// 上传照片: one picked photo, uploaded
		menuItem(info, "上传照片");
		Intent toPhoto = shadowOf(info).getNextStartedActivity();
		assertEquals("1", toPhoto.getStringExtra("transId"));
		Activity photo = Robolectric.buildActivity(TransOrderInfoPhotoActivity.class, toPhoto).setup().get();
		// Photo setup shows a loading dialog; tapping before it closes could act on unloaded
		// state.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		photo.findViewById(R.id.trans_order_info_photo_img_pic1).performClick();
		// Picking uses startActivityForResult, so the result is fed back with receiveResult,
		// carrying the path picture() returns.
		Intent toPick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(PhotoPickActivity.class.getName(), toPick.getComponent().getClassName());
		shadowOf(photo).receiveResult(toPick, Activity.RESULT_OK, new Intent().putExtra("mCurrentPhotoPath", picture()));
		// Filling the first slot reveals the second one, which shows the pick was accepted.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.trans_order_info_photo_img_pic2).getVisibility());
		photo.findViewById(R.id.trans_order_info_photo_btn_pay).performClick();
		clickDialogButton("是否确认上传", "确定");
		assertEquals("上传成功", waitForToast());
		assertTrue(photo.isFinishing());
		List<Map<String, String>> pics = rows("truck_pic", "user_id", uid, "trans_id", "1");
		assertEquals(1, pics.size());
		// The file named by the row's pic_url must exist in the server's file store and be
		// non-empty.
		assertTrue(Files.size(server.files().resolve(pics.get(0).get("pic_url"))) > 0);

		// once uploaded, the photo page only shows them
		Activity view = Robolectric.buildActivity(TransOrderInfoPhotoActivity.class, toPhoto).setup().get();
		// A second instance opened with the same intent sees the stored photo, hides the upload
		// button and opens a viewer on tap instead of the picker.
		waitFor(() -> view.findViewById(R.id.trans_order_info_photo_btn_pay).getVisibility() == View.GONE);
		view.findViewById(R.id.trans_order_info_photo_img_pic1).performClick();
		Intent toImage = shadowOf(view).getNextStartedActivity();
		assertEquals(CirclePostInfoImageActivity.class.getName(), toImage.getComponent().getClassName());
		assertTrue(toImage.getStringExtra("photo").endsWith("/" + pics.get(0).get("pic_url")));

		// 增值服务: what the driver took on this waybill, and what is left
		Map<String, String> sale = new HashMap<>();
		// The id is prefixed with the uid so rows from other runs do not clash.
		sale.put("id", "a4-" + uid);
		sale.put("trans_id", "1");
		sale.put("user_id", uid);
		sale.put("suppliers_name", "曹妃甸加油站");
		sale.put("suppliers_type", "0");
		sale.put("get_times", "1");
		sale.put("get_count", "1");
		sale.put("sum_money", "120.00");
		server.table("charge_sale").add(sale);
		info.findViewById(R.id.order_info_btn_added).performClick();
		Intent toCharge = shadowOf(info).getNextStartedActivity();
		assertEquals("1", toCharge.getStringExtra("transid"));
		Activity charge = Robolectric.buildActivity(ChargeSaleServiceActivity.class, toCharge).setup().get();
		ListView sales = charge.findViewById(R.id.charge_sale_service_lst_order);
		waitFor(() -> sales.getAdapter().getCount() > 0 && text(charge, R.id.charge_sale_service_txt_surplus).length() > 0);
		assertEquals(1, sales.getAdapter().getCount());
		assertTrue(shownTexts(row(sales, 0)).contains("曹妃甸加油站"));
		// The surplus is only checked as the text the screen shows once both the list and this
		// field are filled.
		assertEquals("380.00", text(charge, R.id.charge_sale_service_txt_surplus));

		// 取消运单: refused once the waybill is on its way, and the screen stays; then done, and it closes
		Map<String, String> mine = rows("waybill", "user_id", uid).get(0);
		// The test relies on rows returning the server's own row maps, so this put changes what
		// the next cancel request sees; 122 is the state the list later shows as 运输中.
		mine.put("trans_status", "122");
		info.findViewById(R.id.order_info_btn_cancel).performClick();
		clickDialogButton("是否取消运单", "确定");
		assertEquals("运单当前状态不能取消", waitForToast());
		assertFalse(info.isFinishing());
		// Back at 121, the grabbed state, cancelling is allowed.
		mine.put("trans_status", "121");
		info.findViewById(R.id.order_info_btn_cancel).performClick();
		clickDialogButton("是否取消运单", "确定");
		assertEquals("取消成功", waitForToast());
		assertTrue(info.isFinishing());
		assertTrue(rows("waybill", "user_id", uid).isEmpty());
		// A successful cancel deletes the waybill row and clears the saved trans_id.
		assertEquals("", AgentUtils.getKeyValue(context(), "trans_id"));

		// grabbed again and picked up: the list's 送达
		grab(uid, "1");
		// The regrabbed waybill is set straight to 122 so the list offers 送达 instead of cancel.
		rows("waybill", "user_id", uid).get(0).put("trans_status", "122");
		Activity again = Robolectric.buildActivity(TransOrderCenterActivity.class).setup().get();
		ListView rows2 = again.findViewById(R.id.order_center_lst_order);
		waitFor(() -> rows2.getAdapter().getCount() > 0);
		View moving = row(rows2, 0);
		assertTrue(shownTexts(moving).contains("运输中"));
		moving.findViewById(R.id.order_list_btn_arrived).performClick();
		clickDialogButton("是否送达", "确定");
		assertEquals("确认送达成功", waitForToast());
		assertEquals("123", rows("waybill", "user_id", uid).get(0).get("trans_status"));
		assertTrue(shownTexts(row(rows2, 0)).contains("已送达"));
		assertEquals("", AgentUtils.getKeyValue(context(), "trans_id"));
	}

	/**
	 * Uses load 3. From the detail screen, a waybill on its way turns the cancel button into 确认送达;
	 * after confirming, the button is hidden.
	 */
	@Test
	public void detailConfirmsArrivalOfAWaybillOnTheWay() {
		String phone = newDriver(String.format("冀B%05d", System.nanoTime() % 100000));
		String uid = user(phone).get("user_id");
		grab(uid, "3");
		rows("waybill", "user_id", uid).get(0).put("trans_status", "122");
		// The action is set to the list activity's class name, as when the detail is opened from
		// the list.
		Intent intent = new Intent().putExtra("transid", "3").setAction(TransOrderCenterActivity.class.getName());
		Activity info = Robolectric.buildActivity(TransOrderInfoActivity.class, intent).setup().get();
		waitFor(() -> "运输中".equals(text(info, R.id.order_info_txt_transstatus)));
		assertEquals("确认送达", text(info, R.id.order_info_btn_cancel));
		info.findViewById(R.id.order_info_btn_cancel).performClick();
		clickDialogButton("是否确认送达", "确定");
		assertEquals("确认送达成功", waitForToast());
		assertEquals("123", rows("waybill", "user_id", uid).get(0).get("trans_status"));
		assertEquals(View.GONE, info.findViewById(R.id.order_info_btn_cancel).getVisibility());
		assertEquals("已完成", text(info, R.id.order_info_txt_transstatus));
	}

	/**
	 * Saving an empty UserInfoModel leaves no logged-in user, so the list starts LoginActivity
	 * with PersonalCenterActivity as its action and closes itself.
	 */
	@Test
	public void myWaybillsNeedLogin() {
		AgentUtils.saveUserInfo(context(), new UserInfoModel());
		Activity center = Robolectric.buildActivity(TransOrderCenterActivity.class).setup().get();
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PersonalCenterActivity.class.getName(), login.getAction());
		assertTrue(center.isFinishing());
	}

	// ---------------------------------------------------------------- publishing a waybill

	@Test
	public void publishWaybillPageHistoryAndDetail() {
		String phone = newDriver(String.format("冀B%05d", System.nanoTime() % 100000));
		String uid = user(phone).get("user_id");

		// Home › 发布运单: the publishing page of this user
		Activity publish = Robolectric.buildActivity(PublishWayBillActivity.class).setup().get();
		WebView web = publish.findViewById(R.id.publish_way_bill_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page URL is the resource base URL plus the ordertransport path with the user's uid.
		assertEquals(AgentUtils.getResourceUrl(context()) + "coalboss/customers/ordertransport?uid=" + uid, page);

		// a waybill as that page stores it
		Map<String, String> published = new LinkedHashMap<>();
		// ut_id is 9000 plus the current table size; with three rows already present it becomes
		// 9003, so each added row gets a distinct id.
		published.put("ut_id", String.valueOf(9000 + server.table("buyer_trans_order").size()));
		published.put("user_id", uid);
		published.put("status", "审核中");
		published.put("mine_name", "兴达煤矿");
		published.put("coal_name", "块煤");
		published.put("calories", "5800");
		published.put("consignee", "秦港物流");
		published.put("ton", "80");
		published.put("dateline", "2025-06-01 09:00:00");
		server.table("buyer_trans_order").add(published);

		// 历史
		titleBar(publish, R.id.publish_way_bill_title).getBtnHistory().performClick();
		Intent toHistory = shadowOf(publish).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), toHistory.getComponent().getClassName());
		assertEquals("历史运单", toHistory.getStringExtra("title"));
		// The history URL is built from SERVICE_HOST_IP, not from getResourceUrl as the publishing
		// page is.
		assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/customers/transportsList?uid=" + uid, toHistory.getStringExtra("url"));

		// the native history list and its detail
		Activity list = Robolectric.buildActivity(WayBillListActivity.class).setup().get();
		ListView bills = list.findViewById(R.id.way_bill_list_lst);
		waitFor(() -> bills.getAdapter().getCount() > 0);
		View bill = row(bills, 0);
		assertTrue(shownTexts(bill), shownTexts(bill).contains("秦港物流"));
		bill.performClick();
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(WayBillDetialActivity.class, toDetail).setup().get();
		// The detail fills asynchronously; a non-empty consignee shows that the load has finished.
		waitFor(() -> text(detail, R.id.way_bill_detail_txt_consignee).length() > 0);
		assertEquals("秦港物流", text(detail, R.id.way_bill_detail_txt_consignee));
		assertEquals("80吨", text(detail, R.id.way_bill_detail_txt_ton));
		// For this 审核中 waybill, the status image must be the order_info_now drawable.
		assertEquals(R.drawable.order_info_now,
				shadowOf(detail.findViewById(R.id.way_bill_detail_img_pic).getBackground()).getCreatedFromResId());
	}

	// ---------------------------------------------------------------- helpers

	/** Grabs a freight load for the user as the offer screen does; the back office first adds one truck to it. */
	private void grab(String uid, String transId) {
		// Takes the first trans row with this id; the test relies on the returned map being the
		// server's own row.
		Map<String, String> t = rows("trans", "trans_id", transId).get(0);
		// Raising left_num by one, for example from "0" to "1", keeps a truck free even when
		// earlier grabs used the last one.
		t.put("left_num", String.valueOf(Integer.parseInt(t.get("left_num")) + 1));
		Map<String, String> dat = new HashMap<>();
		dat.put("user_id", uid);
		dat.put("trans_id", transId);
		// The lock flag and pass code are copied from the load row, so the request matches what
		// the server holds.
		dat.put("is_lock", t.get("is_lock"));
		dat.put("pass_code", t.get("pass_code"));
		assertTrue(post("trans.sendFreezeTransOrder", dat).contains("抢单成功"));
		// Saves the key as the app does after a grab; the cancel and arrival checks expect it to
		// be cleared afterwards.
		AgentUtils.saveKeyValue(context(), "trans_id", transId);
	}
}
