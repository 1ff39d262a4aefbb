package cn.com.valnolia.coaldriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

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
 * their own, the screens the Mine tab opens, rows and message dialogs.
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
		return Robolectric.buildActivity(type, started(type)).setup();
	}

	/** The list's row view at a position, as the screen shows it once laid out. */
	protected static View shownRow(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until no loading dialog is showing. */
	protected void loaded() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Whether a dialog showing now shows the text. */
	protected static boolean dialogShowing(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
