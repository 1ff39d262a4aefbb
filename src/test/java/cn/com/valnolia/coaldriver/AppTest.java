/*
 * Serves as the base for the app's Robolectric screen tests. Every test shares the StubServer held
 * by AppTestRunner. Tests create users and rows there, save a user into preferences through
 * AgentUtils as a login would, build screens, and drive them with taps, spinner picks and dialog
 * buttons. Replies arrive on the HTTP client's worker threads, so tests call waitFor, which idles
 * the main looper in small steps until a condition holds or ten seconds pass. started and open
 * take started screens from the application's shadow queue. rows and user read server tables back
 * to check what a screen sent.
 */
package cn.com.valnolia.coaldriver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import coalserver.StubServer;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's screen tests share: the backend stand-in, waiting for its replies on the main
 * looper, a saved user as the login screen leaves it, what a screen shows, and the taps, lists,
 * dialogs and started screens the tests drive.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * One server serves the whole run, so its tables keep rows from earlier tests. Tests pick out
	 * their own rows by user id or by a fresh phone number.
	 */
	protected final StubServer server = AppTestRunner.server;

	/**
	 * This counter is added to the clock in newPhone, so two calls in the same microsecond still
	 * give different numbers.
	 */
	private static int phones;

	/** DialogUtils keeps its showing dialog in a static field, which outlives an earlier test's windows. */
	@Before
	public void forgetDialogsOfEarlierTests() throws Exception {
		// The private static mDialog is set to null before every test. If DialogUtils has no field
		// of that name, every test fails here with NoSuchFieldException.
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
		// The wait has a ten-second budget; when it runs out, fail throws an AssertionError that
		// ends the test.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the looper clock on by 10 ms and runs whatever falls due, so the
			// screens' delayed posts fire as the loop goes on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Sleeping gives the worker threads real time to finish their HTTP calls and post
				// the results back.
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
		// The empty action means only toasts shown after this call count.
		return waitForToast(() -> { });
	}

	/** Does what the user does, then waits for the toast that answers it and returns its text. */
	protected String waitForToast(Runnable action) {
		// Toasts are counted before the action, so an older toast with the same text cannot end
		// the wait.
		final int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return latestToast();
	}

	/** The server's row of a user, by phone number. */
	protected Map<String, String> user(String phone) {
		// This is a linear scan of the live table. newDriver writes into the map returned here to
		// set the plate and nickname.
		for (Map<String, String> row : server.table("user")) {
			if (phone.equals(row.get("username"))) {
				return row;
			}
		}
		throw new AssertionError("no user " + phone);
	}

	/** A server row made of the given keys and values (key, value, key, value, ...). */
	protected static Map<String, String> row(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<>();
		// Entries are read two at a time, in order. For example, row("a","1","b","2") gives {a=1,
		// b=2}, and a repeated key keeps its last value. An odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** The back office adds a row to a table: a copy of its row at a position, with the given values. */
	protected void addCopy(String table, int position, String... keysAndValues) {
		// The copy keeps every column of the template row, so only the given columns differ; it is
		// appended at the end of the table.
		Map<String, String> copy = new LinkedHashMap<>(server.table(table).get(position));
		copy.putAll(row(keysAndValues));
		server.table(table).add(copy);
	}

	/** The server's rows of a table that hold the given values (key, value, key, value, ...), in table order. */
	protected List<Map<String, String>> rows(String table, String... keysAndValues) {
		List<Map<String, String>> out = new ArrayList<>();
		// The label lets a mismatch skip to the next row at once. With no pairs, every row
		// matches. A row without a given column never matches, because the value's equals gets
		// null.
		next:
		for (Map<String, String> row : server.table(table)) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				if (!keysAndValues[i + 1].equals(row.get(keysAndValues[i]))) continue next;
			}
			out.add(row);
		}
		return out;
	}

	/** Saves a seed user as the login screen saves it after users.registerSMS. */
	protected UserInfoModel loginAs(String phone) {
		// Copying the password is what makes AgentUtils.isLogined true for this user.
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
		return userInfo;
	}

	/** A phone number no user has yet. */
	protected String newPhone() {
		while (true) {
			// The number is the microsecond clock plus the counter, modulo 10^8, padded to eight
			// digits after 139. For example, a remainder of 1234 gives 00001234. The loop ends
			// when user() throws because no row has that number.
			String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
			try {
				user(phone);
			} catch (AssertionError none) {
				return phone;
			}
		}
	}

	/**
	 * Registers a new driver, 测试司机 with the given plate, through the server as the login screen
	 * does (users.getCaptcha, users.registerSMS) and saves him as logged in; returns his phone number.
	 */
	protected String newDriver(String plate) {
		String phone = newPhone();
		Map<String, String> dat = new HashMap<>();
		dat.put("mobile", phone);
		// The captcha request makes the server keep a code for the phone, which lastCaptcha reads
		// back for the register call.
		post("users.getCaptcha", dat);
		// The same map is reused, so it is cleared to send only the register fields.
		dat.clear();
		dat.put("username", phone);
		dat.put("code", server.lastCaptcha(phone));
		post("users.registerSMS", dat);
		// Plate and nickname are written into the server row after registering, so loginAs copies
		// them into the saved user.
		user(phone).put("license_number", plate);
		user(phone).put("nickname", "测试司机");
		loginAs(phone);
		return phone;
	}

	/** Calls a server function as the app does; returns the reply's text. */
	protected String post(String fun, Map<String, String> dat) {
		// Builds the same form the app posts: fun, ver 2_4, and dat as url-encoded Gson JSON, sent
		// to the local server's port.
		return postForm("http://127.0.0.1:" + server.port() + "/coalboss/api",
				"fun=" + URLEncoder.encode(fun, StandardCharsets.UTF_8) + "&ver=2_4&dat="
						+ URLEncoder.encode(new Gson().toJson(dat), StandardCharsets.UTF_8));
	}

	/** Posts a url-encoded form; returns the reply's text. */
	protected static String postForm(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws an IOException for an HTTP error status, so a refused call
			// also ends in the AssertionError below.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A small real picture, as the photo picker leaves it; returns its path. */
	protected static String picture() throws IOException {
		// deleteOnExit removes the file when the JVM ends, not after the test.
		File f = File.createTempFile("pick", ".jpg");
		f.deleteOnExit();
		// A new 30×20 RGB image is all black. ImageIO writes it as real JPEG data, so code that
		// decodes the file gets a readable picture.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	/** Every text a screen shows, in view order, one per line. */
	public static String shownTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so returning here also skips its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are left out and the rest are trimmed, so a label of "  OK " is listed
			// as "OK".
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

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static TitleBar titleBar(Activity screen, int id) {
		return (TitleBar) screen.findViewById(id);
	}

	/** The shown view reading the given text, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is exact and untrimmed, unlike shownTexts, and the first match in depth-first
		// order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every text the dialog showing now shows, one per line ("" when none shows). */
	protected static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest, so isShowing decides whether "" is returned.
		return dialog == null || !dialog.isShowing() ? "" : shownTexts(dialog.getWindow().getDecorView());
	}

	/** Taps the button reading label of the dialog showing now. */
	protected static void clickDialogButton(String label) {
		clickDialogButton("", label);
	}

	/** Taps the button reading label of the dialog showing now, after checking that it shows message. */
	protected static void clickDialogButton(String message, String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("the dialog is closed", dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// With message "" the contains check always passes, which is how the one-argument form
		// skips it. On failure, the message lists every text the dialog shows.
		assertTrue(shownTexts(root), shownTexts(root).contains(message));
		View button = find(root, label);
		assertNotNull("no button " + label + " in\n" + shownTexts(root), button);
		button.performClick();
	}

	/**
	 * The intent of the latest screen of the given class the app has started (null: one outside the
	 * app, as a browser), waiting for it if it has not started yet; screens started after it by others
	 * (the update offer, the tips) are passed over.
	 */
	protected Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		// The lambda keeps what it took in a one-element array, because a lambda cannot assign a
		// local. The first check runs without waiting, so an already-started screen is returned at
		// once.
		BooleanSupplier taken = () -> (found[0] = takeStarted(screen)) != null;
		if (!taken.getAsBoolean()) {
			waitFor(taken);
		}
		return found[0];
	}

	private static Intent takeStarted(Class<? extends Activity> screen) {
		String name = screen == null ? null : screen.getName();
		Intent intent;
		// Each call removes an intent from the queue, so screens passed over here are gone for
		// later calls too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// A null screen matches an intent without a component, such as a browser view;
			// Objects.equals handles both nulls.
			if (Objects.equals(name, intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Opens the screen of the given class the app has started, from its intent. */
	protected <T extends Activity> T open(Class<T> type) {
		// setup takes the screen through create, start and resume to visible, so the requests its
		// lifecycle sends are already on their way.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Forgets the screens started so far. */
	protected static void drain() {
		// The loop has an empty body: each call removes one intent until the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The row view a list's adapter makes at a position. */
	protected static View row(AdapterView<?> list, int position) {
		// Passing no convertView makes the adapter build a fresh row, whatever the list has laid
		// out.
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the first row of a list that shows the text. */
	protected static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shownTexts(row(list, i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The row a list shows, once laid out, that shows the text. */
	protected static View rowWith(ViewGroup list, String text) {
		// Idling first lets a list that just received data lay out its children. Only rows the
		// list has laid out are searched, unlike rowOf, which asks the adapter for every position.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + shownTexts(list));
	}

	/** Opens the title bar's menu (更多) of a screen and taps the item showing label. */
	protected static void menuItem(Activity screen, String label) {
		screen.findViewById(R.id.title_bar_btn_right).performClick();
		// The menu is a PopupWindow, found as the latest one the application shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.item_trans_title_list_lst);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = row(items, i);
			if (shownTexts(item).contains(label)) {
				// The position is also passed as the id; the idle afterwards runs whatever the
				// click posted.
				items.performItemClick(item, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** Lets a screen's spinners pass their choices down (province, city, county). */
	protected static void settle() {
		// Each choice posts the next spinner's update, so a province choice fills the cities and a
		// city choice fills the counties. That takes up to three passes.
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper();
		}
	}

	/** Picks an entry of a spinner by its text and lets the screen answer the choice. */
	protected static void pick(Spinner spinner, String value) {
		// Settling first lets the spinner's items load before the search. Items are matched by
		// their toString.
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
}
