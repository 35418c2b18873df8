/*
 * Robolectric tests of aUtility's UI helpers: the HTML browser with its button bar, the mini
 * browser, alert and progress dialogs, the clipboard, the stored UUID and localize. setUp starts
 * the activity and installs a listener that records each browser event as text, in order, so the
 * tests can compare against events. Most UI work is posted to run later, so the tests call
 * App.idle before they look at views or dialogs.
 */
package com.drateno.library.basic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.drateno.battlecats.App;
import com.drateno.battlecats.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class aUtilityTest {

	MyActivity activity;
	aUtilityBase util;
	List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = App.start().get();
		util = aUtility.getInstance();
		util.setListener(new aUtilityListener() {
			@Override
			public void browserButtonClicked(int index) {
				events.add("button " + index);
			}

			@Override
			public void browserClosed() {
				events.add("closed");
			}

			@Override
			public void miniBrowserClosed() {
				events.add("mini closed");
			}
		});
	}

	/**
	 * Searches depth-first through nested groups and returns the first view of the type, or null
	 * if there is none.
	 */
	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Sends a back-key press to the activity; true means something handled it.
	 */
	boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theBrowserReportsItsButtonsAndClosesOnTheBackKey() {
		aBrowserOption option = new aBrowserOption();
		option.addButton(aBrowserOption.TYPE_BUTTON, aBrowserOption.ALIGN_LEFT, "Back");
		option.addButton(aBrowserOption.TYPE_IMAGE_BUTTON, aBrowserOption.ALIGN_RIGHT, "button_iphone4.png");
		option.setBackgroundImage("bar_iphone4.png");
		util.showHtml("<p>hi</p>", option);
		App.idle();
		assertTrue(util.isBrowserVisible());
		assertEquals("<p>hi</p>", shadowOf(util._webview).getLastLoadDataWithBaseURL().data);
		// find picks the first Button and the first ImageButton, and their indices follow the
		// order in which addButton added them, 0 and then 1.
		find(util._webview_layout, Button.class).performClick();
		find(util._webview_layout, ImageButton.class).performClick();
		assertEquals(List.of("button 0", "button 1"), events);

		// The back key closes the browser: the web view is cleared, "closed" is reported as the
		// third event, and the layout leaves the global layout, so indexOfChild gives -1.
		assertTrue(back());
		App.idle();
		assertNull(util._webview);
		assertFalse(util.isBrowserVisible());
		assertEquals("closed", events.get(2));
		assertEquals(-1, aGlobal.getInstance().getLayout().indexOfChild(util._webview_layout));
	}

	@Test
	public void theMiniBrowserClosesFromItsButtonAndPassesLinksToTheListener() {
		util.showMiniBrowser("page.html");
		App.idle();
		WebView web = util.mMiniWebView;
		// A bare page name loads from the app's assets.
		assertEquals("file:///android_asset/page.html", shadowOf(web).getLastLoadedUrl());
		// With the listener from setUp, which does not answer link clicks itself, the client
		// claims neither the page's own URL nor an outside one.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/page.html"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
		util.setListener(new aUtilityListener() {
			@Override
			public boolean miniBrowserLinkClicked(String url) {
				return false;
			}
		});
		// Once the listener answers false, the client returns true and claims the outside link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));

		// The close button clears the mini web view and removes its back-key controller.
		find(util.mMiniWebViewLayout, ImageButton.class).performClick();
		App.idle();
		assertNull(util.mMiniWebView);
		assertNull(aGlobal.getInstance().getCurrentBackKeyController());
	}

	@Test
	public void alertButtonsReportTheirIndexToTheState() {
		final int[] clicked = {-1, -1};
		// The 7 given here is the tag that onClicked receives.
		aState state = new aState(7) {
			@Override
			public void onClicked(int tag, int index) {
				clicked[0] = tag;
				clicked[1] = index;
			}
		};
		util.showAlertView("Sure?", new String[]{"Yes", "Maybe", "No"}, 3, state);
		// Before any click, the state reads -1.
		assertEquals(-1, state.getState());
		App.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
		// With three labels, the neutral button is the middle one, index 1.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		App.idle();
		assertEquals(1, state.getSelectedIndex());
		assertArrayEquals(new int[]{7, 1}, clicked);

		util.showAlertView("Two", new String[]{"Yes", "No"}, 2, state);
		App.idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With two labels the negative button is hidden, and the positive one reports index 0.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, state.getState());
	}

	@Test
	public void indicatorClipboardUuidAndLocalize() {
		util.showIndicatorView("wait");
		App.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		util.hideIndicatorView();
		App.idle();
		assertFalse(progress.isShowing());

		util.setClipBoard("ABC-123");
		assertEquals("ABC-123", util.getClipBoardText());
		// A styled clip set straight on the system clipboard is still read back as plain text.
		activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", new SpannableString("CATS-0001")));
		assertEquals("CATS-0001", util.getClipBoardText());

		String uuid = util.getUUID();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The UUID is kept under the MD5 of "uuid", and the stored value neither equals nor
		// contains it.
		String stored = prefs.getString(aUtility.md5("uuid"), null);
		assertNotEquals(uuid, stored);
		assertFalse(stored.contains(uuid));
		// A new instance reads the stored value back as the same UUID.
		aUtility.createInstance();
		assertEquals(uuid, aUtility.getInstance().getUUID());

		assertEquals(activity.getString(com.drateno.battlecats.zhangyouwang_01.R.string.connecting), aUtility.localize("connecting"));
		// A dot in a key maps to an underscore in the resource name, and a key with no string
		// comes back unchanged.
		assertEquals(activity.getString(com.drateno.battlecats.zhangyouwang_01.R.string.nekokan_err), aUtility.localize("nekokan.err"));
		assertEquals("no_such_text", aUtility.localize("no_such_text"));
	}
}
