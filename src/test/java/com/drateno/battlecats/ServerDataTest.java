package com.drateno.battlecats;

import static org.junit.Assert.*;

import com.drateno.bclibrary.BCLocalStorage;
import com.drateno.library.basic.io.aTextMemoryStream;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Checks how ServerData and its subclasses decide whether an entry is active and how much time it
 * has left. entry parses one CSV row through readData, and at turns a calendar time into the
 * seconds that isActive and getRemainingTime take. ALWAYS fills the first eight row fields so that
 * only the flag changes. The flag packs three rules seen here: one bit per weekday with Wednesday
 * at bit 3, a week number shifted left by 7, and a day of the month shifted left by 10.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

	ActivityController<MyActivity> controller;

	@Before
	public void setUp() {
		controller = App.start();
	}

	/**
	 * An entry from a row: begin date, begin time, end date, end time, daily from, daily to,
	 * version from, version to, flag, then the item's columns.
	 */
	static <T extends ServerData> T entry(T data, String row) {
		aTextMemoryStream ms = new aTextMemoryStream();
		ms.openRead(row);
		// Makes the row the current CSV line, and readData then takes its fields from that line.
		ms.readCSVLine();
		data.readData(ms);
		return data;
	}

	static double at(int m, int d, int hh, int mm) {
		// Uses the manager's own date builder and converts its milliseconds to seconds as a
		// double.
		return ServerDataManager.getDate(2026, m, d, hh, mm).getTimeInMillis() / 1000.0;
	}

	/**
	 * The entry spans every date the tests use, all day from 0 to 2400, and every version from 0
	 * to 99999, with the flag appended after it.
	 */
	static final String ALWAYS = "20260101,0,20301231,0,0,2400,0,99999,";

	@Test
	public void theOfflineEntriesAreLoadedAtStart() {
		ServerDataManager manager = ServerDataManager.getInstance();
		// Each kind starts with one offline entry, and these values are the ones the later tests
		// expect after reloading.
		assertEquals(1, manager.getSaleDataCount());
		assertEquals(1, manager.getGatyaDataCount());
		assertEquals(1, manager.getItemDataCount());
		assertEquals(1, manager.getSaleData(0).getTarget(0));
		assertTrue(manager.getGatyaData(0).getRareFlag());
		assertEquals(70, manager.getGatyaData(0).getData(0).getPercent(0));
		ServerItemData item = manager.getItemData(0);
		assertEquals(1, item.getEventNumber());
		assertEquals(2, item.getMessageArray().length);
		assertTrue(item.isActive(at(12, 16, 12, 0)));
	}

	@Test
	public void anEntryThatDoesNotParseIsSkipped() throws Exception {
		BCLocalStorage storage = BCLocalStorage.getInstance();
		JSONObject stored = (JSONObject) App.field(storage, "mGatyaData");
		// An entry named "bad", whose object holds only a count, is put next to the stored gatya1.
		// load must skip it and keep the valid one.
		JSONObject gatya = new JSONObject().put("bad", new JSONObject().put("count", 1)).put("gatya1", stored.get("gatya1"));
		App.setField(storage, "mGatyaData", gatya);
		ServerDataManager manager = ServerDataManager.getInstance();
		try {
			manager.load();
		} finally {
			// Restoring the stored object in finally keeps the shared storage singleton whole even
			// if load throws.
			App.setField(storage, "mGatyaData", stored);
		}
		assertEquals(1, manager.getGatyaDataCount());
		assertTrue(manager.getGatyaData(0).getRareFlag());
		assertEquals(1, manager.getSaleData(0).getTarget(0));
		assertEquals(1, manager.getItemData(0).getEventNumber());
	}

	@Test
	public void isActiveHonoursEachRule() {
		// The begin is inclusive and the end exclusive. 10:00 on the first day counts, 9:59 does
		// not, and midnight on the end date is already off.
		ServerData range = entry(new ServerData(), "20261201,1000,20261210,0,0,2400,0,99999,0");
		assertTrue(range.isActive(at(12, 1, 10, 0)));
		assertFalse(range.isActive(at(12, 1, 9, 59)));
		assertTrue(range.isActive(at(12, 9, 23, 59)));
		assertFalse(range.isActive(at(12, 10, 0, 0)));

		// The daily window 1000 to 2000 includes its start and excludes its end, so 20:00 is
		// already off.
		ServerData daily = entry(new ServerData(), "20260101,0,20301231,0,1000,2000,0,99999,0");
		assertTrue(daily.isActive(at(12, 16, 10, 0)));
		assertFalse(daily.isActive(at(12, 16, 9, 59)));
		assertFalse(daily.isActive(at(12, 16, 20, 0)));

		// A minimum version of 20800 fails the default check, and passing false skips the version
		// test. The range 20700 to 20700 passes, so both bounds are inclusive and the compared
		// version is 20700.
		ServerData newer = entry(new ServerData(), "20260101,0,20301231,0,0,2400,20800,99999,0");
		assertFalse(newer.isActive(at(12, 16, 12, 0)));
		assertTrue(newer.isActive(at(12, 16, 12, 0), false));
		assertTrue(entry(new ServerData(), "20260101,0,20301231,0,0,2400,20700,20700,0").isActive(at(12, 16, 12, 0)));

		// 2026-12-16 is a Wednesday, bit 3 of the weekday mask
		ServerData wednesday = entry(new ServerData(), ALWAYS + (1 << 3));
		assertTrue(wednesday.isActive(at(12, 16, 12, 0)));
		assertFalse(wednesday.isActive(at(12, 17, 12, 0)));

		// Week value 3 covers days 15 to 21, from 00:00 on the 15th through 23:59 on the 21st.
		ServerData thirdWeek = entry(new ServerData(), ALWAYS + (3 << 7));
		assertTrue(thirdWeek.isActive(at(12, 15, 0, 0)));
		assertTrue(thirdWeek.isActive(at(12, 21, 23, 59)));
		assertFalse(thirdWeek.isActive(at(12, 14, 12, 0)));
		assertFalse(thirdWeek.isActive(at(12, 22, 0, 0)));

		// Day value 16 allows only the 16th of the month.
		ServerData sixteenth = entry(new ServerData(), ALWAYS + (16 << 10));
		assertTrue(sixteenth.isActive(at(12, 16, 12, 0)));
		assertFalse(sixteenth.isActive(at(12, 17, 12, 0)));
	}

	@Test
	public void itemsAreGatedBySaveProgress() {
		MyApplication app = App.app();
		// The three items differ only in their third column. With 32, course 0 progress of 6 fails
		// and 7 passes. With 4, 7 fails and 48 passes. With 2, the item needs m_iStampWeekSave[0]
		// set.
		ServerItemData kyushu = entry(new ServerItemData(), ALWAYS + "0,1,32,1,0,t,m");
		ServerItemData clear1 = entry(new ServerItemData(), ALWAYS + "0,1,4,1,0,t,m");
		ServerItemData stamps = entry(new ServerItemData(), ALWAYS + "0,1,2,1,0,t,m");
		double now = at(12, 16, 12, 0);
		app.m_iStageCourseSave[0] = 6;
		assertFalse(kyushu.isActive(now));
		app.m_iStageCourseSave[0] = 7;
		assertTrue(kyushu.isActive(now));
		assertFalse(clear1.isActive(now));
		app.m_iStageCourseSave[0] = 48;
		assertTrue(clear1.isActive(now));
		assertFalse(stamps.isActive(now));
		app.m_iStampWeekSave[0] = 1;
		assertTrue(stamps.isActive(now));
	}

	@Test
	public void remainingTimeIsCutByTheFirstRuleThatEndsTheEntry() {
		double noon = at(12, 16, 12, 0);
		// At noon, an end at 15:00 the same day leaves 3 hours, while a daily end of 2000 on an
		// open range leaves 8 hours.
		assertEquals(3 * 3600, entry(new ServerData(), "20260101,0,20261216,1500,0,2000,0,99999,0").getRemainingTime(noon), 0);
		assertEquals(8 * 3600, entry(new ServerData(), "20260101,0,20301231,0,0,2000,0,99999,0").getRemainingTime(noon), 0);
		// Wednesday and Thursday only: ends at Friday's midnight
		assertEquals(36 * 3600, entry(new ServerData(), ALWAYS + ((1 << 3) | (1 << 4))).getRemainingTime(noon), 0);
		// days 15 to 21 only: ends at the 22nd
		assertEquals(5 * 86400 + 12 * 3600, entry(new ServerData(), ALWAYS + (3 << 7)).getRemainingTime(noon), 0);
		// Day value 16 ends at the next midnight, which is 12 hours after noon.
		assertEquals(12 * 3600, entry(new ServerData(), ALWAYS + (16 << 10)).getRemainingTime(noon), 0);
	}

	@Test
	public void bonusFlagsAreSetOnceOrEveryDayAndSurviveARestart() throws Exception {
		MyApplication app = App.app();
		// Bonus flag 1 starts at 1, and the 0 written to it must still be there after the restart.
		assertEquals(1, app.m_sale.getBonusFlag(1));
		app.m_sale.setBonusFlag(1, 0);
		controller = App.restart(controller);
		app = App.app();
		assertEquals(0, app.m_sale.getBonusFlag(1));

		ServerDataManager manager = ServerDataManager.getInstance();
		ServerItemData everyDay = entry(new ServerItemData(), ALWAYS + "0,7,1,1,0,t,m");
		// Adds a second item, with 7 in its second column, next to the stored one. The count field
		// is written too because the manager's count must match the array.
		App.setField(manager, "mItemData", new ServerItemData[]{manager.getItemData(0), everyDay});
		App.setField(manager, "mItemDataCount", 2);
		app.m_sale.setBonusFlag(7, 0);
		app.m_sale.updateBonusFlag();
		// updateBonusFlag sets flag 7 back to 2 for the new item, but leaves flag 1 at the 0 set
		// earlier.
		assertEquals(2, app.m_sale.getBonusFlag(7));
		assertEquals(0, app.m_sale.getBonusFlag(1));
	}
}
