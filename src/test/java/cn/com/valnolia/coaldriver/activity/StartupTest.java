/*
 * Runs the app's start-up paths against the test server: the splash screen with its cached ad, the
 * disclaimer, automatic login of a saved user, login with an SMS code, and the profile form with
 * its document upload. Each test starts real activities with Robolectric, follows the intents they
 * start, and checks local storage through AgentUtils and the server's tables. Screens waiting on
 * server replies or timers are polled with waitFor, and letPass advances both wall-clock and
 * main-looper time so delayed work runs.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, logging in with an SMS code, completing the profile. */
public class StartupTest extends AccountSteps {

	// splash, the ad cached by the previous start, auto-login of a saved user, disclaimer, Home tab
	@Test
	public void startLogsInSavedUserShowsCachedAdThenDisclaimerAndHome() {
		// The saved user gets a nickname the server doesn't have, so a refreshed copy after the
		// start can be told from the stale one.
		UserInfoModel stale = loginAs("13800000001");
		stale.setNickname("旧昵称");
		AgentUtils.saveUserInfo(context(), stale);

		// first start: no ad cached yet; the ad is fetched for the next start, the user refreshed
		Robolectric.buildActivity(StartAdActivity.class).setup();
		// With no cached ad the splash goes straight on to the disclaimer, which has not been
		// accepted yet.
		started(DisclaimerActivity.class);
		// The ad address is saved for the next start, built from the test server's port.
		assertEquals("http://127.0.0.1:" + server.port() + "/uploads/seed/ad.png",
				AgentUtils.getKeyValue(context(), "loading_ad_url"));
		// The stored nickname now matches the server row, so the start replaced the saved user.
		assertEquals(user("13800000001").get("nickname"), AgentUtils.getUserInfo(context()).getNickname());

		// second start shows the cached ad, then the disclaimer again (not accepted yet)
		StartAdActivity start = Robolectric.buildActivity(StartAdActivity.class).setup().get();
		View ad = start.findViewById(R.id.start_ad_picture);
		// The cached ad becomes visible before the splash moves on.
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		DisclaimerActivity disclaimer = open(DisclaimerActivity.class);
		assertTrue(shownTexts(disclaimer).contains("免责声明"));
		disclaimer.findViewById(R.id.disclaimer_btn_ok).performClick();
		// Pressing OK with the tick left as it was stores 1 as the disclaimer state.
		assertEquals("1", AgentUtils.getDisclaimer(context()));

		MainMenuActivity menu = open(MainMenuActivity.class);
		// The menu opens on Home: its current embedded activity is MainActivity and the home icon
		// is selected.
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
		assertTrue(menu.findViewById(R.id.main_menu_img_home).isSelected());

		// a third start goes straight to the main menu
		Robolectric.buildActivity(StartAdActivity.class).setup();
		// With the disclaimer stored as 1 and a user saved, the third start opens the main menu
		// directly.
		started(MainMenuActivity.class);
	}

