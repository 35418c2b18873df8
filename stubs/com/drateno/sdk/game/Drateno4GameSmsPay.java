// Stand-in for the publisher SDK's SMS billing (a billing service is not rebuilt): it charges no
// one and answers every payment as failed (unpaid), unless a test's own call has set it to pay.
package com.drateno.sdk.game;

import android.app.Activity;

public class Drateno4GameSmsPay {

	static Drateno4GameSmsPay sInstance = new Drateno4GameSmsPay();

	boolean mPaid;

	public static Drateno4GameSmsPay getInstance() {
		return sInstance;
	}

	/**
	 * For tests only: true makes every later payment succeed.
	 */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void startPay(Activity activity, String productId, Drateno4GameSmsPayListener listener) {
		if (mPaid) {
			listener.onSuccess();
		} else {
			listener.onFailed();
		}
	}
}
