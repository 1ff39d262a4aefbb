// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

/** Callbacks of a request whose answer is text: onSuccess gets the response body. */
public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);
}
