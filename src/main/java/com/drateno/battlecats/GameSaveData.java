/*
 * Keeps the game's saved progress and its screen state as fields of one abstract base class, and
 * moves the saved part to and from one file. save and load both go through exchange, which visits
 * every saved field in one fixed order. It writes when the flag is true and reads back into the
 * same fields when it is false, so that order is the whole file layout. A digest guards each read.
 * Subclasses supply the onProcess and onDraw that the per-frame onProcess(GL10) calls, and the pay
 * listeners change these fields directly and then call save.
 */
package com.drateno.battlecats;

import com.drateno.library.basic.aApplicationBase;
import com.drateno.library.basic.io.aFileStream;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's state. Fields named ...Save, present_use, transactionlist and the bonus flags of
 * m_sale are kept in one save entry with a digest; the rest is screen state.
 */
abstract class GameSaveData extends aApplicationBase {

	static final String SAVE_FILENAME = "save.dat";

	/**
	 * Each m_iTreasureSave row holds STAGE_COUNT + 1 = 49 ints. Changing this value changes the
	 * file layout, and a file written under another count would read out of alignment.
	 */
	static final int STAGE_COUNT = 48;

	/**
	 * The cast assumes the registered application base is a GameSaveData subclass, as
	 * MyApplication is.
	 */
	public static GameSaveData getInstance() {
		return (GameSaveData) aApplicationBase.getInstance();
	}

	// セーブデータ
	SaveValue m_iCatFoodSave = new SaveValue();
	SaveValue m_iExperiencePointSave = new SaveValue();
	SaveValue m_iTicketNSave = new SaveValue();
	SaveValue m_iTicketRSave = new SaveValue();
	SaveValue m_unitsave = new SaveValue();
	int m_iCatFoodFlagSave;
	int m_iFirstSave;
	int m_iFirstEDSave;
	int m_iFirstTreasureSave;
	int m_iItemShopFlagSave;
	int m_iMaxLvSave;
	int m_iModePlusSave;
	int m_iOrganizationSave;
	int m_iStampFirstFruitionSave;
	double m_dGetTimeSave;
	int[] m_iKerihimeSave = new int[2];
	/**
	 * 138 + 2 = 140 slots, one per unit. The level, class-change, m_iUnitBuy and pop-up arrays use
	 * the same length, so one unit index is valid in all of them.
	 */
	int[] m_iFriendBuySave = new int[138 + m_iKerihimeSave.length];
	int[] m_iFriendLvSave = new int[m_iFriendBuySave.length];
	int[] m_iClassChangeSave = new int[m_iFriendBuySave.length];
	int[] m_iCatLvSave = new int[3];
	int[] m_iEnemyPictureBookSave = new int[1];
	int[] m_iFriendIntroductionSave = new int[1];
	int[] m_iItemValueSave = new int[6];
	int[] m_iMainMenuItemSave = new int[4];
	int[] m_iMainMenuTextFlagSave = new int[4];
	int[] m_iPageNewFlagSave = new int[11];
	int[] m_iStageCourseSave = new int[3];
	int[] m_iStampWeekSave = new int[1];
	int[] m_iTCStageNumberSave = new int[1];
	int[] m_iUnitFreeGiftSave = new int[2];
	int[] m_iUnitFreeGift2Save = new int[42];
	/**
	 * Three rows of 49 ints, serialized row by row.
	 */
	int[][] m_iTreasureSave = new int[3][STAGE_COUNT + 1];
	/**
	 * Serialized as 13 arrays of one int each, before the 13 arrays of m_iRMCSave.
	 */
	int[][][] m_iRMNFlagSave = new int[1][13][1];
	int[][][] m_iRMCSave = new int[1][13][1];
	/**
	 * Written as 63 separate booleans, with no length stored.
	 */
	boolean[] present_use = new boolean[63];
	/**
	 * Stored as a count followed by that many strings.
	 */
	ArrayList<String> transactionlist = new ArrayList<String>();
	MySale m_sale = new MySale();

	// 画面の状態
	int[] m_iFlag1 = new int[21];
	int[] m_iTPercent = new int[3];
	boolean m_bTCFlag;
	boolean m_bTFFlag;
	int[] m_iBattleItemFlag = new int[2];
	/**
	 * Both arrays are sized to the product list, 12 entries, and indexed the same way as it.
	 */
	int[] index = new int[MyCatFood.nekokan_product_id.length];
	String[] nekokan_price_str = new String[MyCatFood.nekokan_product_id.length];
	int my_scene;
	int[] m_iItemShopSelect = new int[3];
	int[] m_iBreakUp = new int[1];
	int[][] m_iUnitBuy = new int[m_iFriendBuySave.length][21];

	/**
	 * The unit becomes owned and is counted once in m_unitsave.
	 */
	void addSoldier(int unit) {
		// The zero check stops a second grant of an owned unit from counting twice. An index
		// outside 0..139 throws ArrayIndexOutOfBoundsException.
		if (m_iFriendBuySave[unit] == 0) {
			m_iFriendBuySave[unit] = 1;
			m_unitsave.add(1);
		}
	}

