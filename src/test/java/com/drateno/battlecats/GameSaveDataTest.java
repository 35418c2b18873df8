/*
 * Checks that MyApplication's save survives a restart, that a tampered save entry is rejected, and
 * that addSoldier counts each unit only once. The restart tests read the new instance through
 * App.app because the old instance is replaced.
 */
package com.drateno.battlecats;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSaveDataTest {

	@Test
	public void savedFieldsSurviveARestart() {
		ActivityController<MyActivity> controller = App.start();
		MyApplication app = App.app();
		app.m_iCatFoodSave.set(1234);
		app.m_iTicketRSave.set(7);
		app.addSoldier(5);
		app.m_iStageCourseSave[2] = 48;
		app.m_iTreasureSave[2][48] = 3;
		app.m_iRMCSave[0][12][0] = 6;
		app.m_dGetTimeSave = 1.5;
		app.present_use[62] = true;
		app.transactionlist.add("order1");
		app.m_sale.setBonusFlag(9, 2);
		app.m_sale.setFreeFlag(9, true);
		app.m_iFlag1[0] = 6;
		app.save();

		App.restart(controller);
		MyApplication loaded = App.app();
		// A distinct object proves that each value below was read back from storage and was not
		// simply kept in memory.
		assertNotSame(app, loaded);
		assertEquals(1234, loaded.m_iCatFoodSave.get());
		assertEquals(7, loaded.m_iTicketRSave.get());
		// addSoldier(5) shows up both as the per-unit flag and as a count of 1 in m_unitsave.
		assertEquals(1, loaded.m_iFriendBuySave[5]);
		assertEquals(1, loaded.m_unitsave.get());
		assertEquals(48, loaded.m_iStageCourseSave[2]);
		assertEquals(3, loaded.m_iTreasureSave[2][48]);
		assertEquals(6, loaded.m_iRMCSave[0][12][0]);
		assertEquals(1.5, loaded.m_dGetTimeSave, 0);
		assertTrue(loaded.present_use[62]);
		assertEquals("order1", loaded.transactionlist.get(0));
		assertEquals(2, loaded.m_sale.getBonusFlag(9));
		assertTrue(loaded.m_sale.getFreeFlag(9));
		// screen state is not saved
		assertEquals(0, loaded.m_iFlag1[0]);
	}

	@Test
	public void anEntryChangedByOneByteIsNotLoaded() {
		ActivityController<MyActivity> controller = App.start();
		App.app().m_iCatFoodSave.set(500);
		controller.pause().stop().destroy();

		SharedPreferences prefs = controller.get().getSharedPreferences("save", Context.MODE_PRIVATE);
		// The save is kept as Base64 text under SAVE_FILENAME in the "save" preferences, and the
		// destroy above has already written it.
		byte[] data = Base64.decode(prefs.getString(GameSaveData.SAVE_FILENAME, ""), Base64.DEFAULT);
		// Flipping the low bit of the fourth byte changes exactly one byte. The next start must
		// then ignore the entry and show 0 cat food instead of 500.
		data[3] ^= 1;
		prefs.edit().putString(GameSaveData.SAVE_FILENAME, Base64.encodeToString(data, Base64.DEFAULT)).commit();

		App.start();
		assertEquals(0, App.app().m_iCatFoodSave.get());
	}

	@Test
	public void addSoldierCountsAUnitOnce() {
		App.start();
		App.app().addSoldier(76);
		// The second call for the same unit must leave both the flag and the count at 1.
		App.app().addSoldier(76);
		assertEquals(1, App.app().m_iFriendBuySave[76]);
		assertEquals(1, App.app().m_unitsave.get());
	}
}
