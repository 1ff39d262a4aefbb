// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

import java.io.File;

/**
 * Callbacks of a download: onProgress (bytes so far, total or -1 if unknown) before onSuccess,
 * which gets the saved file. The file is named after the last path segment of the url.
 */
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private final String mUrl;

	public AbFileHttpResponseListener(String url) {
		mUrl = url;
	}

	public abstract void onSuccess(int statusCode, File file);

	public void onProgress(int bytesWritten, int totalSize) {
	}

	String fileName() {
		String path = mUrl;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download";
	}
}
