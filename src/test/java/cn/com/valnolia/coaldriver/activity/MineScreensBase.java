package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests of the Mine tab's screens (wallet, addresses, routes, messages) share: a user of
 * their own, the screens the Mine tab opens, rows, spinners and message dialogs.
 */
abstract class MineScreensBase extends AppTest {

	/** A fresh driver of this test in the server's user table, saved as logged in. */
	protected Map<String, String> driver(String id, String withdrawPwd, String checkDriver, String account) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("user_id", id);
		row.put("username", id);
		row.put("mobile", id);
		row.put("password", "token-" + id);
		row.put("nickname", "司机" + id);
		row.put("license_number", "晋A00000");
		row.put("is_check", "0");
		row.put("is_check_driver", checkDriver);
		row.put("user_level", "1");
		row.put("user_integral", "0");
		row.put("user_account", account);
		row.put("red_envelope", "0.00");
		row.put("withdraw_pwd", withdrawPwd);
		server.table("user").add(row);
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setUserId(id);
		userInfo.setUserName(id);
		userInfo.setNickname(row.get("nickname"));
		userInfo.setPassword(row.get("password"));
		userInfo.setIsCheckDriver(checkDriver);
		AgentUtils.saveUserInfo(context(), userInfo);
		return row;
	}

	/** The row of a table that belongs to the user and has the given value, or null. */
	protected Map<String, String> rowOf(String table, Map<String, String> user, String key, String value) {
		for (Map<String, String> row : server.table(table)) {
			if (user.get("user_id").equals(row.get("user_id")) && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** The Mine tab, and the screen its first grid opens at a position. */
	protected <T extends Activity> ActivityController<T> fromMine(int position, Class<T> type) {
		Activity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		GridView grid = mine.findViewById(R.id.personal_center_grd_list_one);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return nextScreen(mine, type);
	}

	/** Opens the screen the given one started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextScreen(from, type).get();
	}

	protected static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The list's row view at a position, as the screen shows it once laid out. */
	protected static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until no loading dialog is showing. */
	protected void loaded() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Lets a screen's spinners pass their choices down (province, city, county). */
	protected static void settle() {
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper();
		}
	}

	/** Picks an entry of a spinner by its text and lets the screen answer the choice. */
	protected static void pick(Spinner spinner, String value) {
		settle();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (value.equals(spinner.getAdapter().getItem(i).toString())) {
				spinner.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + value + " in the spinner");
	}

	protected static String selected(Activity activity, int id) {
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}

	protected static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String textOf(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static boolean dialogShowing(String text) {
		return dialogWith(text) != null;
	}

	private static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	/** Taps the button of the showing message dialog that reads text. */
	protected static void clickDialog(String text) {
		Dialog dialog = dialogWith(text);
		assertNotNull("no dialog with " + text, dialog);
		find(dialog.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