	// the Mine tab asks a new user to log in; SMS code from users.getCaptcha; first login -> profile
	@Test
	public void mineTabLogsInNewUserWithSmsCode() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_llyt_mine).performClick();
		// A visitor tapping Mine is sent to the login screen.
		LoginActivity login = open(LoginActivity.class);

		String phone = newPhone();
		type(login, R.id.login_edt_login_name, phone);
		Button code = login.findViewById(R.id.login_btn_code);
		code.performClick();
		// The code request goes to the server; its toast comes with the reply.
		assertEquals("验证码已发送，请注意查收", waitForToast());
		assertTrue(code.getText().toString().startsWith("等待"));
		// While the countdown runs the button shows a waiting text and ignores taps.
		assertFalse(code.isClickable());

		// The test server keeps the code it sent, so the test types the same code a user would
		// receive.
		type(login, R.id.login_edt_code, server.lastCaptcha(phone));
		login.findViewById(R.id.login_btn_login).performClick();
		Intent improve = started(ImprovePersonalInformationActivity.class);
		// The intent's action carries the class name of the screen the login came from; a first
		// login opens the profile form.
		assertEquals(PersonalCenterActivity.class.getName(), improve.getAction());
		assertTrue(login.isFinishing());

		UserInfoModel saved = AgentUtils.getUserInfo(context());
		assertEquals(phone, saved.getUserName());
		assertEquals(user(phone).get("user_id"), saved.getUserId());
		// The saved user holds the id and password of this number's server row.
		assertEquals(user(phone).get("password"), saved.getPassword());
	}

	// first login of a new user -> complete name, role, ID, plate, invitation code and a document photo
	@Test
	public void newUserCompletesProfileAndUploadsDocument() throws Exception {
		String phone = newPhone();
		ImprovePersonalInformationActivity improve = Robolectric.buildActivity(ImprovePersonalInformationActivity.class,
				register(phone)).setup().get();
		// register() returns the intent the profile form starts with; its fields fill from a
		// server reply, so the phone text is awaited.
		waitFor(() -> phone.equals(text(improve, R.id.improve_personal_info_txt_phone)));
		assertEquals("", text(improve, R.id.improve_personal_info_edt_name));

		// Choosing the driver role shows the plate field, which the commit then requires.
		improve.findViewById(R.id.improve_personal_info_llyt_driver).performClick();
		type(improve, R.id.improve_personal_info_edt_name, "王五");
		type(improve, R.id.improve_personal_info_edt_id_num, "140102199001011234");
		type(improve, R.id.improve_personal_info_edt_car_num, "晋b12345");
		assertEquals("晋B12345", text(improve, R.id.improve_personal_info_edt_car_num));
		type(improve, R.id.improve_personal_info_edt_invitation_code, "13800000001");
		assertTrue(improve.findViewById(R.id.improve_personal_info_btn_commit).isEnabled());
		improve.findViewById(R.id.improve_personal_info_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		// The invitation code is polled rather than read at once, as it may reach the server row
		// after the toast.
		waitFor(() -> "13800000001".equals(user(phone).get("invitation_code")));

		Map<String, String> user = user(phone);
		assertEquals("王五", user.get("real_name"));
		assertEquals("王五", user.get("nickname"));
		assertEquals("140102199001011234", user.get("identity_card"));
		assertEquals("晋B12345", user.get("license_number"));
		// The driver role is stored as driver_type 2, and the same 2 is kept locally as user_type.
		assertEquals("2", user.get("driver_type"));
		assertEquals("2", AgentUtils.getKeyValue(context(), "user_type"));
		assertEquals("王五", AgentUtils.getUserInfo(context()).getNickname());

		// the driving licence tile: pick a photo, it is uploaded at once and then awaits review
		improve.findViewById(R.id.improve_personal_info_img_licence).performClick();
		pickPhoto(improve);
		assertEquals("提交成功", waitForToast());
		// last() picks this user's newest type 5 document.
		Map<String, String> doc = last(rows("credential", "user_id", user.get("user_id"), "business_type", "5"));
		assertEquals("1", doc.get("stat"));
		// The uploaded file exists in the server's file store at the path the record gives.
		assertTrue(Files.exists(server.files().resolve(doc.get("file"))));
		// A document awaiting review can't be picked again.
		waitFor(() -> !improve.findViewById(R.id.improve_personal_info_img_licence).isClickable());
	}

	// the back office rejects a driving licence: its message shows to a driver, not to a 货主
	@Test
	public void profileShowsTheRejectionOnlyForTheUsersOwnRole() {
		String phone = newPhone();
		Intent intent = register(phone);
		Map<String, String> user = user(phone);
		// A type 5 document with stat 3 and a message is put straight into the server table; tying
		// its id to the phone keeps it unique.
		server.table("credential").add(row("id", "rejected-" + phone, "user_id", user.get("user_id"), "business_type", "5",
				"file", "uploads/seed/doc.png", "stat", "3", "ret_msg", "驾驶证不清晰"));

		// the two status replies come in either order, so each role opens the screen a few times
		for (String role : new String[] {"2", "2", "2", "2", "1", "1", "1", "1"}) {
			// driver_type is changed in the server row before each opening, four times 2 and then
			// four times 1.
			user.put("driver_type", role);
			ImprovePersonalInformationActivity improve = Robolectric.buildActivity(ImprovePersonalInformationActivity.class,
					intent).setup().get();
			waitFor(() -> phone.equals(text(improve, R.id.improve_personal_info_txt_phone)));
			// Half a second lets both status replies arrive before the message block is checked,
			// so a late reply can't change it afterwards.
			letPass(500);
			View mess = improve.findViewById(R.id.improve_personal_info_llyt_mess);
			// The sent-back document is shown only to role 2; for role 1 the block stays hidden.
			if ("2".equals(role)) {
				assertEquals(View.VISIBLE, mess.getVisibility());
				assertEquals("驾驶证不清晰", text(improve, R.id.improve_personal_info_txt_mess));
			} else {
				assertEquals(View.GONE, mess.getVisibility());
			}
		}
	}

	// ---------------------------------------------------------------- checks the jobs rest on

	@Test
	public void startWithoutServerShowsNetworkDialogAndItsButtonClosesTheScreen() {
		// The server address points at port 1 on the local machine, where the test expects no
		// server to answer.
		AgentUtils.saveKeyValue(context(), AgentConstants.SERVER_URL, "http://127.0.0.1:1/coalboss/api");
		StartAdActivity start = Robolectric.buildActivity(StartAdActivity.class).setup().get();
		// The dialog appears only after the failed request, so it is polled.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// dialogTexts gives every text of the dialog, each followed by a newline: the message,
		// then the button.
		assertEquals("请检查您的网络连接是否可用\n确定\n", dialogTexts());
		clickDialogButton("确定");
		assertTrue(start.isFinishing());
	}

	@Test
	public void splashLeftWithBackBeforeItsDelayOpensNothingLater() {
		ActivityController<StartAdActivity> start = Robolectric.buildActivity(StartAdActivity.class).setup();
		// Leaving with back before the splash's delay and then destroying it must cancel the
		// delayed start.
		start.get().onBackPressed();
		start.pause().stop().destroy();
		// past the 1.5 s wait and the 2 s the fetched ad would show
		letPass(4000);
		// Nothing was started on the application after the back press.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void disclaimerLeftUntickedShowsAgainNextStart() {
		Robolectric.buildActivity(StartAdActivity.class).setup();
		DisclaimerActivity disclaimer = open(DisclaimerActivity.class);
		// Tapping the tick image unticks it; OK still opens the menu but stores 0.
		disclaimer.findViewById(R.id.disclaimer_img_select).performClick();
		disclaimer.findViewById(R.id.disclaimer_btn_ok).performClick();
		started(MainMenuActivity.class);
		assertEquals("0", AgentUtils.getDisclaimer(context()));
		Robolectric.buildActivity(StartAdActivity.class).setup();
		// A stored 0 makes the next start show the disclaimer again.
		started(DisclaimerActivity.class);
	}

	@Test
	public void startOfSavedUserWithoutNicknameOpensProfile() {
		register(newPhone());
		// register() leaves the saved user without a nickname.
		assertEquals("", AgentUtils.getUserInfo(context()).getNickname());
		Robolectric.buildActivity(StartAdActivity.class).setup();
		// An empty nickname sends the start to the profile form, with the splash's class name as
		// the action.
		assertEquals(StartAdActivity.class.getName(), started(ImprovePersonalInformationActivity.class).getAction());
	}

	@Test
	public void loginChecksPhoneAndCodeAndReturningUserGoesBackToMineTab() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().setAction(PersonalCenterActivity.class.getName())).setup().get();
		// Local checks run before any request, so latestToast is read at once; server answers are
		// awaited with waitForToast.
		login.findViewById(R.id.login_btn_code).performClick();
		assertEquals("请输入手机号", latestToast());
		// Ten digits are refused as a wrong phone number.
		type(login, R.id.login_edt_login_name, "1380000000");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入正确的手机号", latestToast());
		type(login, R.id.login_edt_login_name, "13800000001");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入验证码", latestToast());
		// A code the server did not send is refused by the server.
		type(login, R.id.login_edt_code, "000000x");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("验证码错误", waitForToast());

		login.findViewById(R.id.login_btn_code).performClick();
		// The toast is awaited so the code has been sent before lastCaptcha reads it.
		waitForToast();
		type(login, R.id.login_edt_code, server.lastCaptcha("13800000001"));
		login.findViewById(R.id.login_btn_login).performClick();
		// Started with the personal centre's class name as action, a returning user goes back to
		// the main menu, the Mine tab id in a bundle under TRANSFER_KEY_FOR_TAB.
		Intent menu = started(MainMenuActivity.class);
		assertEquals(AgentConstants.TAB_ID_MINE,
				menu.getBundleExtra(AgentConstants.TRANSFER_KEY_FOR_TAB).getInt(AgentConstants.TRANSFER_KEY_FOR_TAB));
		assertTrue(login.isFinishing());
		// The saved user is replaced by the server's copy, nickname included.
		assertEquals(user("13800000001").get("nickname"), AgentUtils.getUserInfo(context()).getNickname());
	}

	@Test
	public void profileChecksNameIdAndPlate() {
		ImprovePersonalInformationActivity improve = Robolectric.buildActivity(ImprovePersonalInformationActivity.class,
				register(newPhone())).setup().get();
		waitFor(() -> !text(improve, R.id.improve_personal_info_txt_phone).isEmpty());
		View commit = improve.findViewById(R.id.improve_personal_info_btn_commit);

		// Filling the invitation code first shows that the commit checks the name before anything
		// else.
		type(improve, R.id.improve_personal_info_edt_invitation_code, "1");
		commit.performClick();
		assertEquals("您的姓名没填", latestToast());
		// Nine Chinese characters exceed the limit of eight, refused in a dialog rather than a
		// toast.
		type(improve, R.id.improve_personal_info_edt_name, "一二三四五六七八九");
		commit.performClick();
		assertTrue(dialogTexts(), dialogTexts().startsWith("姓名最多只能输入8个汉字，或者16个字母\n"));
		type(improve, R.id.improve_personal_info_edt_name, "王五");
		commit.performClick();
		assertTrue(dialogTexts(), dialogTexts().startsWith("您的身份证号没填\n"));
		// An asterisk in the ID is refused before its format is checked.
		type(improve, R.id.improve_personal_info_edt_id_num, "140102*");
		commit.performClick();
		assertTrue(dialogTexts(), dialogTexts().startsWith("身份证号中不能包含'*'\n"));
		// A ten-digit ID passes the empty and asterisk checks, so the plate is checked next.
		type(improve, R.id.improve_personal_info_edt_id_num, "1401021990");
		commit.performClick();
		assertEquals("您没有输入车牌号", latestToast());
		// 晋B1234 is one character short of a valid plate.
		type(improve, R.id.improve_personal_info_edt_car_num, "晋B1234");
		commit.performClick();
		assertEquals("您输入的车牌号有误", latestToast());
		type(improve, R.id.improve_personal_info_edt_car_num, "晋B12345");
		commit.performClick();
		// Only with a valid plate is the ID's format checked, and the ten-digit 1401021990 is
		// refused.
		assertTrue(dialogTexts(), dialogTexts().startsWith("请输入正确的身份证号\n"));
	}

	@Test
	public void ownerRoleNeedsNoPlateAndTurnsHomeToTradeVersion() {
		String phone = newPhone();
		ImprovePersonalInformationActivity improve = Robolectric.buildActivity(ImprovePersonalInformationActivity.class,
				register(phone)).setup().get();
		waitFor(() -> phone.equals(text(improve, R.id.improve_personal_info_txt_phone)));
		// Choosing the owner role hides the plate field, and the commit no longer asks for one.
		improve.findViewById(R.id.improve_personal_info_llyt_buyer).performClick();
		assertEquals(View.GONE, improve.findViewById(R.id.improve_personal_info_rlyt_car_num).getVisibility());
		type(improve, R.id.improve_personal_info_edt_name, "钱七");
		type(improve, R.id.improve_personal_info_edt_id_num, "140102199001015678");
		improve.findViewById(R.id.improve_personal_info_btn_commit).performClick();
		assertEquals("提交成功", waitForToast());
		// The owner role is stored as driver_type 1 on the server and as user_type 1 locally.
		assertEquals("1", user(phone).get("driver_type"));
		assertEquals("1", AgentUtils.getKeyValue(context(), "user_type"));
	}

	/** Lets the given time pass, for the server's replies to come in and for the screens' timers to run. */
	private void letPass(long millis) {
		// The real-time wait gives server replies on other threads time to come in.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
		// Then the main looper's clock moves on by the same time, so delayed posts such as the
		// splash timers run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
