/*
 * Drives the Mine tab and the screens it leads to against the test server, each test registering a
 * fresh phone number so its rows start clean. A test changes the user's server row, acts on the
 * real activities, then checks what the screens show and what the server tables or local storage
 * now hold. The helpers find grid or list items by their shown text, open the personal centre
 * through the main menu, and read one stored document record.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbFileUtil;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Mine tab, personal settings, documents, statistics, feedback. */
public class PersonalCenterTest extends AccountSteps {

	// Mine tab account summary; about, points and help pages; disclaimer again; clear cache; log out
	@Test
	public void mineTabPagesClearCacheAndLogOut() throws Exception {
		// A new number per test keeps its user row and stored documents apart from those of other
		// tests.
		String phone = newPhone();
		register(phone);
		Map<String, String> user = user(phone);
		// Set before the tab is built so its first load shows them: the account 120.00 is expected
		// as 120元, the points as 45, and level 3 makes the third star visible.
		user.put("user_level", "3");
		user.put("user_integral", "45");
		user.put("user_account", "120.00");
		PersonalCenterActivity center = mineTab();
		// The summary fills in only after the server replies, so the money text is polled before
		// the other fields are read.
		waitFor(() -> "120元".equals(text(center, R.id.personal_center_txt_money)));
		assertEquals("45", text(center, R.id.personal_center_txt_integral));
		assertEquals(View.VISIBLE, center.findViewById(R.id.personal_center_img_star_3).getVisibility());

		// The first grid holds the items always shown; the second only appears after its 更多 item
		// is tapped.
		GridView one = center.findViewById(R.id.personal_center_grd_list_one);
		tap(one, "关于我们");
		PersonalAboutActivity about = open(PersonalAboutActivity.class);
		assertEquals("2.4", text(about, R.id.personal_about_txt_version));
		assertEquals("客服电话：400-000-0000", text(about, R.id.personal_about_txt_phone));
		tap(one, "积分说明");
		// Both help pages open the shared web view screen; only the title and url extras in its
		// intent tell them apart.
		assertPage(started(CommonWebviewActivity.class), "积分说明", "/coalboss/Webview/getuserintegral?uid=123456");
		tap(one, "系统帮助");
		assertPage(started(CommonWebviewActivity.class), "系统帮助", "/coalboss/Webview/meilaoban.html");

		tap(one, "更多");
		GridView two = center.findViewById(R.id.personal_center_grd_list_two);
		// Checked before tapping, since tap() searches the adapter and would find the items even
		// if the grid stayed hidden.
		assertEquals(View.VISIBLE, two.getVisibility());
		tap(two, "免责声明");
		DisclaimerActivity disclaimer = open(DisclaimerActivity.class);
		TitleBar title = disclaimer.findViewById(R.id.disclaimer_title);
		assertEquals(View.VISIBLE, title.getBtnLeft().getVisibility());
		// The disclaimer reached from here shows a back button in its title bar, and that button
		// finishes the screen.
		title.getBtnLeft().performClick();
		assertTrue(disclaimer.isFinishing());

		// A file is placed in the image download directory first, so the clear-cache item can be
		// seen to delete real files and not merely show its toast.
		File cached = new File(AbFileUtil.getImageDownloadDir(context()), "old.jpg");
		assertTrue(cached.createNewFile());
		tap(two, "清除缓存");
		assertFalse(cached.exists());
		assertEquals("清除图片,文件等缓存成功!", latestToast());

		tap(two, "注销");
		// The dialog text is passed as the failure message so a wrong dialog reports what it did
		// say.
		assertTrue(dialogTexts(), dialogTexts().startsWith("是否注销\n"));
		clickDialogButton("确定");
		// Confirming returns the app to its start screen and ends the login state.
		started(StartAdActivity.class);
		assertFalse(AgentUtils.isLogined(context()));
	}

