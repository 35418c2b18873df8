package com.drateno.battlecats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aUtility;
import com.drateno.library.purchase3.IabHelper;
import com.drateno.library.purchase3.Purchase;
import com.drateno.library.purchase3.aPurchase;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests the in-app shop. requestProducts builds an HTML page that the in-app browser loads, and a
 * product's link comes back through the WebViewClient. The payment SDK's paid switch decides
 * whether a purchase grants anything. Bought order ids go into transactionlist, pack purchases set
 * counters in the "umengStateSave" preferences, and pending store purchases are granted when
 * connectivity changes. tearDown resets the paid switch and pay channel because both are
 * singletons shared across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	ActivityController<MyActivity> controller;

	@Before
	public void setUp() {
		controller = App.start();
	}

	@After
	public void tearDown() {
		Drateno4GameSmsPay.getInstance().setPaid(false);
		Drateno4GameBasic.getInstance().setPayChannelName("cmmm");
	}

	/**
	 * As the game opens the shop: the products are asked for and the page is shown.
	 */
	String shop() throws Exception {
		aPurchase.getInstance().requestProducts(MyCatFood.nekokan_product_id);
		App.idle();
		// The page is loaded with loadDataWithBaseURL, so its HTML is read back from the shadow
		// and not fetched from a URL.
		return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
	}

	static WebView webView() throws Exception {
		return (WebView) App.field(aUtility.getInstance(), "_webview");
	}

	/**
	 * The page's link for a product, as the browser hands it over.
	 */
	void buy(String id) throws Exception {
		// Calls the client the way the WebView does when the page's link is followed. The part
		// after "id=" names the product.
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "battlecats://function?id=" + id);
		App.idle();
	}

	SharedPreferences umeng() {
		return aGlobal.getInstance().getContext().getSharedPreferences("umengStateSave", Activity.MODE_PRIVATE);
	}

	@Test
	public void theShopPageListsTheProductsWithTheBarAndButton() throws Exception {
		String html = shop();
		assertTrue(html.startsWith("<html>"));
		assertTrue(html.trim().endsWith("</body></html>"));
		for (String id : new String[]{"catfood40", "catfood20", "catfood156", "xp20000", "xp252000"}) {
			// The closing quote is part of the match, so an id that is only a prefix of a longer
			// id cannot pass.
			assertTrue(id, html.contains("<div id='" + id + "'>") && html.contains("battlecats://function?id=" + id + "'"));
		}
		assertTrue(html.contains("blue2.png") && html.contains("red2.png"));
		// With default save values, no item pack is listed.
		assertFalse(html.contains("itempack"));
		ViewGroup browser = (ViewGroup) webView().getParent();
		boolean bar = false, button = false;
		for (int i = 0; i < browser.getChildCount(); i++) {
			// ImageButton is tested first because it is itself an ImageView, so a plain ImageView
			// is the bar.
			if (browser.getChildAt(i) instanceof ImageButton) button = true;
			else if (browser.getChildAt(i) instanceof ImageView) bar = true;
		}
		assertTrue(bar && button);
	}

	@Test
	public void productsAreHiddenByTheirRules() throws Exception {
		// Setting the item-shop flag, recording orders for products 3 and 5, marking buy_18 and
		// switching the channel together change the page. itempack2 is listed, itempack1 and
		// catfood40 are not, and the blue image switches to blue1.
		App.app().m_iItemShopFlagSave = 1;
		App.app().transactionlist.add(MyCatFood.nekokan_product_id[3]);
		App.app().transactionlist.add(MyCatFood.nekokan_product_id[5]);
		umeng().edit().putInt("buy_18", 1).commit();
		Drateno4GameBasic.getInstance().setPayChannelName("telecom");
		String html = shop();
		assertTrue(html.contains("id='itempack2'"));
		assertFalse(html.contains("id='itempack1'"));
		assertFalse(html.contains("id='catfood40'"));
		assertTrue(html.contains("blue1.png") && html.contains("red2.png"));
		// bought before: listed without the first-purchase note
		String block = html.substring(html.indexOf("<div id='catfood44'>"));
		assertFalse(block.substring(0, block.indexOf("</div>")).contains("首次购买双倍"));
	}

	@Test
	public void aFailedListingShowsTheShopError() {
		aPurchase.getInstance().requestProducts(MyCatFood.nekokan_product_id);
		// Two requests made before idling make the listing fail, and the localized shop error
		// alert then appears.
		aPurchase.getInstance().requestProducts(MyCatFood.nekokan_product_id);
		App.idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(aUtility.localize("nekokan_err"), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void anUnpaidPurchaseGrantsNothing() throws Exception {
		shop();
		buy("catfood40");
		assertEquals(0, App.app().m_iCatFoodSave.get());
		assertTrue(App.app().transactionlist.isEmpty());
		assertNotNull(webView());
		// Even unpaid, the purchase logs the upper-cased product id under the analytics tag, and
		// the shop stays open.
		assertEquals("CATFOOD40", ShadowLog.getLogsForTag("Drateno4GameAnalytics").get(0).msg);
	}

	@Test
	public void aPaidPurchaseGrantsSavesAndClosesTheShop() throws Exception {
		Drateno4GameSmsPay.getInstance().setPaid(true);
		shop();
		buy("catfood40");
		assertEquals(40, App.app().m_iCatFoodSave.get());
		// A paid purchase closes the browser, so shop has to be opened again before each later
		// buy.
		assertNull(webView());
		shop();
		buy("catfood20");
		shop();
		buy("catfood20");
		// The two catfood20 purchases add 30 between them, which makes 70 with the earlier 40.
		assertEquals(70, App.app().m_iCatFoodSave.get());
		shop();
		buy("xp69000");
		assertEquals(69000, App.app().m_iExperiencePointSave.get());

		// Both the granted cat food and the recorded order must outlive the restart.
		App.restart(controller);
		assertEquals(70, App.app().m_iCatFoodSave.get());
		assertTrue(App.app().transactionlist.contains("catfood20"));
	}

	@Test
	public void paidPacksGrantAndMarkTheirFlags() throws Exception {
		Drateno4GameSmsPay.getInstance().setPaid(true);
		shop();
		buy("pack18");
		shop();
		buy("pack30");
		MyApplication app = App.app();
		// The two packs together add 123 + 345 cat food and 34500 + 66666 experience, plus
		// tickets, item 5, units 122 and 76 and course 0 progress 8, and each sets its own buy
		// counter.
		assertEquals(123 + 345, app.m_iCatFoodSave.get());
		assertEquals(34500 + 66666, app.m_iExperiencePointSave.get());
		assertEquals(15, app.m_iTicketNSave.get());
		assertEquals(13, app.m_iItemValueSave[5]);
		assertEquals(1, app.m_iFriendBuySave[122]);
		assertEquals(1, app.m_iFriendBuySave[76]);
		assertEquals(8, app.m_iStageCourseSave[0]);
		assertEquals(1, umeng().getInt("buy_18", 0));
		assertEquals(1, umeng().getInt("buy_30", 0));
	}

	@Test
	public void pendingStorePurchasesAreGrantedOncePerOrder() {
		// Fifty old orders fill the list. Granting the new order drops the oldest one and appends
		// "order-1", so the list stays at 50 entries.
		for (int i = 0; i < 50; i++) {
			App.app().transactionlist.add("old" + i);
		}
		for (int i = 0; i < 2; i++) {
			IabHelper.addOwnedPurchase(new Purchase(MyCatFood.nekokan_product_id[5], "order-1"));
			// The connectivity broadcast makes the owned purchase get checked. Sending it twice
			// with the same order id must grant 44 cat food only once.
			aGlobal.getInstance().getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			App.idle();
		}
		assertEquals(44, App.app().m_iCatFoodSave.get());
		assertEquals(50, App.app().transactionlist.size());
		assertEquals("old1", App.app().transactionlist.get(0));
		assertEquals("order-1", App.app().transactionlist.get(49));
	}

	@Test
	public void anUnpaidPopUpPackClearsThePopUp() {
		MyApplication app = App.app();
		app.m_bPopUpFlag = true;
		app.browser_tag = 3;
		app.buyPopUpPack(30);
		// The network flag is raised during the request. After the idle, the unpaid result clears
		// it along with the pop-up flag and the browser tag, and nothing is granted or counted.
		assertTrue(app.m_bNetworkFlag);
		App.idle();
		assertFalse(app.m_bPopUpFlag);
		assertEquals(0, app.browser_tag);
		assertFalse(app.m_bNetworkFlag);
		assertEquals(0, app.m_iCatFoodSave.get());
		assertEquals(0, umeng().getInt("buy_30", 0));
	}

	@Test
	public void aPaidPopUpPackGrantsAndOpensTheOrganizationPopUp() {
		Drateno4GameSmsPay.getInstance().setPaid(true);
		MyApplication app = App.app();
		app.addSoldier(0);
		app.addSoldier(1);
		app.addSoldier(2);
		// Cat food starts near its cap so that pack 30's grant stops at 999999. With three units
		// already owned, the pack brings the unit count to 4.
		app.m_iCatFoodSave.set(999900);
		app.buyPopUpPack(30);
		App.idle();
		assertEquals(999999, app.m_iCatFoodSave.get());
		assertEquals(66666, app.m_iExperiencePointSave.get());
		assertEquals(10, app.m_iTicketRSave.get());
		assertEquals(10, app.m_iItemValueSave[0]);
		assertEquals(4, app.m_unitsave.get());
		assertEquals(1, umeng().getInt("buy_30", 0));
		assertTrue(app.m_bPopUpFlag);
		// Pack 30 then opens pop-up 60002 and sets the organization flag, and that flag survives
		// the restart below.
		assertEquals(60002, app.m_iPopUpType);
		assertEquals(1, app.m_iOrganizationSave);

		// Buying pack 18 from that pop-up adds its 34500 experience and unit 122 and closes the
		// pop-up.
		app.buyPopUpPack(18);
		App.idle();
		assertEquals(1, umeng().getInt("buy_18", 0));
		assertEquals(1, app.m_iFriendBuySave[122]);
		assertEquals(66666 + 34500, app.m_iExperiencePointSave.get());
		assertFalse(app.m_bPopUpFlag);

		App.restart(controller);
		assertEquals(999999, App.app().m_iCatFoodSave.get());
		assertEquals(1, App.app().m_iOrganizationSave);
	}
}
