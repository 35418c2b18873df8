// Stand-in for the store helper's result value (see IabHelper): 0 is success.
package com.drateno.library.purchase3;

public class IabResult {

	int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public boolean isFailure() {
		return mResponse != IabHelper.RESULT_OK;
	}

	public int getResponse() {
		return mResponse;
	}
}
