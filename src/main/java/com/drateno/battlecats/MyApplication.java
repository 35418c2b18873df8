/*
 * Concrete game object. On create it loads the save file, then the server data, then recomputes
 * the sale bonus flags; on pause and on destroy it writes the save file. The frame, touch and
 * activity callbacks are empty. requestPresent sends a code together with the device UUID to the
 * server set in MySettings.
 */
package com.drateno.battlecats;

import android.util.Log;

import com.drateno.library.basic.aHttpRequest;
import com.drateno.library.basic.aUtility;

/**
 * The game object registered with aApplicationBase. The game scenes are not part of this
 * source, so the drawing and touch callbacks do nothing.
 */
public class MyApplication extends MyApplication_PopUp {

	enum BCGameEvent {
		BCEVENT_SERVERDATAMANAGER_WILL_LOAD_DATA
	}

	// ステージ番号 -> お宝番号
	static int[] m_iStageNumber = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
		24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
	};

	// 道具礼包で増える各道具の数
	static int[] m_iCatFoodIValue = {5, 5, 5, 5, 5, 5};

	/**
	 * Only logs the event; nothing else acts on it.
	 */
	static void gameEventCallback(BCGameEvent event, Object data) {
		Log.i("MyApplication", "game event: " + event);
	}

	@Override
	public void onCreate() {
		// load comes first, so the loaded bonus hash is in place before updateBonusFlag runs.
		load();
		ServerDataManager.getInstance().load();
		m_sale.updateBonusFlag();
	}

	@Override
	public void onDestroy() {
		save();
	}

	@Override
	public void onPause() {
		save();
	}

	@Override
	public void onDraw() {
	}

	@Override
	public void onProcess() {
	}

	@Override
	public void onScreenRotate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onTouchEvent(int type, int pid, int x, int y) {
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onNonActive() {
	}

	/**
	 * Sends a present code to the game's server; MyRequestListener grants the reply.
	 */
	void requestPresent(String code) {
		aUtility.getInstance().showIndicatorView(aUtility.localize("connecting"));
		// The code and the UUID are URL-encoded so that characters such as '&' or spaces cannot
		// break the query. The base comes from SERVER_URL, not from the built-in host.
		new aHttpRequest(new MyRequestListener()).send(MySettings.getInstance().SERVER_URL + "/present?code="
				+ aUtility.urlencode(code) + "&uuid=" + aUtility.urlencode(aUtility.getInstance().getUUID()));
	}
}
