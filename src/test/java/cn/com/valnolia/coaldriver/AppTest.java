package cn.com.valnolia.coaldriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import coalserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's screen tests share: the backend stand-in, waiting for its replies on the main
 * looper, a saved user as the login screen leaves it, and what a screen shows.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected final StubServer server = AppTestRunner.server;

	/** DialogUtils keeps its showing dialog in a static field, which outlives an earlier test's windows. */
	@Before
	public void forgetDialogsOfEarlierTests() throws Exception {
		Field shown = DialogUtils.class.getDeclaredField("mDialog");
		shown.setAccessible(true);
		shown.set(null, null);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds, as replies arrive from the worker threads; the
	 * looper's clock moves on with the wall clock, so the screens' timers run too.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the screen");
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a new toast and returns its text. */
	protected String waitForToast() {
		return waitForToast(() -> { });
	}

	/** Does what the user does, then waits for the toast that answers it and returns its text. */
	protected String waitForToast(Runnable action) {
		final int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return latestToast();
	}

	/** The server's row of a user, by phone number. */
	protected Map<String, String> user(String phone) {
		for (Map<String, String> row : server.table("user")) {
			if (phone.equals(row.get("username"))) {
				return row;
			}
		}
		throw new AssertionError("no user " + phone);
	}

	/** Saves a seed user as the login screen saves it after users.registerSMS. */
	protected void loginAs(String phone) {
		Map<String, String> row = user(phone);
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setUserId(row.get("user_id"));
		userInfo.setUserName(row.get("username"));
		userInfo.setNickname(row.get("nickname"));
		userInfo.setCarNumber(row.get("license_number"));
		userInfo.setPassword(row.get("password"));
		userInfo.setIsCheckBuyer(row.get("is_check"));
		userInfo.setIsCheckDriver(row.get("is_check_driver"));
		AgentUtils.saveUserInfo(context(), userInfo);
	}

	/** Every text a screen shows, in view order, one per line. */
	public static String shownTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String shownTexts(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView());
	}

	protected static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
