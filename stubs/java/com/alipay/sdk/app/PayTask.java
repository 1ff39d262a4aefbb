// Stand-in for the Alipay payment client, written for this app.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * There is no payment service here, so every payment answers "not paid" (status 4000, failed),
 * unless a test sets another answer with {@link #setTestResult(String)}.
 */
public class PayTask {
	private static final String NOT_PAID = "resultStatus={4000};memo={支付服务不可用};result={}";

	private static volatile String testResult;

	/** Test hook: the raw answer pay() gives; null restores the "not paid" answer. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String result = testResult;
		return result != null ? result : NOT_PAID;
	}
}
