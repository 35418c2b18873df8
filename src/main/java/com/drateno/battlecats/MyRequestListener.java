/*
 * Handles the reply to a present request. The body is split into key=value pairs, and a reward is
 * added to the GameSaveData singleton only when result is ok and present holds a number from 0 to
 * 62 that is not yet used. Counted rewards are added and then clamped to a ceiling. Unit rewards
 * set a gift flag, set main menu item 1 and clear two page-new flags. The number is then marked
 * used and the save written, so each number pays out at most once. A failed request only hides the
 * busy indicator and shows a localized error alert.
 */
package com.drateno.battlecats;

import com.drateno.library.basic.aHashtable;
import com.drateno.library.basic.aHttpRequest;
import com.drateno.library.basic.aRequestListener;
import com.drateno.library.basic.aString;
import com.drateno.library.basic.aUtility;

class MyRequestListener extends aRequestListener {

	/**
	 * Called with the completed request; the save changes only when both keys arrive and result
	 * equals ok.
	 */
	@Override
	public void receivedData(aHttpRequest sender) {
		// The -1 limit keeps empty trailing fields, so "result=ok&present=3&" yields three fields,
		// the last one empty and skipped below.
		String data[] = sender.getString().split("&", -1);
		aHashtable hash = new aHashtable();
		for (String s : data) {
			// A value that holds its own "=" is cut at it: "present=3=x" splits into present, 3
			// and x, and stores present as 3.
			String d[] = s.split("=", -1);
			// A repeated key is passed to add again; which copy getValue later returns depends on
			// aHashtable. A field without "=" (an empty body, a trailing "&") holds no key.
			if (d.length > 1)
				hash.add(d[0], d[1]);
		}
		// The indicator is hidden before the body is checked, so it also goes away for a malformed
		// or ng reply.
		aUtility.getInstance().hideIndicatorView();
		// A reply that lacks either key changes nothing.
		if (hash.containsKey("result") && hash.containsKey("present")) {
			if (aString.isEqual(hash.getValue("result"), "ok")) {
				// Example: "result=ok&present=3" gives 3, which passes the checks below and adds
				// 30 cat food.
				int present_number = aString.parseInt(hash.getValue("present"));
				// The range test runs before present_use is indexed, so a number outside 0 to 62
				// is dropped without touching the array. A number already used is also dropped,
				// and no save is written.
				if (present_number >= 0 && present_number <= 62 && GameSaveData.getInstance().present_use[present_number] == false) {
					if (present_number == 0) {
						// Experience rewards add and then clamp: 99995000 plus 10000 is 100005000,
						// which the next line cuts to 99999999.
						GameSaveData.getInstance().m_iExperiencePointSave.add(10000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
							GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 1) {
						GameSaveData.getInstance().m_iExperiencePointSave.add(10000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
							GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 2) {
						// Item slot 0 gains 15 and is capped at 9999, so 9990 plus 15 becomes
						// 9999.
						GameSaveData.getInstance().m_iItemValueSave[0] += 15;
						if (GameSaveData.getInstance().m_iItemValueSave[0] >= 9999)
							GameSaveData.getInstance().m_iItemValueSave[0] = 9999;
					} else if (present_number == 3) {
						// Cat food is capped at 999999: 999980 plus 30 is 1000010, which is reset
						// to 999999.
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 4) {
						GameSaveData.getInstance().m_iExperiencePointSave.add(30000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
							GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 5) {
						// Item slot 1 gains 3 here and 5 in the next item branch, with the same
						// 9999 cap as slot 0.
						GameSaveData.getInstance().m_iItemValueSave[1] += 3;
						if (GameSaveData.getInstance().m_iItemValueSave[1] >= 9999)
							GameSaveData.getInstance().m_iItemValueSave[1] = 9999;
					} else if (present_number == 6) {
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 7) {
						GameSaveData.getInstance().m_iExperiencePointSave.add(50000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
							GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 8) {
						GameSaveData.getInstance().m_iItemValueSave[1] += 5;
						if (GameSaveData.getInstance().m_iItemValueSave[1] >= 9999)
							GameSaveData.getInstance().m_iItemValueSave[1] = 9999;
					} else if (present_number == 9) {
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 10) {
						// Unit rewards share one pattern: a gift flag and main menu item 1 are set
						// to 1, and two entries of m_iPageNewFlagSave are cleared. This branch
						// sets m_iFriendIntroductionSave, while the other unit branches set
						// m_iUnitFreeGiftSave or m_iUnitFreeGift2Save.
						GameSaveData.getInstance().m_iFriendIntroductionSave[0] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						// The cleared index is read from column 13 of row 16 of m_iUnitBuy, so it
						// depends on that table's contents; 1-1 evaluates to 0.
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[16][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 11) {
						// Numbers 11 and 12 set entries 0 and 1 of m_iUnitFreeGiftSave, and each
						// clears the page flag found through its own m_iUnitBuy row.
						GameSaveData.getInstance().m_iUnitFreeGiftSave[0] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[28][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 12) {
						GameSaveData.getInstance().m_iUnitFreeGiftSave[1] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[29][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 13) {
						// From here on, unit rewards use m_iUnitFreeGift2Save. Only the gift index
						// and the m_iUnitBuy row change, for example entry 2 with row 53 here.
						GameSaveData.getInstance().m_iUnitFreeGift2Save[2] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[53][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 14) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[0] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[45][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 15) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[4] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[62][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 16) {
						// Numbers 16 to 24 add 5, 8, 12, 15, 18, 21, 24, 27 and 30 cat food;
						// numbers 30 to 38 repeat the same series.
						GameSaveData.getInstance().m_iCatFoodSave.add(5);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 17) {
						GameSaveData.getInstance().m_iCatFoodSave.add(8);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 18) {
						GameSaveData.getInstance().m_iCatFoodSave.add(12);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 19) {
						GameSaveData.getInstance().m_iCatFoodSave.add(15);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 20) {
						GameSaveData.getInstance().m_iCatFoodSave.add(18);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 21) {
						GameSaveData.getInstance().m_iCatFoodSave.add(21);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 22) {
						GameSaveData.getInstance().m_iCatFoodSave.add(24);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 23) {
						GameSaveData.getInstance().m_iCatFoodSave.add(27);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 24) {
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 25) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[13] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[82][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 26) {
						// Ticket rewards add 1 and cap at 9999; numbers 26, 28, 42, 58 and 62 all
						// do this.
						GameSaveData.getInstance().m_iTicketRSave.add(1);
						if (GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
							GameSaveData.getInstance().m_iTicketRSave.set(9999);
					} else if (present_number == 27) {
						// Number 27 grants two units, entries 26 and 27 with rows 101 and 102, and
						// each gets the full flag pattern.
						GameSaveData.getInstance().m_iUnitFreeGift2Save[26] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[101][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
						GameSaveData.getInstance().m_iUnitFreeGift2Save[27] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[102][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 28) {
						GameSaveData.getInstance().m_iTicketRSave.add(1);
						if (GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
							GameSaveData.getInstance().m_iTicketRSave.set(9999);
					} else if (present_number == 29) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[30] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[108][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 30) {
						GameSaveData.getInstance().m_iCatFoodSave.add(5);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 31) {
						GameSaveData.getInstance().m_iCatFoodSave.add(8);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 32) {
						GameSaveData.getInstance().m_iCatFoodSave.add(12);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 33) {
						GameSaveData.getInstance().m_iCatFoodSave.add(15);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 34) {
						GameSaveData.getInstance().m_iCatFoodSave.add(18);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 35) {
						GameSaveData.getInstance().m_iCatFoodSave.add(21);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 36) {
						GameSaveData.getInstance().m_iCatFoodSave.add(24);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 37) {
						GameSaveData.getInstance().m_iCatFoodSave.add(27);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 38) {
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 39) {
						// A larger grant of 3000 cat food, still clamped to 999999.
						GameSaveData.getInstance().m_iCatFoodSave.add(3000);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 40) {
						// Number 40 repeats numbers 0 and 1. Because present_use is kept per
						// number, the same reward can arrive once under each of them.
						GameSaveData.getInstance().m_iExperiencePointSave.add(10000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
							GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 41) {
						GameSaveData.getInstance().m_iCatFoodSave.add(50);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 42) {
						GameSaveData.getInstance().m_iTicketRSave.add(1);
						if (GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
							GameSaveData.getInstance().m_iTicketRSave.set(9999);
					} else if (present_number == 43) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[34] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[123][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 44) {
						GameSaveData.getInstance().m_iUnitFreeGift2Save[41] = 1;
						GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
						GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[133][13]] = 1-1;
						GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
					} else if (present_number == 45) {
						// granted only once
						if (GameSaveData.getInstance().m_iUnitFreeGift2Save[28] == 0 ) {
							// When entry 28 is already set, this block is skipped, yet present 45
							// is still marked used and saved after the chain.
							GameSaveData.getInstance().m_iUnitFreeGift2Save[28] = 1;
							GameSaveData.getInstance().m_iMainMenuItemSave[1] = 1;
							GameSaveData.getInstance().m_iPageNewFlagSave[GameSaveData.getInstance().m_iUnitBuy[103][13]] = 1-1;
							GameSaveData.getInstance().m_iPageNewFlagSave[10] = 0;
						}
					} else if (present_number == 46) {
						// Numbers 46 to 54 climb through 30, 50, 90, 180, 330, 690, 1080, 1860 and
						// 3900 cat food.
						GameSaveData.getInstance().m_iCatFoodSave.add(30);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 47) {
						GameSaveData.getInstance().m_iCatFoodSave.add(50);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 48) {
						GameSaveData.getInstance().m_iCatFoodSave.add(90);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 49) {
						GameSaveData.getInstance().m_iCatFoodSave.add(180);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 50) {
						GameSaveData.getInstance().m_iCatFoodSave.add(330);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 51) {
						GameSaveData.getInstance().m_iCatFoodSave.add(690);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 52) {
						GameSaveData.getInstance().m_iCatFoodSave.add(1080);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 53) {
						GameSaveData.getInstance().m_iCatFoodSave.add(1860);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 54) {
						GameSaveData.getInstance().m_iCatFoodSave.add(3900);
						if (GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
							GameSaveData.getInstance().m_iCatFoodSave.set(999999);
					} else if (present_number == 55) {
						// Numbers 55, 56 and 57 add the same experience as 40, 4 and 7: 10000,
						// 30000 and 50000.
						GameSaveData.getInstance().m_iExperiencePointSave.add(10000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
						GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 56) {
						GameSaveData.getInstance().m_iExperiencePointSave.add(30000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
						GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 57) {
						GameSaveData.getInstance().m_iExperiencePointSave.add(50000);
						if (GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999)
						GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);
					} else if (present_number == 58) {
						GameSaveData.getInstance().m_iTicketRSave.add(1);
						if (GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
						GameSaveData.getInstance().m_iTicketRSave.set(9999);
					} else if (present_number == 59) {
						// Numbers 59, 60 and 61 repeat the item grants of numbers 5, 8 and 2.
						GameSaveData.getInstance().m_iItemValueSave[1] += 3;
						if (GameSaveData.getInstance().m_iItemValueSave[1] >= 9999)
						GameSaveData.getInstance().m_iItemValueSave[1] = 9999;
					} else if (present_number == 60) {
						GameSaveData.getInstance().m_iItemValueSave[1] += 5;
						if (GameSaveData.getInstance().m_iItemValueSave[1] >= 9999)
						GameSaveData.getInstance().m_iItemValueSave[1] = 9999;
					} else if (present_number == 61) {
						GameSaveData.getInstance().m_iItemValueSave[0] += 15;
						if (GameSaveData.getInstance().m_iItemValueSave[0] >= 9999)
						GameSaveData.getInstance().m_iItemValueSave[0] = 9999;
					} else if (present_number == 62) {
						GameSaveData.getInstance().m_iTicketRSave.add(1);
						if (GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
						GameSaveData.getInstance().m_iTicketRSave.set(9999);
					}
					// The flag is set even when the branch granted nothing, as can happen for 45,
					// so the number cannot be redeemed again. Save then writes the flag together
					// with the new amounts.
					GameSaveData.getInstance().present_use[present_number] = true;
					GameSaveData.getInstance().save();
				}
			} else if (aString.isEqual(hash.getValue("result"), "ng")) {
			}
		}
	}

	@Override
	public void failed(aHttpRequest sender) {
		// The save is left untouched on failure; the indicator is hidden first, then an alert
		// shows the text localized from the error key.
		aUtility.getInstance().hideIndicatorView();
		aUtility.getInstance().showAlertView(aUtility.localize("error"));
	}
}