	// 毎フレーム
	void onProcess(GL10 gl) {
		// Each frame first advances the game, then draws it.
		onProcess();
		onDraw();
	}

	void save() {
		aFileStream fs = new aFileStream();
		fs.openWrite(SAVE_FILENAME);
		// The digest is enabled before any write, so every saved field passes through it.
		fs.enableMD5();
		exchange(fs, true);
		fs.close();
	}

	/**
	 * Keeps the current values when the entry is missing or its digest does not match.
	 */
	void load() {
		aFileStream fs = new aFileStream();
		// When the file cannot be opened, nothing is read and every field keeps its current value.
		if (fs.openRead(SAVE_FILENAME)) {
			fs.enableMD5();
			// The digest is checked before any field is touched, so a mismatching file leaves all
			// fields unchanged instead of half loaded.
			if (fs.verifyMD5()) {
				exchange(fs, false);
			}
			fs.close();
		}
	}

	/**
	 * Writes or reads every saved field, in one order for both.
	 */
	private void exchange(aFileStream fs, boolean write) {
		// When writing, v.set(v.get()) leaves the counter as it was. When reading, it replaces the
		// counter with the stored int.
		for (SaveValue v : new SaveValue[]{m_iCatFoodSave, m_iExperiencePointSave, m_iTicketNSave, m_iTicketRSave, m_unitsave}) {
			v.set(exchange(fs, write, v.get()));
		}
		m_iCatFoodFlagSave = exchange(fs, write, m_iCatFoodFlagSave);
		m_iFirstSave = exchange(fs, write, m_iFirstSave);
		m_iFirstEDSave = exchange(fs, write, m_iFirstEDSave);
		m_iFirstTreasureSave = exchange(fs, write, m_iFirstTreasureSave);
		m_iItemShopFlagSave = exchange(fs, write, m_iItemShopFlagSave);
		m_iMaxLvSave = exchange(fs, write, m_iMaxLvSave);
		m_iModePlusSave = exchange(fs, write, m_iModePlusSave);
		m_iOrganizationSave = exchange(fs, write, m_iOrganizationSave);
		m_iStampFirstFruitionSave = exchange(fs, write, m_iStampFirstFruitionSave);
		// Handled inline because the exchange helpers have overloads only for int and int[].
		if (write) fs.write(m_dGetTimeSave); else m_dGetTimeSave = fs.readDouble();
		// Array lengths are not stored. A read relies on each array having the same length it had
		// when the file was written, and on this list keeping its order.
		for (int[] a : new int[][]{m_iKerihimeSave, m_iFriendBuySave, m_iFriendLvSave, m_iClassChangeSave, m_iCatLvSave,
				m_iEnemyPictureBookSave, m_iFriendIntroductionSave, m_iItemValueSave, m_iMainMenuItemSave,
				m_iMainMenuTextFlagSave, m_iPageNewFlagSave, m_iStageCourseSave, m_iStampWeekSave, m_iTCStageNumberSave,
				m_iUnitFreeGiftSave, m_iUnitFreeGift2Save}) {
			exchange(fs, write, a);
		}
		for (int[] a : m_iTreasureSave) {
			exchange(fs, write, a);
		}
		// All 13 RMN arrays come first, then all 13 RMC arrays.
		for (int[][][] flags : new int[][][][]{m_iRMNFlagSave, m_iRMCSave}) {
			for (int[][] b : flags) {
				for (int[] a : b) {
					exchange(fs, write, a);
				}
			}
		}
		for (int i = 0; i < present_use.length; i++) {
			if (write) fs.write(present_use[i]); else present_use[i] = fs.readBoolean();
		}
		if (write) {
			// The count is written first so that the reader knows how many strings follow.
			fs.write(transactionlist.size());
			for (String s : transactionlist) {
				fs.write(s);
			}
			m_sale.saveBonusHash(fs);
		} else {
			// Cleared first so that the loaded list replaces the current one instead of adding to
			// it.
			transactionlist.clear();
			// A stored count of zero or less reads no strings.
			for (int i = fs.readInt(); i > 0; i--) {
				transactionlist.add(fs.readString());
			}
			// On read, initBonusHash always runs before loadBonusHash. The write side only calls
			// saveBonusHash.
			m_sale.initBonusHash();
			m_sale.loadBonusHash(fs);
		}
	}

	/**
	 * When writing, it returns the same value, so every caller can assign the result in both
	 * directions.
	 */
	private static int exchange(aFileStream fs, boolean write, int value) {
		if (write) {
			fs.write(value);
			return value;
		}
		return fs.readInt();
	}

	/**
	 * Works in place on the array, element by element, in index order.
	 */
	private static void exchange(aFileStream fs, boolean write, int[] a) {
		for (int i = 0; i < a.length; i++) {
			a[i] = exchange(fs, write, a[i]);
		}
	}
}
