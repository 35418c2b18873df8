package com.drateno.library.ad;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drateno.battlecats.App;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks aAd's show rules with AdMob as the priority network. shows calls show, idles so the
 * posted work runs, and treats mAdMobFlag as whether an ad is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class aAdTest {

	aAd ad;

	@Before
	public void setUp() {
		App.start();
		ad = aAd.getInstance();
	}

	boolean shows() {
		ad.show();
		App.idle();
		return ad.mAdMobFlag;
	}

	@Test
	public void everyNthRequestShowsUntilTheLimitAndCountersAreSaved() {
		ad.mPriority = aAd.AD_ADMOB;
		ad.mType = aAd.TYPE_COUNT;
		ad.mTypeCount = 2;
		ad.mLimit = 1;
		ad.mLimitCount = 2;
		// mTypeCount 2 shows every second request. The saved request count goes to 1, then back to
		// 0 when an ad shows. mLimitCount 2 stops ads after two shows, so the last two requests
		// stay hidden and the saved show count reads 2.
		assertFalse(shows());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aGlobal.getInstance().getContext());
		assertEquals(1, prefs.getInt(aUtility.md5("adltcv"), -1));
		assertTrue(shows());
		assertEquals(0, prefs.getInt(aUtility.md5("adltcv"), -1));
		assertEquals(1, prefs.getInt(aUtility.md5("adllcv"), -1));
		assertFalse(shows());
		assertTrue(shows());
		assertFalse(shows());
		assertFalse(shows());
		assertEquals(2, prefs.getInt(aUtility.md5("adllcv"), -1));
	}

	@Test
	public void percentRulesAndHide() {
		ad.mPriority = aAd.AD_ADMOB;
		ad.mType = aAd.TYPE_PERCENT;
		ad.mLimitCount = 10;
		// Percent 100 always shows and 0 never does. AD_NONE shows nothing, whatever the percent.
		ad.mTypePercent = 100;
		assertTrue(shows());
		ad.hide();
		App.idle();
		assertFalse(ad.mAdMobFlag);
		ad.mTypePercent = 0;
		assertFalse(shows());
		ad.mTypePercent = 100;
		ad.mPriority = aAd.AD_NONE;
		assertFalse(shows());
	}
}
