package com.drateno.battlecats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aHttpRequest;
import com.drateno.library.basic.aUtility;
import com.drateno.server.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests present codes against a local GameServer. requestPresent sends the code, the reply arrives
 * from another thread, and MyRequestListener applies the grant to the save. setUp points
 * MySettings.SERVER_URL at the server after start, and a restart needs it set again, as
 * aHeldCodeGrantsItsPresentOnce does. Each test stops its server afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentTest {

	GameServer server;
	ActivityController<MyActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(new File("."));
		controller = App.start();
		MySettings.getInstance().SERVER_URL = server.getURL();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * As the game does: sends the code, then waits until the indicator is hidden again.
	 */
	void present(String code) throws Exception {
		App.app().requestPresent(code);
		App.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The wait ends only when the progress dialog is hidden and the event list is empty, so
		// everything posted by the reply has been applied.
		App.await(() -> !ShadowDialog.getLatestDialog().isShowing() && aGlobal.getInstance().getEventList().isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aHeldCodeGrantsItsPresentOnce() throws Exception {
		server.addPresent("CATS-0001", 3);
		present("CATS-0001");
		// Present 3 grants 30 cat food and marks present_use[3]. That mark is saved, so sending
		// the same code after a restart adds nothing.
		assertEquals(30, App.app().m_iCatFoodSave.get());
		assertTrue(App.app().present_use[3]);

		controller = App.restart(controller);
		MySettings.getInstance().SERVER_URL = server.getURL();
		present("CATS-0001");
		assertEquals(30, App.app().m_iCatFoodSave.get());
		assertTrue(App.app().present_use[3]);
	}

	@Test
	public void grantsAreCapped() throws Exception {
		App.app().m_iCatFoodSave.set(999990);
		App.app().m_iExperiencePointSave.set(99995000);
		App.app().m_iItemValueSave[0] = 9990;
		App.app().m_iTicketRSave.set(9999);
		// Each total starts just under its cap, and presents 3, 0, 2 and 26 push them past it.
		// They must stop at 999999 cat food, 99999999 experience, 9999 of item 0 and 9999 R
		// tickets.
		int[] presents = {3, 0, 2, 26};
		for (int present : presents) {
			server.addPresent("code" + present, present);
			present("code" + present);
		}
		assertEquals(999999, App.app().m_iCatFoodSave.get());
		assertEquals(99999999, App.app().m_iExperiencePointSave.get());
		assertEquals(9999, App.app().m_iItemValueSave[0]);
		assertEquals(9999, App.app().m_iTicketRSave.get());
	}

	@Test
	public void usedOutOfRangeAndRefusedNumbersGrantNothing() throws Exception {
		App.app().present_use[16] = true;
		server.addPresent("used", 16);
		server.addPresent("high", 63);
		server.addPresent("low", -1);
		// An already used number, 63, -1 and a code the server does not hold must each still hide
		// the indicator, as present checks, while granting nothing.
		for (String code : new String[]{"used", "high", "low", "unknown"}) {
			present(code);
		}
		assertEquals(0, App.app().m_iCatFoodSave.get());
		assertEquals(0, App.app().m_iExperiencePointSave.get());
	}

	@Test
	public void aReplyWithEmptyFieldsHidesTheIndicator() throws Exception {
		// The empty body grants nothing. The second body grants present 3 despite its trailing
		// empty field, which gives the 30 checked below.
		for (String body : new String[]{"", "result=ok&present=3&"}) {
			aUtility.getInstance().showIndicatorView(aUtility.localize("connecting"));
			App.idle();
			aHttpRequest reply = new aHttpRequest(null);
			// Writing the private body directly builds a reply with no network call.
			App.setField(reply, "_string", body);
			new MyRequestListener().receivedData(reply);
			App.idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(30, App.app().m_iCatFoodSave.get());
	}

	@Test
	public void aFailedRequestShowsTheErrorAlert() throws Exception {
		// Stopping a new server at once leaves a URL with nothing listening, so the request fails.
		GameServer closed = new GameServer(new File("."));
		closed.stop();
		MySettings.getInstance().SERVER_URL = closed.getURL();
		App.app().requestPresent("CATS-0001");
		// Waits for the first dialog that is not the progress indicator, which must be the
		// localized error alert with nothing granted.
		App.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(aUtility.localize("error"), shadowOf((AlertDialog) alert).getMessage().toString());
		assertEquals(0, App.app().m_iCatFoodSave.get());
	}

	@Test
	public void aUnitPresentSetsBothGiftSlotsAndTheMenuFlag() throws Exception {
		server.addPresent("units", 27);
		present("units");
		// Present 27 sets gift slots 26 and 27 and main menu item 1.
		assertEquals(1, App.app().m_iUnitFreeGift2Save[26]);
		assertEquals(1, App.app().m_iUnitFreeGift2Save[27]);
		assertEquals(1, App.app().m_iMainMenuItemSave[1]);
	}
}
