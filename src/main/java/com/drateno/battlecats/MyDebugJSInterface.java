/*
 * Exposes one debug entry point to JavaScript in a WebView. It takes a numeric command string and
 * rewrites fields of the GameSaveData singleton. Integer.parseInt turns the string into a command
 * number, and a chain of if/else branches picks one edit; numbers that match no branch change
 * nothing. Commands 0–3 and 47–59 share one long preset: set course 0 to 7, run a treasure draw,
 * set shop and menu flags, write a target course, recompute mode and max level, then save. Later
 * commands set currencies, tickets, treasures, units and flag arrays directly, and only commands
 * 4, 5 and 6 of those call save() afterward.
 */
package com.drateno.battlecats;

import android.webkit.JavascriptInterface;

import com.drateno.library.ad.aAd;
import com.drateno.library.basic.aJSInterfaceBase;
import com.drateno.library.basic.aMath;

/**
 * Extends aJSInterfaceBase and keeps no copy of save data. Every branch reads and writes through
 * GameSaveData.getInstance() at the moment it runs.
 */
class MyDebugJSInterface extends aJSInterfaceBase {
	/**
	 * Loop index shared by every branch. As an instance field it keeps its last value between
	 * calls, and any calls that overlap share it.
	 */
	int	iCounter;
	int	j;
	int	k;

	@JavascriptInterface
	public void debug(String sString) {
		// Parsing is base 10 and accepts a leading minus sign. A negative number, or any number
		// without a branch below, falls through and leaves the save data unchanged.
		int	iStr	= Integer.parseInt(sString);

		// These ten commands share the whole preset below. They differ only in the course progress
		// written after the treasure draw.
		if (iStr == 0 ||
			iStr == 47 ||
			iStr == 50 ||
			iStr == 51 ||
			iStr == 53 ||
			iStr == 54 ||
			iStr == 55 ||
			iStr == 57 ||
			iStr == 58 ||
			iStr == 59) {
			// Course 0 is fixed at 7 before the draw. The draw's override checks therefore read 7,
			// not the value written later, so neither the >= 25 nor the >= 48 course condition
			// holds in this branch.
			GameSaveData.getInstance().m_iStageCourseSave[0] = 7;
			// Promotes a fresh save at 0 to 1, and that value of 1 later forces both a certain hit
			// and the top grade. Values of 1 and above are left as they are.
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
			}

			// Flag1[18] holds this draw's grade and starts at 0, so it stays 0 when the roll
			// misses. Flag1[19] is set to -1 before the draw in every preset branch.
			GameSaveData.getInstance().m_iFlag1[18] = 0;
			GameSaveData.getInstance().m_iFlag1[19] = -1;
			GameSaveData.getInstance().m_iFlag1[0] = 6;
			// Flag1[0] was just set to 6, so this reads MyApplication.m_iStageNumber[6]. The
			// result becomes the column of m_iTreasureSave[0] that a successful draw can raise.
			GameSaveData.getInstance().m_iFlag1[20] = MyApplication.m_iStageNumber[GameSaveData.getInstance().m_iFlag1[0]];

			// Clears every slot of m_iTPercent so that no chance or roll from an earlier draw
			// carries into this one.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTPercent.length;iCounter++) {
				GameSaveData.getInstance().m_iTPercent[iCounter] = 0;
			}

			// お宝の抽選
			GameSaveData.getInstance().m_iTPercent[0] = 35;

