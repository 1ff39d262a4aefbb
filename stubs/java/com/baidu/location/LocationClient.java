// Stand-in for the Baidu location client, written for this app.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * This host has no positioning device, so a started client reports nothing, unless a test has
 * set a fix with {@link #setTestLocation(BDLocation)}: then each start() reports that fix once, on
 * the main thread, while the client is still started.
 */
public class LocationClient {
	private static volatile BDLocation testLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	/** Test hook: the fix that started clients report; null (the default) reports nothing. */
	public static void setTestLocation(BDLocation location) {
		testLocation = location;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = testLocation;
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (!started) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
