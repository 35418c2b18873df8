// Stand-in for the publisher SDK's analytics (outside code that can't be had): events are logged
// under the tag "Drateno4GameAnalytics" instead of being sent.
package com.drateno.sdk.game;

import android.content.Context;
import android.util.Log;

public class Drateno4GameAnalytics {

	public static void onEvent(Context context, String event) {
		Log.i("Drateno4GameAnalytics", event);
	}
}