			// The chance overrides run in order and each later one wins: 35 as the base, 70 for
			// the TC or TF condition, 100 when m_iBattleItemFlag[1] is 1, and finally 0 or 100 by
			// m_iFirstTreasureSave. Because a 0 there was already turned into 1, a save at 1
			// always ends at 100 here.
			if (GameSaveData.getInstance().m_bTCFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 25 &&
				GameSaveData.getInstance().m_iFirstTreasureSave >= 1) {
				// The TC override also needs Flag1[0], fixed at 6 above, to equal the saved TC
				// stage number m_iTCStageNumberSave[0].
				if ((GameSaveData.getInstance().m_iFlag1[0] ==
					GameSaveData.getInstance().m_iTCStageNumberSave[0])) {
					GameSaveData.getInstance().m_iTPercent[0] = 70;
				}
			}
			// The TF override needs course 0 at 48 or more and m_iFirstEDSave at least 1. Course 0
			// still reads 7 at this point.
			if (GameSaveData.getInstance().m_bTFFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 48 &&
				GameSaveData.getInstance().m_iFirstEDSave >= 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 70;
			}
			if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iTPercent[0] = 0;
			}
			else if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}

			// The roll is kept next to the chance in m_iTPercent[1]. The draw hits only when the
			// chance is strictly greater than the roll, so a chance of 0 never hits and a chance
			// of 100 hits for any roll below 100.
			GameSaveData.getInstance().m_iTPercent[1] = aMath.rand(100);

			if (GameSaveData.getInstance().m_iTPercent[0] > GameSaveData.getInstance().m_iTPercent[1]) {
				k = 0;
				// The second roll picks the grade: under 45 gives 1, 45 to 74 gives 2, and 75 or
				// more gives 3. A roll of 60, for example, lands in the second band and gives
				// grade 2.
				GameSaveData.getInstance().m_iTPercent[2] = aMath.rand(100);
				if (GameSaveData.getInstance().m_iTPercent[2] < 45) {
					GameSaveData.getInstance().m_iFlag1[18] = 1;
				}
				else if (GameSaveData.getInstance().m_iTPercent[2] < 75) {
					GameSaveData.getInstance().m_iFlag1[18] = 2;
				}
				else {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				// The battle item and a first-time save both force grade 3. The first-time path
				// also moves m_iFirstTreasureSave to 2, so later presets fall back to the normal
				// chances and bands.
				if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
					GameSaveData.getInstance().m_iFirstTreasureSave = 2;
				}
				// Keeps the best grade ever held for this column. The stored value is only raised,
				// never lowered, so a stored 3 survives a later grade-1 draw.
				if (GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] < GameSaveData.getInstance().m_iFlag1[18]) {
					GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] = GameSaveData.getInstance().m_iFlag1[18];
				}
			}

			// These shop, first-run, food and menu flags are written the same way for every preset
			// command, whether or not the draw hit.
			GameSaveData.getInstance().m_iItemShopFlagSave = 1;
			GameSaveData.getInstance().m_iFirstSave = 1;
			GameSaveData.getInstance().m_iCatFoodFlagSave = 1;

			GameSaveData.getInstance().m_iMainMenuTextFlagSave[3] = 2;
			GameSaveData.getInstance().m_iMainMenuItemSave[3] = 1;

			// Each command now overwrites course 0 with its own progress value, replacing the 7
			// used for the draw. Commands 0 and 50–55 only move course 0, so the mode loop below
			// sees course 1 unchanged.
			if (iStr == 0) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 8;
			}
			else if (iStr == 47) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 47;
			}
			else if (iStr == 50) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 5;
			}
			else if (iStr == 51) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 6;
			}
			else if (iStr == 53) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 10;
			}
			else if (iStr == 54) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 31;
			}
			else if (iStr == 55) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 46;
			}
			else if (iStr == 57) {
				// Commands 57, 58 and 59 set the flag at third index 0 for rows 0–5, 0–8 and 0–12
				// of m_iRMNFlagSave[0]. Each writes a count into the m_iRMCSave row that matches
				// its last flagged row and moves course 0 to 48. Rows missing from either array
				// would throw ArrayIndexOutOfBoundsException.
				GameSaveData.getInstance().m_iRMNFlagSave[0][0][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][1][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][2][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][3][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][4][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][5][0] = 1;

				GameSaveData.getInstance().m_iRMCSave[0][5][0] = 6;
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
			}
			else if (iStr == 58) {
				GameSaveData.getInstance().m_iRMNFlagSave[0][0][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][1][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][2][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][3][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][4][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][5][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][6][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][7][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][8][0] = 1;

				GameSaveData.getInstance().m_iRMCSave[0][8][0] = 5;
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
			}
			else if (iStr == 59) {
				GameSaveData.getInstance().m_iRMNFlagSave[0][0][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][1][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][2][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][3][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][4][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][5][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][6][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][7][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][8][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][9][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][10][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][11][0] = 1;
				GameSaveData.getInstance().m_iRMNFlagSave[0][12][0] = 1;

				GameSaveData.getInstance().m_iRMCSave[0][12][0] = 6;
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
			}

			// クリア済みのコースからモードと最大レベルを決める
			for (iCounter = 0;iCounter < 2;iCounter++) {
				// Only courses 0 and 1 are checked, and a later index overwrites an earlier one.
				// With course 0 at 48 and course 1 below 48 the mode becomes 1; with both at 48 it
				// becomes 2. If neither reaches 48, m_iModePlusSave and m_iFirstEDSave keep
				// whatever they already held.
				if (GameSaveData.getInstance().m_iStageCourseSave[iCounter]>= 48) {
					GameSaveData.getInstance().m_iModePlusSave = iCounter + 1;
					GameSaveData.getInstance().m_iFirstEDSave = 1;
				}
			}

			// Caps the mode at 2. This also covers a larger value kept from the existing save when
			// the loop above set nothing.
			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				GameSaveData.getInstance().m_iModePlusSave = 2;
			}

			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				// From mode 2 on, the maximum level is 10 per mode step plus 10, so mode 2 gives
				// (2 - 1) * 10 + 10 = 20. Any mode below 2, including 0 or 1, gives 10; after the
				// cap, 20 is the highest reachable value.
				GameSaveData.getInstance().m_iMaxLvSave = (GameSaveData.getInstance().m_iModePlusSave - 1) * 10 + 10;
			}
			else {
				GameSaveData.getInstance().m_iMaxLvSave = 10;
			}

			// Persists every edit of this branch in one call at its end, after the mode and level
			// are final.
			GameSaveData.getInstance().save();
		}
		else if (iStr == 1 || iStr == 48 || iStr == 56) {
			// Same preset, draw, flags and mode recompute as the first group. These commands
			// differ by writing both course 0 and course 1 afterward.
			GameSaveData.getInstance().m_iStageCourseSave[0] = 7;
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
			}

			GameSaveData.getInstance().m_iFlag1[18] = 0;
			GameSaveData.getInstance().m_iFlag1[19] = -1;
			GameSaveData.getInstance().m_iFlag1[0] = 6;
			GameSaveData.getInstance().m_iFlag1[20] = MyApplication.m_iStageNumber[GameSaveData.getInstance().m_iFlag1[0]];

			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTPercent.length;iCounter++) {
				GameSaveData.getInstance().m_iTPercent[iCounter] = 0;
			}

			// お宝の抽選
			GameSaveData.getInstance().m_iTPercent[0] = 35;

			if (GameSaveData.getInstance().m_bTCFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 25 &&
				GameSaveData.getInstance().m_iFirstTreasureSave >= 1) {
				if ((GameSaveData.getInstance().m_iFlag1[0] ==
					GameSaveData.getInstance().m_iTCStageNumberSave[0])) {
					GameSaveData.getInstance().m_iTPercent[0] = 70;
				}
			}
			if (GameSaveData.getInstance().m_bTFFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 48 &&
				GameSaveData.getInstance().m_iFirstEDSave >= 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 70;
			}
			if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iTPercent[0] = 0;
			}
			else if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}

			GameSaveData.getInstance().m_iTPercent[1] = aMath.rand(100);

			// Same draw rule as above: a hit needs the chance to be strictly greater than the
			// roll, and a hit then rolls the grade.
			if (GameSaveData.getInstance().m_iTPercent[0] > GameSaveData.getInstance().m_iTPercent[1]) {
				k = 0;
				GameSaveData.getInstance().m_iTPercent[2] = aMath.rand(100);
				if (GameSaveData.getInstance().m_iTPercent[2] < 45) {
					GameSaveData.getInstance().m_iFlag1[18] = 1;
				}
				else if (GameSaveData.getInstance().m_iTPercent[2] < 75) {
					GameSaveData.getInstance().m_iFlag1[18] = 2;
				}
				else {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
					GameSaveData.getInstance().m_iFirstTreasureSave = 2;
				}
				if (GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] < GameSaveData.getInstance().m_iFlag1[18]) {
					GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] = GameSaveData.getInstance().m_iFlag1[18];
				}
			}

			GameSaveData.getInstance().m_iItemShopFlagSave = 1;
			GameSaveData.getInstance().m_iFirstSave = 1;
			GameSaveData.getInstance().m_iCatFoodFlagSave = 1;

			GameSaveData.getInstance().m_iMainMenuTextFlagSave[3] = 2;
			GameSaveData.getInstance().m_iMainMenuItemSave[3] = 1;

			if (iStr == 1) {
				// Command 1 puts both courses at 48, so the loop yields mode 2 and max level 20.
				// Commands 48 and 56 leave course 1 at 47 or 46, so only index 0 matches, giving
				// mode 1 and max level 10.
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 48;
			}
			else if (iStr == 48) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 47;
			}
			else if (iStr == 56) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 46;
			}

			// クリア済みのコースからモードと最大レベルを決める
			for (iCounter = 0;iCounter < 2;iCounter++) {
				if (GameSaveData.getInstance().m_iStageCourseSave[iCounter]>= 48) {
					GameSaveData.getInstance().m_iModePlusSave = iCounter + 1;
					GameSaveData.getInstance().m_iFirstEDSave = 1;
				}
			}

			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				GameSaveData.getInstance().m_iModePlusSave = 2;
			}

			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				GameSaveData.getInstance().m_iMaxLvSave = (GameSaveData.getInstance().m_iModePlusSave - 1) * 10 + 10;
			}
			else {
				GameSaveData.getInstance().m_iMaxLvSave = 10;
			}

			GameSaveData.getInstance().save();
		}
		else if (iStr == 2 || iStr == 49 || iStr == 52) {
			// Third copy of the preset. These commands write courses 0 through 2 after the draw.
			GameSaveData.getInstance().m_iStageCourseSave[0] = 7;
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
			}

			GameSaveData.getInstance().m_iFlag1[18] = 0;
			GameSaveData.getInstance().m_iFlag1[19] = -1;
			GameSaveData.getInstance().m_iFlag1[0] = 6;
			GameSaveData.getInstance().m_iFlag1[20] = MyApplication.m_iStageNumber[GameSaveData.getInstance().m_iFlag1[0]];

			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTPercent.length;iCounter++) {
				GameSaveData.getInstance().m_iTPercent[iCounter] = 0;
			}

			// お宝の抽選
			GameSaveData.getInstance().m_iTPercent[0] = 35;

			if (GameSaveData.getInstance().m_bTCFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 25 &&
				GameSaveData.getInstance().m_iFirstTreasureSave >= 1) {
				if ((GameSaveData.getInstance().m_iFlag1[0] ==
					GameSaveData.getInstance().m_iTCStageNumberSave[0])) {
					GameSaveData.getInstance().m_iTPercent[0] = 70;
				}
			}
			if (GameSaveData.getInstance().m_bTFFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 48 &&
				GameSaveData.getInstance().m_iFirstEDSave >= 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 70;
			}
			if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iTPercent[0] = 0;
			}
			else if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}

			GameSaveData.getInstance().m_iTPercent[1] = aMath.rand(100);

			// Same strict comparison of chance against roll; a miss leaves Flag1[18] at 0 and the
			// treasure array unchanged.
			if (GameSaveData.getInstance().m_iTPercent[0] > GameSaveData.getInstance().m_iTPercent[1]) {
				k = 0;
				GameSaveData.getInstance().m_iTPercent[2] = aMath.rand(100);
				if (GameSaveData.getInstance().m_iTPercent[2] < 45) {
					GameSaveData.getInstance().m_iFlag1[18] = 1;
				}
				else if (GameSaveData.getInstance().m_iTPercent[2] < 75) {
					GameSaveData.getInstance().m_iFlag1[18] = 2;
				}
				else {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
					GameSaveData.getInstance().m_iFirstTreasureSave = 2;
				}
				if (GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] < GameSaveData.getInstance().m_iFlag1[18]) {
					GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] = GameSaveData.getInstance().m_iFlag1[18];
				}
			}

			GameSaveData.getInstance().m_iItemShopFlagSave = 1;
			GameSaveData.getInstance().m_iFirstSave = 1;
			GameSaveData.getInstance().m_iCatFoodFlagSave = 1;

			GameSaveData.getInstance().m_iMainMenuTextFlagSave[3] = 2;
			GameSaveData.getInstance().m_iMainMenuItemSave[3] = 1;

			if (iStr == 2) {
				// Courses 0 and 1 always end at 48 here, which gives mode 2 and max level 20.
				// Course 2 gets 48, 47 or 46, but the mode loop reads only indices 0 and 1, so
				// course 2 never changes the mode.
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[2] = 48;
			}
			else if (iStr == 49) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[2] = 47;
			}
			else if (iStr == 52) {
				GameSaveData.getInstance().m_iStageCourseSave[0] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[1] = 48;
				GameSaveData.getInstance().m_iStageCourseSave[2] = 46;
			}

			// クリア済みのコースからモードと最大レベルを決める
			for (iCounter = 0;iCounter < 2;iCounter++) {
				if (GameSaveData.getInstance().m_iStageCourseSave[iCounter]>= 48) {
					GameSaveData.getInstance().m_iModePlusSave = iCounter + 1;
					GameSaveData.getInstance().m_iFirstEDSave = 1;
				}
			}

			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				GameSaveData.getInstance().m_iModePlusSave = 2;
			}

			if (GameSaveData.getInstance().m_iModePlusSave >= 2) {
				GameSaveData.getInstance().m_iMaxLvSave = (GameSaveData.getInstance().m_iModePlusSave - 1) * 10 + 10;
			}
			else {
				GameSaveData.getInstance().m_iMaxLvSave = 10;
			}

			GameSaveData.getInstance().save();
		}
		else if (iStr == 3) {
			// Runs only the preset, draw and flags. No course is written after the draw, so course
			// 0 stays at 7, and the mode and max level are not recomputed.
			GameSaveData.getInstance().m_iStageCourseSave[0] = 7;
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
			}

			GameSaveData.getInstance().m_iFlag1[18] = 0;
			GameSaveData.getInstance().m_iFlag1[19] = -1;
			GameSaveData.getInstance().m_iFlag1[0] = 6;
			GameSaveData.getInstance().m_iFlag1[20] = MyApplication.m_iStageNumber[GameSaveData.getInstance().m_iFlag1[0]];

			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTPercent.length;iCounter++) {
				GameSaveData.getInstance().m_iTPercent[iCounter] = 0;
			}

			// お宝の抽選
			GameSaveData.getInstance().m_iTPercent[0] = 35;

			if (GameSaveData.getInstance().m_bTCFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 25 &&
				GameSaveData.getInstance().m_iFirstTreasureSave >= 1) {
				if ((GameSaveData.getInstance().m_iFlag1[0] ==
					GameSaveData.getInstance().m_iTCStageNumberSave[0])) {
					GameSaveData.getInstance().m_iTPercent[0] = 70;
				}
			}
			if (GameSaveData.getInstance().m_bTFFlag == true &&
				GameSaveData.getInstance().m_iStageCourseSave[0] >= 48 &&
				GameSaveData.getInstance().m_iFirstEDSave >= 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 70;
			}
			if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}
			if (GameSaveData.getInstance().m_iFirstTreasureSave == 0) {
				GameSaveData.getInstance().m_iTPercent[0] = 0;
			}
			else if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
				GameSaveData.getInstance().m_iTPercent[0] = 100;
			}

			GameSaveData.getInstance().m_iTPercent[1] = aMath.rand(100);

			// As in the other copies, grade 3 is forced by the battle item or a first-time save,
			// and the stored grade is only ever raised.
			if (GameSaveData.getInstance().m_iTPercent[0] > GameSaveData.getInstance().m_iTPercent[1]) {
				k = 0;
				GameSaveData.getInstance().m_iTPercent[2] = aMath.rand(100);
				if (GameSaveData.getInstance().m_iTPercent[2] < 45) {
					GameSaveData.getInstance().m_iFlag1[18] = 1;
				}
				else if (GameSaveData.getInstance().m_iTPercent[2] < 75) {
					GameSaveData.getInstance().m_iFlag1[18] = 2;
				}
				else {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iBattleItemFlag[1] == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
				}
				if (GameSaveData.getInstance().m_iFirstTreasureSave == 1) {
					GameSaveData.getInstance().m_iFlag1[18] = 3;
					GameSaveData.getInstance().m_iFirstTreasureSave = 2;
				}
				if (GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] < GameSaveData.getInstance().m_iFlag1[18]) {
					GameSaveData.getInstance().m_iTreasureSave[0][GameSaveData.getInstance().m_iFlag1[20]] = GameSaveData.getInstance().m_iFlag1[18];
				}
			}

			GameSaveData.getInstance().m_iItemShopFlagSave = 1;
			GameSaveData.getInstance().m_iFirstSave = 1;
			GameSaveData.getInstance().m_iCatFoodFlagSave = 1;

			GameSaveData.getInstance().m_iMainMenuTextFlagSave[3] = 2;
			GameSaveData.getInstance().m_iMainMenuItemSave[3] = 1;

			GameSaveData.getInstance().save();
		}
		else if (iStr == 4) {
			// 999999
			GameSaveData.getInstance().m_iCatFoodSave.set(999999);

			// Cat food uses set rather than add, so it becomes exactly 999999 however much was
			// held before. The change is saved right away.
			GameSaveData.getInstance().save();
		}
		else if (iStr == 5) {
			// 経験値
			GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);

			// Experience is replaced with a fixed 99999999 rather than added to, then saved.
			GameSaveData.getInstance().save();
		}
		else if (iStr == 6) {
			// AD
			GameSaveData.getInstance().m_dGetTimeSave = 0.0;

			// m_dGetTimeSave is zeroed before the aAd singleton's reset and the final save, so the
			// stored time is 0.0.
			aAd.getInstance().reset();

			GameSaveData.getInstance().save();
		}
		else if (iStr == 7) {
			// 7日スタンプ
			GameSaveData.getInstance().m_iStampWeekSave[0] = 1;

			// 初回限定スタンプ
			GameSaveData.getInstance().m_iStampFirstFruitionSave = 1;
		}
		else if (iStr == 8) {
			// Commands 8, 9 and 10 set every entry except the last in rows 0, 1 and 2 of
			// m_iTreasureSave to grade 3. The bound is length - 1, so a row of 5 entries gets
			// indices 0–3. None of these branches calls save().
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[0].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[0][iCounter] = 3;
			}
		}
		else if (iStr == 9) {
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[1].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[1][iCounter] = 3;
			}
		}
		else if (iStr == 10) {
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[2].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[2][iCounter] = 3;
			}
		}
		else if (iStr == 11) {
			// Commands 11–13 use the same length - 1 bound to reset those entries to 0. They also
			// leave the last entry as it is and do not save.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[0].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[0][iCounter] = 0;
			}
		}
		else if (iStr == 12) {
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[1].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[1][iCounter] = 0;
			}
		}
		else if (iStr == 13) {
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iTreasureSave[2].length - 1;iCounter++) {
				GameSaveData.getInstance().m_iTreasureSave[2][iCounter] = 0;
			}
		}
		else if (iStr == 14) {
			// For each index i of m_iKerihimeSave, clears that entry and the entries at i + 138 in
			// the buy, level and class-change arrays. With i = 0 and 1, for example, it touches
			// entries 138 and 139, so those arrays need at least 138 more entries than
			// m_iKerihimeSave.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iKerihimeSave.length;iCounter++) {
				GameSaveData.getInstance().m_iKerihimeSave[iCounter] = 0;
				GameSaveData.getInstance().m_iFriendBuySave[iCounter + 138] = 0;
				GameSaveData.getInstance().m_iFriendLvSave[iCounter + 138] = 0;
				GameSaveData.getInstance().m_iClassChangeSave[iCounter + 138] = 0;
			}
		}
		else if (iStr == 15) {
			// 友達紹介
			GameSaveData.getInstance().m_iFriendIntroductionSave[0] = 1;
		}
		else if (iStr == 16) {
			// Commands 16–19 each set one flag to 1 without saving. Command 20 sets all four of
			// them together with the friend-introduction flag.
			GameSaveData.getInstance().m_iKerihimeSave[0] = 1;
		}
		else if (iStr == 17) {
			GameSaveData.getInstance().m_iKerihimeSave[1] = 1;
		}
		else if (iStr == 18) {
			GameSaveData.getInstance().m_iUnitFreeGiftSave[0] = 1;
		}
		else if (iStr == 19) {
			GameSaveData.getInstance().m_iUnitFreeGiftSave[1] = 1;
		}
		else if (iStr == 20) {
			// 全部

			GameSaveData.getInstance().m_iFriendIntroductionSave[0] = 1;
			GameSaveData.getInstance().m_iKerihimeSave[0] = 1;
			GameSaveData.getInstance().m_iKerihimeSave[1] = 1;
			GameSaveData.getInstance().m_iUnitFreeGiftSave[0] = 1;
			GameSaveData.getInstance().m_iUnitFreeGiftSave[1] = 1;

			// Marks every entry of m_iFriendBuySave with 1, the same loop that command 21 runs
			// first.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iFriendBuySave.length;iCounter++) {
				GameSaveData.getInstance().m_iFriendBuySave[iCounter] = 1;
			}

			GameSaveData.getInstance().m_iMainMenuItemSave[2] = 1;

			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iUnitFreeGift2Save.length;iCounter++) {
				// Each entry gets 9999 minus its index, giving 9999, 9998, 9997 and so on, so no
				// two entries share a value.
				GameSaveData.getInstance().m_iUnitFreeGift2Save[iCounter] = 9999 - iCounter;
			}
		}
		else if (iStr == 21) {
			// 強化
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iFriendBuySave.length;iCounter++) {
				GameSaveData.getInstance().m_iFriendBuySave[iCounter] = 1;
			}
			// Friend levels depend on m_iUnitBuy: when m_iUnitBuy[i][20] is -1 the level is one
			// below m_iMaxLvSave. Otherwise it is m_iUnitBuy[i][18] + m_iUnitBuy[i][19] - 1, so
			// values 20 and 10 give 29. m_iUnitBuy needs at least as many rows as m_iFriendLvSave.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iFriendLvSave.length;iCounter++) {
				if (GameSaveData.getInstance().m_iUnitBuy[iCounter][20] == -1) {
					GameSaveData.getInstance().m_iFriendLvSave[iCounter] = GameSaveData.getInstance().m_iMaxLvSave - 1;
				}
				else {
					GameSaveData.getInstance().m_iFriendLvSave[iCounter] = GameSaveData.getInstance().m_iUnitBuy[iCounter][18] + GameSaveData.getInstance().m_iUnitBuy[iCounter][19] - 1;
				}
			}

			// Every cat level becomes one below m_iMaxLvSave, so a max of 20 stores 19. Index 2 is
			// then overwritten with 9, whatever the max is.
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iCatLvSave.length;iCounter++) {
				GameSaveData.getInstance().m_iCatLvSave[iCounter] = GameSaveData.getInstance().m_iMaxLvSave - 1;
			}

			GameSaveData.getInstance().m_iCatLvSave[2] = 9;

			GameSaveData.getInstance().m_iMainMenuItemSave[2] = 1;
		}
		else if (iStr == 22) {
			// チケット（ノーマル）
			GameSaveData.getInstance().m_iTicketNSave.add(1);
		}
		else if (iStr == 23) {
			// チケット（レア）
			GameSaveData.getInstance().m_iTicketRSave.add(1);
		}
		else if (iStr == 24) {
			// 図鑑
			for(iCounter = 0;iCounter < GameSaveData.getInstance().m_iEnemyPictureBookSave.length;iCounter ++) {
				// Sets every entry to 1, so the result does not depend on which entries were
				// already set. No save() follows.
				GameSaveData.getInstance().m_iEnemyPictureBookSave[iCounter] = 1;
			}
		}
		else if (iStr == 25) {
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iRMNFlagSave[0].length;iCounter++) {
				// Sets the flag at third index 0 for every row of m_iRMNFlagSave[0]. This is the
				// full-range form of what commands 57–59 do for their fixed rows.
				GameSaveData.getInstance().m_iRMNFlagSave[0][iCounter][0] = 1;
			}
		}
		else if (iStr == 26) {
			// MAX
			for (iCounter = 0;iCounter < GameSaveData.getInstance().m_iItemValueSave.length;iCounter++) {
				// Every item count becomes exactly 9999, whatever it held before; the change is
				// not saved here.
				GameSaveData.getInstance().m_iItemValueSave[iCounter] = 9999;
			}
		}
		else if (iStr == 27) {
			// チケット（ノーマル）100枚
			GameSaveData.getInstance().m_iTicketNSave.add(100);
		}
		else if (iStr == 28) {
			// チケット（レア）100枚
			GameSaveData.getInstance().m_iTicketRSave.add(100);
		}
		else if (iStr == 60) {
			// チケット（レア）9999枚
			GameSaveData.getInstance().m_iTicketRSave.set(9999);
		}
	}
}
