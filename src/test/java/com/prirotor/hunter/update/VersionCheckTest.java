/*
 * Drives the app's launch-time version check and APN check under Robolectric through a Phone
 * helper, which is created before each test and closed after it. The first test serves a
 * configuration that matches the running version, then expects login to start and the version to
 * be stored. The second serves nothing and answers the failure dialog twice before login starts.
 * The third makes the active network a mobile connection whose extra info is CMWAP, then expects a
 * prompt instead of login.
 */
package com.prirotor.hunter.update;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J2 Version check and J5 APN check. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private Phone phone;

	@Before
	public void phone() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
	}

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void latestVersionGoesOnToSdkInitAndLogin() throws Exception {
		phone.conf("1.0", "versionName=1.0;versionCode=1");
		phone.launch();
		assertTrue(phone.loginStarts());
		assertEquals("1.0", phone.pref("currentversion"));
	}

	@Test
	public void failedCheckRetriesThenEntersTheGame() throws Exception {
		// With no conf call there is nothing to check against, so the check fails. The retry fails
		// the same way, which is why the second answer goes to the same dialog text.
		phone.launch(); // nothing served: 404
		String failed = "\u8bf7\u9009\u62e9\u66f4\u65b0\u91cd\u8bd5\u6216\u8005\u8fdb\u5165\u6e38\u620f";
		phone.answer(failed, BUTTON_POSITIVE); // retry
		phone.answer(failed, BUTTON_NEUTRAL); // fails again: enter the game
		assertTrue(phone.loginStarts());
	}

	@Test
	public void wapApnAsksToSwitch() throws Exception {
		phone.conf("1.0", "versionName=1.0;versionCode=1");
		// The subscriber id and the CMWAP network are both set before launch, so the APN check
		// runs with that state from the start.
		shadowOf(phone.app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("CMWAP");
		shadowOf(phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wap);
		phone.launch();
		// The prompt is matched only by its leading text, and until is given the condition to poll
		// rather than reading it once.
		assertTrue(phone.until(() -> Phone.message().contains("\u60a8\u5f53\u524d\u7f51\u7edc\u662fcmwap")));
		assertFalse(phone.loginStarted);
	}
}