	// a user without a plate is sent from the bay numbers to the settings: nickname, plate, driving type, avatar
	@Test
	public void settingsSaveNicknamePlateDrivingTypeAndAvatar() throws Exception {
		String phone = newPhone();
		register(phone);
		// Opening the bay number screen with no plate saved is refused with a toast and sends the
		// user to the personal info screen.
		Robolectric.buildActivity(BayNumSelectActivity.class).setup();
		assertEquals("请先完善车牌号", latestToast());
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		waitFor(() -> phone.equals(text(info, R.id.personal_info_txt_phone)));
		// With no plate on file the driving type row stays hidden.
		assertEquals(View.GONE, info.findViewById(R.id.personal_info_llyt_driver_type).getVisibility());

		type(info, R.id.personal_info_edt_nickname, "赵六");
		type(info, R.id.personal_info_edt_car_number, "晋c54321");
		// The plate field upper-cases what is typed: 晋c54321 reads back as 晋C54321.
		assertEquals("晋C54321", text(info, R.id.personal_info_edt_car_number));
		info.findViewById(R.id.personal_info_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertEquals("赵六", user(phone).get("nickname"));
		assertEquals("晋C54321", user(phone).get("license_number"));
		// With the driving type row hidden, this commit stores 0 as the driving type.
		assertEquals("0", user(phone).get("driver_type"));
		// The commit updates the locally saved user as well as the server row.
		assertEquals("晋C54321", AgentUtils.getUserInfo(context()).getCarNumber());

		// next visit: with a plate the driving type shows; 本车辆驾驶
		PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		waitFor(() -> phone.equals(text(again, R.id.personal_info_txt_phone)));
		// Now that the plate is saved the row is visible; tapping the car option and committing
		// stores 1.
		assertEquals(View.VISIBLE, again.findViewById(R.id.personal_info_llyt_driver_type).getVisibility());
		again.findViewById(R.id.personal_info_rlyt_car).performClick();
		again.findViewById(R.id.personal_info_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertEquals("1", user(phone).get("driver_type"));

		// Tapping the avatar starts a photo pick; pickPhoto answers it and the picture is uploaded
		// without a separate commit.
		again.findViewById(R.id.personal_info_img_pic).performClick();
		pickPhoto(again);
		assertEquals("图片提交成功", waitForToast());
		String pic = user(phone).get("user_pic");
		// The server stores a path under uploads/; the local copy holds the full address, the
		// resource URL followed by that path.
		assertTrue(pic.startsWith("uploads/"));
		assertEquals(AgentUtils.getResourceUrl(context()) + pic, AgentUtils.getUserInfo(context()).getUserPic());
	}

	// a 货主 without a plate, sent to the settings by the bay numbers, changes only the nickname
	@Test
	public void settingsKeepTheStoredDrivingTypeOfAUserWithoutPlate() {
		String phone = newPhone();
		register(phone);
		// A stored driving type of 1 on a user without a plate; the hidden row must not overwrite
		// it when only the nickname changes.
		user(phone).put("driver_type", "1");
		Robolectric.buildActivity(BayNumSelectActivity.class).setup();
		assertEquals("请先完善车牌号", latestToast());
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		waitFor(() -> phone.equals(text(info, R.id.personal_info_txt_phone)));
		type(info, R.id.personal_info_edt_nickname, "孙八");
		info.findViewById(R.id.personal_info_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertEquals("孙八", user(phone).get("nickname"));
		// Unlike the first settings test, where the fresh user ended with 0, the stored 1 survives
		// the commit.
		assertEquals("1", user(phone).get("driver_type"));
	}

	// personal, company and bay documents: upload, then the state the back office gives them
	@Test
	public void credentialScreensUploadDocumentsAndShowTheirReview() throws Exception {
		String phone = newPhone();
		register(phone);
		// Before any upload the licence tile accepts clicks.
		PersonalCredentialsActivity personal = Robolectric.buildActivity(PersonalCredentialsActivity.class).setup().get();
		View licence = personal.findViewById(R.id.personal_credentials_llyt_licence);
		assertTrue(licence.isClickable());
		licence.performClick();
		pickPhoto(personal);
		assertEquals("提交成功", waitForToast());
		// Once the upload is confirmed the tile stops taking clicks, so a document awaiting review
		// can't be sent again.
		waitFor(() -> !licence.isClickable());
		// The personal licence is stored under business type 5, and its stat is 1 right after
		// upload.
		Map<String, String> doc = document(phone, "5");
		assertEquals("1", doc.get("stat"));

		// the back office sends it back
		doc.put("stat", "3");
		// Stat 3 and its message are written into the server row; a newly built screen must fetch
		// them afresh.
		doc.put("ret_msg", "照片不清晰，请重新上传");
		PersonalCredentialsActivity again = Robolectric.buildActivity(PersonalCredentialsActivity.class).setup().get();
		// The message block appears only after the status reply, so it is polled.
		waitFor(() -> again.findViewById(R.id.personal_credentials_llyt_mess).getVisibility() == View.VISIBLE);
		assertEquals("照片不清晰，请重新上传", text(again, R.id.personal_credentials_txt_mess));
		// A document sent back can be uploaded again: its tile takes clicks once more.
		assertTrue(again.findViewById(R.id.personal_credentials_llyt_licence).isClickable());

		PersonalCompanyCredentialsActivity company = Robolectric.buildActivity(PersonalCompanyCredentialsActivity.class).setup().get();
		View business = company.findViewById(R.id.personal_company_credentials_llyt_business);
		business.performClick();
		pickPhoto(company);
		assertEquals("提交成功", waitForToast());
		waitFor(() -> !business.isClickable());
		// The company document is stored under type 9 and also starts with stat 1.
		assertEquals("1", document(phone, "9").get("stat"));

		PersonalBayCredentialsActivity bay = Robolectric.buildActivity(PersonalBayCredentialsActivity.class).setup().get();
		View cread = bay.findViewById(R.id.personal_bay_credentials_llyt_cread);
		cread.performClick();
		pickPhoto(bay);
		assertEquals("提交成功", waitForToast());
		waitFor(() -> !cread.isClickable());
		// The bay document is stored under type 3.
		assertEquals("1", document(phone, "3").get("stat"));
		// the hotline text dials the customer service
		bay.findViewById(R.id.personal_bay_credentials_txt_phone).performClick();
		// The intent is read from the shadow, not carried out, so no call is placed.
		Intent call = shadowOf(bay).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-000", call.getDataString());
	}

	// Mine > 统计功能 lists the user's figures
	@Test
	public void statisticsListTheUsersFigures() {
		String phone = newPhone();
		register(phone);
		user(phone).put("user_account", "88.50");
		tap((GridView) mineTab().findViewById(R.id.personal_center_grd_list_one), "统计功能");
		StatisticsListActivity stats = open(StatisticsListActivity.class);
		ListView list = stats.findViewById(R.id.statistics_list_lstv);
		// The list fills after the server reply; reading it before then would give an empty string
		// and a misleading failure.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The rows' texts are joined in order so one string can be searched for each label and
		// value pair.
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += shownTexts(row(list, i));
		}
		// A label and its value must be adjacent texts: a new user has 0 grabbed orders, and the
		// balance 88.50 shows with 元 appended.
		assertTrue(shown, shown.contains("累计抢单\n0单\n"));
		assertTrue(shown, shown.contains("账户余额\n88.50元\n"));
	}

	// Mine > 意见反馈: an empty text is refused, a text is saved on the server
	@Test
	public void feedbackIsSavedOnTheServer() {
		String phone = newPhone();
		register(phone);
		tap((GridView) mineTab().findViewById(R.id.personal_center_grd_list_one), "意见反馈");
		PersonalFeedbackActivity feedback = open(PersonalFeedbackActivity.class);
		feedback.findViewById(R.id.personal_feek_back__btn_commit).performClick();
		// An empty text is refused on the screen itself, so the toast is already there without
		// waiting for the server.
		assertEquals("内容不能为空，请重新输入！", latestToast());

		type(feedback, R.id.personal_feek_back__edt_advice, "抢单页面希望能按距离排序");
		feedback.findViewById(R.id.personal_feek_back__btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		// A saved feedback closes the screen.
		assertTrue(feedback.isFinishing());
		// The newest feedback row for this user's id must hold the typed text.
		assertEquals("抢单页面希望能按距离排序", last(rows("feedback", "user_id", user(phone).get("user_id"))).get("content"));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the item of a list or grid that shows the given text. */
	private static void tap(AdapterView<?> list, String label) {
		// The label must be followed by the newline that ends each shown text, so an item whose
		// text only starts with the label does not match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = row(list, i);
			if (shownTexts(item).contains(label + "\n")) {
				// performItemClick runs the list's item-click listener with the same view,
				// position and id a real tap would pass.
				list.performItemClick(item, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Failing on a missing label makes a renamed item fail here, not later at a wrong screen.
		throw new AssertionError("no item " + label);
	}

	/** The main menu with its Mine tab tapped, and the personal centre it shows. */
	private PersonalCenterActivity mineTab() {
		// setup() takes the menu through create, start and resume, so its tabs exist before the
		// Mine button is clicked.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_llyt_mine).performClick();
		// The menu hosts its tabs as embedded activities; after the click the current one is the
		// personal centre.
		return (PersonalCenterActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	/** The web page a screen opens: its title and its address on the server. */
	private static void assertPage(Intent intent, String title, String path) {
		assertEquals(title, intent.getStringExtra("title"));
		// The url extra is the configured host followed by the path.
		assertEquals(AgentProperties.SERVICE_HOST_IP + path, intent.getStringExtra("url"));
	}

	/** The server's record of one of the user's documents. */
	private Map<String, String> document(String phone, String type) {
		// Throws if the user has no document of that type; if there are several, the first is
		// returned.
		return rows("credential", "user_id", user(phone).get("user_id"), "business_type", type).get(0);
	}
}
