// Stand-in for the publisher SDK's pay listener (outside code that can't be had): the three answers of a payment.
package com.drateno.sdk.game;

public interface Drateno4GameSmsPayListener {
	void onSuccess();

	void onFailed();

	void onCanceled();
}
