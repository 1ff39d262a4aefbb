package cn.com.valnolia.coaldriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.activity.StartAdActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as its host runs it: the launcher activity under Robolectric against the backend
 * stand-in, followed screen by screen through the intents the screens start, printing what each
 * shows. Run by the README's start command; the plain test run leaves it out (its name does not end
 * in Test).
 */
public class AppStart extends AppTest {

	/** The Home tab's first-visit question, answered as a driver would. */
	private static final String VERSION_CHOICE = "物流版";

	@Test
	public void start() {
		// setup runs the splash through create, start and resume, as the launcher would.
		Activity splash = Robolectric.buildActivity(StartAdActivity.class).setup().get();
		show(splash);
		// Fails after the waiting time of waitFor if the splash starts no screen.
		Activity disclaimer = next(splash);

		show(disclaimer);
		View confirm = disclaimer.findViewById(R.id.disclaimer_btn_ok);
		System.out.println("-> tap " + ((TextView) confirm).getText());
		confirm.performClick();
		Activity menu = next(disclaimer);

		// the main menu with its Home tab; the first visit asks which version to use
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		show(menu);
		System.out.println("== dialog\n" + dialogTexts());
		System.out.println("-> tap " + VERSION_CHOICE);
		clickDialogButton(VERSION_CHOICE);
		// Runs what the button's click posted before the menu is shown again.
		shadowOf(Looper.getMainLooper()).idle();
		show(menu);

		// what the Home tab opened over itself on this first visit (tips, an update offer), after a
		// second of its replies coming in
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		List<Intent> opened = new ArrayList<>();
		Intent intent;
		// The next started activity comes newest first, so inserting at the front puts the screens
		// back in the order they were started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			opened.add(0, intent);
		}
		for (Intent over : opened) {
			// Each of these intents must name its component, or this throws.
			System.out.println("-> " + over.getComponent().getClassName());
			show(open(over));
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + shownTexts(screen));
	}

	/** Waits for the screen to start the next one, and opens it from that intent. */
	private Activity next(Activity screen) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] started = new Intent[1];
		// Consumes the intent, so a later call sees only screens started after it.
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		System.out.println("-> " + started[0].getComponent().getClassName());
		return open(started[0]);
	}

	private static Activity open(Intent intent) {
		try {
			// The class is taken from the intent's component, so the intent must be explicit; a
			// class absent from the classpath fails the test.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
