package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.robolectric.Robolectric;

/** Steps the account screens' tests share: logging in through the login screen, the photo picker. */
abstract class AccountSteps extends AppTest {

	/** The app keeps its one dialog in a static field; close it while its window still lives. */
	@After
	public void closeDialog() {
		// Dismissed after each test, before the screen's window goes away.
		DialogUtils.dismissDialog();
	}

	/** Logs a new phone number in through the login screen; returns the intent of the profile screen it opens. */
	protected Intent register(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_edt_login_name, phone);
		// Waits for the toast so the captcha exists before it is read.
		waitForToast(() -> login.findViewById(R.id.login_btn_code).performClick());
		// The code the server generated for this number.
		type(login, R.id.login_edt_code, server.lastCaptcha(phone));
		// The login reply arrives later; started waits for the profile screen.
		login.findViewById(R.id.login_btn_login).performClick();
		return started(ImprovePersonalInformationActivity.class);
	}

	/** Answers the photo picker the screen has opened with a picture from the gallery. */
	protected void pickPhoto(Activity screen) throws IOException {
		Intent pickIntent = started(PhotoPickActivity.class);
		// Built from the screen's own intent, as the system would start it.
		PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, pickIntent).setup().get();
		// The chooser the picker launched in onCreate.
		Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
		// A file Uri to a real JPEG stands in for the gallery's reply.
		shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
		// The picker finishes after any result, so this shows the result was handled.
		assertTrue(pick.isFinishing());
		// Hands the picker's result back against the intent the screen started it with, as the
		// system would.
		shadowOf(screen).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}
}
