package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account screens' tests share: users, started screens, the photo picker, dialogs. */
abstract class AccountSteps extends AppTest {

	private static int phones;

	/** The app keeps its one dialog in a static field; close it while its window still lives. */
	@After
	public void closeDialog() {
		DialogUtils.dismissDialog();
	}

	/** The server's row of a user, by phone number. */
	protected Map<String, String> row(String phone) {
		for (Map<String, String> row : server.table("user")) {
			if (phone.equals(row.get("username"))) {
				return row;
			}
		}
		throw new AssertionError("no user " + phone);
	}

	/** Saves a seed user as the login screen leaves it. */
	protected UserInfoModel savedUser(String phone) {
		Map<String, String> row = row(phone);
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
			String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
			try {
				row(phone);
			} catch (AssertionError none) {
				return phone;
			}
		}
	}

	/** Logs a new phone number in through the login screen; returns the intent of the profile screen it opens. */
	protected Intent register(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_edt_login_name, phone);
		waitForToast(() -> login.findViewById(R.id.login_btn_code).performClick());
		type(login, R.id.login_edt_code, server.lastCaptcha(phone));
		login.findViewById(R.id.login_btn_login).performClick();
		return started(ImprovePersonalInformationActivity.class);
	}

	/**
	 * Waits until a screen starts the given one and returns that intent; screens started meanwhile
	 * by others (the update offer, the tips) are passed over.
	 */
	protected Intent started(Class<? extends Activity> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the screen the app has just started, from its intent. */
	protected <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Answers the photo picker the screen has opened with a picture from the gallery. */
	protected void pickPhoto(Activity screen) throws IOException {
		Intent pickIntent = started(PhotoPickActivity.class);
		File picture = new File(context().getCacheDir(), "gallery.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, pickIntent).setup().get();
		Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
		shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(pick.isFinishing());
		shadowOf(screen).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** Taps the item of a list or grid that shows the given text. */
	protected static void tap(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (shownTexts(item).contains(label + "\n")) {
				list.performItemClick(item, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** The message of the dialog showing now. */
	protected static String dialogText() {
		return shownTexts(dialog()).split("\n")[0];
	}

	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The view showing the given text, or null. */
	protected static View button(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
