package cn.com.valnolia.coaldriver;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets an ActivityGroup start its embedded screens under Robolectric on SDK 35, where the SDK
 * sandbox check behind LocalActivityManager.startActivity asks a package manager call that
 * Robolectric does not implement. No screen of this app is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent counts as an ordinary activity intent, so the check never reaches the
		// missing package manager call.
		return false;
	}
}
