/*
 * Checks which screen each engine showLoadingView request opens. Pay and account requests open
 * QuavavelBrowser with a title and post data, web addresses open a view intent, and an unlisted
 * mode starts nothing. Each request goes through Natives, and the main looper is drained before
 * the started activity is read.
 */
package com.prirotor.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prirotor.lib.Natives;

import net.quavavel.android.QuavavelBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the views the engine asks the game screen for. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		Game.close();
	}

	/**
	 * The mode picks the view. For the pay view, data holds grade, role id, role name, server id
	 * and custom value, separated by semicolons, as the post data check shows.
	 */
	private Intent ask(int mode, String data) {
		Natives.showLoadingView(mode, data, null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void payUserCenterAndWebPagesOpen() throws Exception {
		Game.open();
		Intent pay = ask(Natives.SHOW_PAY_VIEW, "10;r1;猎手;s1;x");
		assertEquals(QuavavelBrowser.class.getName(), pay.getComponent().getClassName());
		assertEquals("充值中心", pay.getStringExtra("title"));
		// The role name arrives URL-encoded as UTF-8, so 猎手 becomes %E7%8C%8E%E6%89%8B.
		assertTrue(pay.getStringExtra("postdata").endsWith(
				"&grade=10&roleid=r1&rolename=%E7%8C%8E%E6%89%8B&serverid=s1&custom=x"));

		Intent center = ask(Natives.SHOW_USER_MANAGE_VIEW, "");
		assertEquals("帐号管理", center.getStringExtra("title"));

		Intent page = ask(Natives.SHOW_WEB, "http://127.0.0.1:18080/news");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1:18080/news", page.getDataString());

		GameActivity.showWebView("http://127.0.0.1:18080/help");
		assertEquals("http://127.0.0.1:18080/help", shadowOf(app).getNextStartedActivity().getDataString());

		// Null from getNextStartedActivity means nothing was started, which shows the mode was
		// ignored.
		assertNull("unlisted modes do nothing", ask(Natives.SHOW_INVTIE_FRIENDS, "x"));
	}
}
