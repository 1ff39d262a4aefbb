// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

import android.content.Context;

/** Upload helper for requests with several files; same callbacks as AbHttpUtil.post. */
public class MultiFileHttpUtil {

	private static MultiFileHttpUtil sInstance;
	private final AbHttpUtil mHttpUtil;

	private MultiFileHttpUtil(AbHttpUtil httpUtil) {
		mHttpUtil = httpUtil;
	}

	public static synchronized MultiFileHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MultiFileHttpUtil(AbHttpUtil.getInstance(context));
		}
		return sInstance;
	}

	public void post(String url, MultiFileRequestParams params, AbStringHttpResponseListener listener) {
		mHttpUtil.post(url, params, listener);
	}
}
