/*
 * Checks two static helpers of YongUtil under Robolectric: turning a latitude and longitude into a
 * locality name, and the first-use check that allows a home-screen shortcut broadcast only once.
 */
package com.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yong.desk.weather.AppTestSupport;
import yong.desk.weather.HelpActivity;
import yong.desk.weather.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class YongUtilTest extends AppTestSupport {

	@Test
	public void getAddrGivesTheLocalityOfAPoint() {
		// Latitude comes first and longitude second, both passed as strings.
		assertEquals("北京市", YongUtil.GetAddr("39.96", "116.30"));
	}

	@Test
	public void firstUseCreatesTheShortcutOnce() {
		Activity act = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertTrue(YongUtil.isFirstUse(act));
		// The first call sends an INSTALL_SHORTCUT broadcast whose extras name the shortcut and
		// carry the intent that starts MainActivity.
		YongUtil.canCreateShortCut(act);
		Intent shortcut = shadowOf(act.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("桌面天气", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// Once the shortcut exists isFirstUse answers false, so the repeat call below adds no
		// broadcast and the count stays at one.
		assertFalse(YongUtil.isFirstUse(act));
		YongUtil.canCreateShortCut(act);
		assertEquals(1, shadowOf(act.getApplication()).getBroadcastIntents().size());
	}
}
