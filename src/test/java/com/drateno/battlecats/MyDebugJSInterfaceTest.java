package com.drateno.battlecats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.drateno.library.basic.aBrowserOption;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives MyDebugJSInterface the way a page would. ponos opens the in-app browser, takes the
 * WebView from aUtility's private _webview field and fetches the object registered as "ponos".
 * Each test then calls debug with a command number and checks the save fields it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDebugJSInterfaceTest {

	/**
	 * The "ponos" object of a page that the browser shows.
	 */
	static MyDebugJSInterface ponos() throws Exception {
		// showURL posts the browser setup, so the idle must run before the WebView exists.
		aUtility.getInstance().showURL("http://downloads.example/debug.html", new aBrowserOption());
		App.idle();
		WebView webView = (WebView) App.field(aUtility.getInstance(), "_webview");
		return (MyDebugJSInterface) shadowOf(webView).getJavascriptInterface("ponos");
	}

	@Test
	public void aPageSetsCatFoodThatSurvivesARestart() throws Exception {
		ActivityController<MyActivity> controller = App.start();
		ponos().debug("4");
		App.restart(controller);
		// Command "4" sets cat food to 999999, and the restart checks that the value is kept.
		assertEquals(999999, App.app().m_iCatFoodSave.get());
	}

	@Test
	public void courseCommandsSetProgressTreasureModeAndLevel() throws Exception {
		App.start();
		MyDebugJSInterface ponos = ponos();
		MyApplication app = App.app();

		// Command "0" sets course 0 progress to 8, the first-treasure value to 2, treasure 3 on
		// the stage given by m_iStageNumber[6], and max level 10.
		ponos.debug("0");
		assertEquals(8, app.m_iStageCourseSave[0]);
		assertEquals(2, app.m_iFirstTreasureSave);
		assertEquals(3, app.m_iTreasureSave[0][MyApplication.m_iStageNumber[6]]);
		assertEquals(10, app.m_iMaxLvSave);

		// "57" sets six flags in m_iRMNFlagSave, course 0 progress to 48 and mode-plus 1. After
		// that, "1" moves course 1 to 48, mode-plus to 2 and max level to 20.
		ponos.debug("57");
		for (int i = 0; i < 6; i++) {
			assertEquals(1, app.m_iRMNFlagSave[0][i][0]);
		}
		assertEquals(48, app.m_iStageCourseSave[0]);
		assertEquals(1, app.m_iModePlusSave);
		assertEquals(10, app.m_iMaxLvSave);

		ponos.debug("1");
		assertEquals(48, app.m_iStageCourseSave[1]);
		assertEquals(2, app.m_iModePlusSave);
		assertEquals(20, app.m_iMaxLvSave);
	}

	@Test
	public void ticketAndAdCommands() throws Exception {
		App.start();
		MyDebugJSInterface ponos = ponos();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aGlobal.getInstance().getContext());
		// A nonzero value is stored first so that the reset to 0 by one of the commands can be
		// seen.
		prefs.edit().putInt(aUtility.md5("adsf"), 5).commit();
		App.app().m_dGetTimeSave = 100;

		// Between them, these three commands give one N ticket, set R tickets to 100, zero that
		// stored value and clear m_dGetTimeSave.
		ponos.debug("22");
		ponos.debug("28");
		ponos.debug("6");
		assertEquals(1, App.app().m_iTicketNSave.get());
		assertEquals(100, App.app().m_iTicketRSave.get());
		assertEquals(0, prefs.getInt(aUtility.md5("adsf"), -1));
		assertEquals(0, App.app().m_dGetTimeSave, 0);
	}

	@Test
	public void cancelClosesTheBrowser() throws Exception {
		App.start();
		// cancel must drop the WebView, hide the browser and leave no back-key controller behind,
		// all after one idle.
		ponos().cancel();
		App.idle();
		assertNull(App.field(aUtility.getInstance(), "_webview"));
		assertFalse(aUtility.getInstance().isBrowserVisible());
		assertNull(aGlobal.getInstance().getCurrentBackKeyController());
	}
}
