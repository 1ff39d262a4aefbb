package cn.com.valnolia.coaldriver.activity;

import android.app.Activity;
import android.widget.GridView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the Mine tab's screens (wallet, addresses, routes, messages) share: a user of
 * their own and the screens the Mine tab opens.
 */
abstract class MineScreensBase extends AppTest {

	/** A new driver (newDriver), logged in with the given withdrawal password, review flag and balance. */
	protected Map<String, String> driver(String withdrawPwd, String checkDriver, String account) {
		// The three fields are set on the user's record before loginAs, so the session starts with
		// these values and not the ones newDriver gave.
		String phone = newDriver("晋A00000");
		Map<String, String> me = user(phone);
		me.put("withdraw_pwd", withdrawPwd);
		me.put("is_check_driver", checkDriver);
		me.put("user_account", account);
		loginAs(phone);
		return me;
	}

	/** The Mine tab, and the screen its first grid opens at a position. */
	protected <T extends Activity> ActivityController<T> fromMine(int position, Class<T> type) {
		Activity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		GridView grid = mine.findViewById(R.id.personal_center_grd_list_one);
		// getChildAt only finds cells the grid has laid out, which setup() does. The click opens
		// nothing itself, so the target is built from the intent it recorded.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return Robolectric.buildActivity(type, started(type)).setup();
	}

	/** Waits until no loading dialog is showing. */
	protected void loaded() {
		// If no dialog was ever shown, the latest dialog is null, and that counts as loaded.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
