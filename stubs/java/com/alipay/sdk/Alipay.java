/*
 * Stand-in for the Alipay payment SDK (not served by any registry): a billing stand-in that takes no payment.
 * pay() answers unpaid (false) unless a test has set the answer with setAnswer().
 */
package com.alipay.sdk;

import android.app.Activity;

public class Alipay {

	private static boolean paid = false;

	public static boolean pay(Activity activity, String subject, String amount) {
		return paid;
	}

	/** For tests only. */
	public static void setAnswer(boolean paid) {
		Alipay.paid = paid;
	}
}
