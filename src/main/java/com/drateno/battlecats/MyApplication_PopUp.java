/*
 * Adds the state of the pack pop-up and buyPopUpPack, which starts an SMS payment for one of the
 * two packs. The pay listeners get this object and set the textures, flags and counters declared
 * here, together with the saved fields from GameSaveData, and then save.
 */
package com.drateno.battlecats;

import android.app.Activity;
import android.content.SharedPreferences;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aTexture;
import com.drateno.sdk.game.Drateno4GameSmsPay;

/**
 * The pop-up that sells the 18 and 30 packs. Its pay listeners are PopUpPack30PayListener and
 * PopUpPack18PayListener.
 */
abstract class MyApplication_PopUp extends GameSaveData {

	/**
	 * Reloaded by the 30 pack listener; imgIAPPop_2 is reloaded by the 18 pack listener.
	 */
	aTexture imgIAPPop_1 = new aTexture();
	aTexture imgIAPPop_2 = new aTexture();
	int m_iTitleSelect;
	boolean powerUpInit_30;
	boolean powerUpInit_18;
	int[] m_iPopUpTime = new int[1];
	boolean m_bPopUpFlag;
	int m_iPopUpType;
	int m_iPopUpNumber;
	/**
	 * Indexed by m_iPowerUpSelect[2], so that value must stay within 0..139.
	 */
	int[] m_iWhiteNumber = new int[m_iFriendBuySave.length];
	int[] m_iPowerUpSelect = new int[3];
	int[] m_iCount = new int[6];
	int browser_tag;
	boolean m_bNetworkFlag;

	/**
	 * Pays for the 30 pack when rmb is 30, else for the 18 pack, through SMS pay on the UI thread.
	 */
	void buyPopUpPack(final int rmb) {
		// The preferences are opened on the calling thread and passed to the listener, which
		// records the buy_18 or buy_30 flag in them.
		final SharedPreferences mySharedPreferences = aGlobal.getInstance().getContext().getSharedPreferences("umengStateSave", Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Set before the payment starts. The listeners clear it on failure or when no pop-up
		// follows.
		m_bNetworkFlag = true;
		aGlobal.getInstance().getHandler().post(() -> {
			// The cast holds because MyActivity gave aGlobal itself as the context.
			Activity activity = (Activity) aGlobal.getInstance().getContext();
			// Any value other than 30 buys the 18 pack; 18 and 0 both take this path. Product
			// index 1 is the 30 pack and index 0 is the 18 pack.
			if (rmb == 30) {
				Drateno4GameSmsPay.getInstance().startPay(activity, MyCatFood.nekokan_product_id[1], new PopUpPack30PayListener(this, mySharedPreferences, editor));
			} else {
				Drateno4GameSmsPay.getInstance().startPay(activity, MyCatFood.nekokan_product_id[0], new PopUpPack18PayListener(this, mySharedPreferences, editor));
			}
		});
	}
}
