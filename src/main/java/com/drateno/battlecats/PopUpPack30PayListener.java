package com.drateno.battlecats;

import android.content.SharedPreferences;

import com.drateno.sdk.game.Drateno4GameSmsPayListener;

class PopUpPack30PayListener implements Drateno4GameSmsPayListener {
    final /* synthetic */ MyApplication_PopUp this$0;
    final /* synthetic */ SharedPreferences val$mySharedPreferences;
    final /* synthetic */ SharedPreferences.Editor val$editor;
    
    PopUpPack30PayListener(final MyApplication_PopUp this$0, final SharedPreferences val$mySharedPreferences, final SharedPreferences.Editor val$editor) {
        this.this$0=this$0;
        this.val$mySharedPreferences=val$mySharedPreferences;
        this.val$editor=val$editor;
    }
    
    @Override
    public void onSuccess() {
        if (this.this$0.m_iStageCourseSave[0] < 8) {
            this.this$0.m_iStageCourseSave[0] = 8;
        }
        if (this.this$0.m_iFirstTreasureSave == 0) {
            this.this$0.m_iFirstTreasureSave = 1;
        }
        this.this$0.addSoldier(76);
        this.this$0.m_iCatFoodSave.set(this.this$0.m_iCatFoodSave.get() + 345);
        if (this.this$0.m_iCatFoodSave.get() >= 999999) {
            this.this$0.m_iCatFoodSave.set(999999);
        }
        this.this$0.m_iExperiencePointSave.add(66666);
        if (this.this$0.m_iExperiencePointSave.get() >= 99999999) {
            this.this$0.m_iExperiencePointSave.set(99999999);
        }
        this.this$0.m_iTicketNSave.add(10);
        if (this.this$0.m_iTicketNSave.get() >= 9999) {
            this.this$0.m_iTicketNSave.set(9999);
        }
        this.this$0.m_iTicketRSave.add(10);
        if (this.this$0.m_iTicketRSave.get() >= 9999) {
            this.this$0.m_iTicketRSave.set(9999);
        }
        for (int i = 0; i < 6; ++i) {
            final int[] m_iItemValueSave = this.this$0.m_iItemValueSave;
            final int n = i;
            m_iItemValueSave[n] += 10;
            if (this.this$0.m_iItemValueSave[i] >= 9999) {
                this.this$0.m_iItemValueSave[i] = 9999;
            }
        }
        this.val$mySharedPreferences.getInt("buy_30", 0);
        if (this.val$mySharedPreferences.getInt("buy_30", 0) == 0) {
            if (this.this$0.imgIAPPop_1.isCreated()) {
                this.this$0.imgIAPPop_1.release();
            }
            if (!this.this$0.imgIAPPop_1.isCreated()) {
                this.this$0.imgIAPPop_1.load("iap_30rmb_2.png", "iap_30rmb_2.imgcut");
            }
            if (this.this$0.m_iTitleSelect == 7) {
                this.this$0.powerUpInit_30 = true;
            }
        }
        this.val$editor.putInt("buy_30", 1);
        this.val$editor.commit();
        this.this$0.save();
        if (this.this$0.m_iOrganizationSave == 0 && this.this$0.m_unitsave.get() >= 4) {
            this.this$0.m_iPopUpTime[0] = 0;
            this.this$0.m_bPopUpFlag = true;
            this.this$0.m_iPopUpType = 60002;
            this.this$0.m_iOrganizationSave = 1;
            this.this$0.m_iPopUpNumber = 0;
            this.this$0.save();
            this.this$0.m_iWhiteNumber[this.this$0.m_iPowerUpSelect[2]] = 1;
            this.this$0.m_iCount[5] = 255;
        }
        else {
            this.this$0.m_bPopUpFlag = false;
            this.this$0.browser_tag = 0;
            this.this$0.m_bNetworkFlag = false;
        }
    }
    
    @Override
    public void onFailed() {
        this.this$0.m_bPopUpFlag = false;
        this.this$0.browser_tag = 0;
        this.this$0.m_bNetworkFlag = false;
    }
    
    @Override
    public void onCanceled() {
    }
}
