// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

/**
 * Callbacks of one request, all on the main thread: onStart, then exactly one of onSuccess or
 * onFailure, then onFinish. statusCode 600 means the server could not be reached.
 */
public abstract class AbHttpResponseListener {

	public void onStart() {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
