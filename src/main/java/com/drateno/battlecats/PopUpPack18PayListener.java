/*
 * Callback for the 18 pack SMS payment. On success it adds fixed amounts to the saved counters,
 * clamps each to its cap, unlocks unit 122, marks the pack as bought in the shared preferences and
 * saves. If m_iOrganizationSave is still 0 and at least four units are owned, it also raises
 * pop-up 60002 and saves again. On failure it clears the pop-up and network flags; a cancel
 * changes nothing.
 */
package com.drateno.battlecats;

import android.content.SharedPreferences;

import com.drateno.sdk.game.Drateno4GameSmsPayListener;

class PopUpPack18PayListener implements Drateno4GameSmsPayListener {
    final MyApplication_PopUp popUp;
    final SharedPreferences mySharedPreferences;
    final SharedPreferences.Editor editor;
    
    PopUpPack18PayListener(final MyApplication_PopUp popUp, final SharedPreferences mySharedPreferences, final SharedPreferences.Editor editor) {
        this.popUp=popUp;
        this.mySharedPreferences=mySharedPreferences;
        this.editor=editor;
    }
    
    @Override
    public void onSuccess() {
        // Raises the course to at least 8 and never lowers a higher one.
        if (this.popUp.m_iStageCourseSave[0] < 8) {
            this.popUp.m_iStageCourseSave[0] = 8;
        }
        if (this.popUp.m_iFirstTreasureSave == 0) {
            this.popUp.m_iFirstTreasureSave = 1;
        }
        // Counts toward m_unitsave only if unit 122 was not owned, before the four-unit check
        // below reads that count.
        this.popUp.addSoldier(122);
        // Added first and clamped afterwards: 999900 + 123 = 1000023, which becomes 999999.
        this.popUp.m_iCatFoodSave.set(this.popUp.m_iCatFoodSave.get() + 123);
        if (this.popUp.m_iCatFoodSave.get() >= 999999) {
            this.popUp.m_iCatFoodSave.set(999999);
        }
        // The cap is 99999999, so 99990000 + 34500 is stored as 99999999.
        this.popUp.m_iExperiencePointSave.add(34500);
        if (this.popUp.m_iExperiencePointSave.get() >= 99999999) {
            this.popUp.m_iExperiencePointSave.set(99999999);
        }
        // Both ticket counters get 5, each capped at 9999.
        this.popUp.m_iTicketNSave.add(5);
        if (this.popUp.m_iTicketNSave.get() >= 9999) {
            this.popUp.m_iTicketNSave.set(9999);
        }
        this.popUp.m_iTicketRSave.add(5);
        if (this.popUp.m_iTicketRSave.get() >= 9999) {
            this.popUp.m_iTicketRSave.set(9999);
        }
        // Each of the six item counts gets 3 with a cap of 9999. The bound matches the length of
        // m_iItemValueSave.
        for (int i = 0; i < 6; ++i) {
            this.popUp.m_iItemValueSave[i] += 3;
            if (this.popUp.m_iItemValueSave[i] >= 9999) {
                this.popUp.m_iItemValueSave[i] = 9999;
            }
        }
        // Only the first purchase, while buy_18 is still 0, reloads the pop-up texture and may set
        // powerUpInit_18.
        if (this.mySharedPreferences.getInt("buy_18", 0) == 0) {
            if (this.popUp.imgIAPPop_2.isCreated()) {
                // Releasing first makes the following load replace any texture already created.
                this.popUp.imgIAPPop_2.release();
            }
            if (!this.popUp.imgIAPPop_2.isCreated()) {
                this.popUp.imgIAPPop_2.load("iap_18rmb_2.png", "iap_18rmb_2.imgcut");
            }
            if (this.popUp.m_iTitleSelect == 7) {
                this.popUp.powerUpInit_18 = true;
            }
        }
        // commit writes synchronously, so the flag is stored before the save below.
        this.editor.putInt("buy_18", 1);
        this.editor.commit();
        // The grants are saved before the pop-up branch, whatever it decides.
        this.popUp.save();
        // m_unitsave counts the units added through addSoldier, including unit 122 just above.
        if (this.popUp.m_iOrganizationSave == 0 && this.popUp.m_unitsave.get() >= 4) {
            this.popUp.m_iPopUpTime[0] = 0;
            this.popUp.m_bPopUpFlag = true;
            this.popUp.m_iPopUpType = 60002;
            this.popUp.m_iOrganizationSave = 1;
            this.popUp.m_iPopUpNumber = 0;
            // Saved again so that m_iOrganizationSave = 1 persists and this pop-up is raised only
            // once.
            this.popUp.save();
            this.popUp.m_iWhiteNumber[this.popUp.m_iPowerUpSelect[2]] = 1;
            this.popUp.m_iCount[5] = 255;
        }
        else {
            // Resets the same flags as onFailed when no pop-up follows.
            this.popUp.m_bPopUpFlag = false;
            this.popUp.browser_tag = 0;
            this.popUp.m_bNetworkFlag = false;
        }
    }
    
    @Override
    public void onFailed() {
        this.popUp.m_bPopUpFlag = false;
        this.popUp.browser_tag = 0;
        this.popUp.m_bNetworkFlag = false;
    }
    
    @Override
    public void onCanceled() {
    }
}
