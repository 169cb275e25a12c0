/*
 * Follows the player from the launcher to the game. MainActivity, run against the update/log
 * server, starts LoginActivity once the SDK's init is done. The visitor login then starts
 * GameActivity, whose engine receives the uid and sid. A second test checks that backing out of
 * the login shows a toast and finishes the launcher. After each test, the login flag, the pay
 * bridge shadow and the game are reset.
 */
package com.prirotor.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.prirotor.hunter.update.MainActivity;

import java.nio.file.Paths;

import net.quavavel.android.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowNativePayBridge;
import stubs.UpdateLogServer;

/** J6: the launcher hands the player to the SDK's login, and the login to the game. */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		OthersLogin.isLogined = false;
		ShadowNativePayBridge.reset();
		Game.close();
	}

	/**
	 * Drains the main looper until some activity has been started, then returns its intent. The
	 * one-element array lets the lambda keep the value it tested.
	 */
	private Intent next() {
		Intent[] next = new Intent[1];
		Game.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void launcherOpensLoginAfterInitAndLoginOpensGameWithUidAndSid() throws Exception {
		Game.listen();
		UpdateLogServer server = UpdateLogServer.start(Paths.get("stubs/server"));
		try {
			// Sets the device up as a phone, with an IMEI and a mounted card that has free space,
			// before the launcher starts.
			shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
			MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The first activity started is the login, and by then the init flag must already be
			// set.
			Intent login = next();
			assertTrue(OthersLogin.INIT_FLAG);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

			// J11: the launcher's back asks before it ends the app.
			launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
			// Cancel only dismisses the question, so the hand-off goes on with the login intent
			// already recorded.
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

			LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
			screen.findViewById(app.getResources().getIdentifier("quavavel_quick_register_btn", "id",
					app.getPackageName())).performClick(); // the visitor login
			Intent game = next();
			assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
			Robolectric.buildActivity(GameActivity.class, game).setup();
			String info = Game.engine.stream().filter(s -> s.startsWith("NativeUpdateSDKInfo(")).findFirst().get();
			// The uid is u followed by digits. The sid is digits, a comma and 32 lowercase hex
			// digits, and further fields follow.
			assertTrue(info, info.matches("NativeUpdateSDKInfo\\(\\{\"uid\":\"u\\d+\",\"sid\":\"\\d+,[0-9a-f]{32}\",.*"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void loginCancelToastsAndFinishes() throws Exception {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// The plain activity acts as the launcher, so the test can check that this same activity
		// is finished.
		OthersLogin.login(launcher);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("登录取消,请重新登录", ShadowToast.getTextOfLatestToast());
		// Cancelling the login finishes the activity that started it, as well as showing the
		// toast.
		assertTrue(launcher.isFinishing());
	}
}
