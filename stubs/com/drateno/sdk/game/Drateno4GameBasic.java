// Stand-in for the publisher SDK's channel settings (outside code that can't be had): the
// channel names this build is published and paid through.
package com.drateno.sdk.game;

import android.content.Context;

public class Drateno4GameBasic {

	static Drateno4GameBasic sInstance = new Drateno4GameBasic();

	String mPublishChannelName = "zhangyouwang";
	String mPayChannelName = "cmmm";

	public static Drateno4GameBasic getInstance() {
		return sInstance;
	}

	public String getPublishChannelName(Context context) {
		return mPublishChannelName;
	}

	public String getPayChannelName(Context context) {
		return mPayChannelName;
	}

	/**
	 * For tests only: another pay channel, e.g. "telecom".
	 */
	public void setPayChannelName(String name) {
		mPayChannelName = name;
	}
}
