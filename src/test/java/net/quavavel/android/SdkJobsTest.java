/*
 * Runs the SDK's wider jobs the way the game calls them: init over an earlier registration,
 * auto-login after a restart, the browser pages for redirect, account centre and pay, and settings
 * that persist. A restart is imitated by nulling the SdkSettings singleton through setStatic and
 * calling init again. ShadowNativePayBridge flags such as autoLogin and redirectUrl are set to
 * steer the SDK, and SdkHost resets them before each test. With auto-login on, a dialog shows
 * instead of the login screen, so openLogin returns null.
 */
package net.quavavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirotor.hunter.OthersLogin;

import java.time.Duration;

import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowNativePayBridge;

/** J17, J22–J24: init, auto-login, the SDK's pages and its settings, as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkHost {

	@Test
	public void j17_initKeepsParamsStoresSettingsAndLoadsTheDevicesAccounts() {
		// The first init runs with no account on the device. The second runs after old1 is
		// registered and must bring in the cp id, the settings and that account.
		init();
		serverAccount("old1", "pw12345");
		init();
		assertEquals("10002", GameParamInfo.getInstance(game).getCpId());
		assertTrue(SdkSettings.getInstance(app).getEnableViewPsw());
		assertNotNull(AccountStore.getInstance(app).getAccount("old1"));
	}

	/** Logs player1 in through the screen, then the game restarts with auto-login on. */
	private Dialog autoLoginAfterRestart() throws Exception {
		init();
		serverAccount("player1", "secret12");
		LoginActivity la = openLogin();
		type(la, "player1", "secret12");
		la.loginBtn.performClick();
		waitFor(() -> code == 0);
		// Auto-login is switched on and the settings singleton cleared before the next init, as a
		// fresh process would find them.
		ShadowNativePayBridge.autoLogin = true;
		setStatic(SdkSettings.class, "instance", null);
		init();
		// No login activity is started here, so openLogin gives null, and the latest dialog is the
		// auto-login one.
		assertNull(openLogin());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void j22_autoLoginWelcomesThenOpensTheAccountCenter() throws Exception {
		Dialog dialog = autoLoginAfterRestart();
		// Each round sleeps 10 ms and advances the looper clock 100 ms, up to about 10 s of looper
		// time. This lets the dialog's timed steps run, which waitFor's plain idle does not do
		// because it only runs tasks already due.
		for (int i = 0; i < 100 && code != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(0, code);
		TextView title = dialog.findViewById(ResourceUtil.getResId(app, "id", "quavavel_autologin_title"));
		assertEquals("player1,欢迎您回来～", title.getText().toString());
		dialog.findViewById(ResourceUtil.getResId(app, "id", "quavavel_account_btn")).performClick();
		// The account button opens the browser with the account page url form-encoded in the post
		// data. Five seconds later the dialog has closed by itself.
		assertTrue(nextPage().getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains("url=https%3A%2F%2Fportal.example%2Faccount%2F"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void j22_lateAutoLoginAnswerTellsTheGameOnceWithoutTheWelcome() throws Exception {
		Dialog dialog = autoLoginAfterRestart();
		// The real-time sleep makes the answer arrive after the dialog's 4-second window. The game
		// is still told once (code 0) and the account button stays hidden. Setting code back to -1
		// then shows that there is no second call when the dialog closes.
		Thread.sleep(4500); // the answer reaches the dialog after its 4 seconds
		waitFor(() -> code == 0);
		assertEquals(View.GONE, dialog.findViewById(ResourceUtil.getResId(app, "id", "quavavel_account_btn")).getVisibility());
		code = -1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(dialog.isShowing());
		assertEquals(-1, code);
	}

	@Test
	public void j22_cancelledAutoLoginOpensTheLoginScreen() throws Exception {
		Dialog dialog = autoLoginAfterRestart();
		// The current account is taken before cancelling, so the wait below can see the store
		// switch to a different object.
		QuavavelAccount before = AccountStore.getInstance(app).getCurrentAccount();
		dialog.findViewById(ResourceUtil.getResId(app, "id", "quavavel_autologin_cancel")).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("取消自动登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> AccountStore.getInstance(app).getCurrentAccount() != before);
		// Eight seconds of looper time pass without any answer to the game: cancelling leaves code
		// at -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(-1, code);
	}

	@Test
	public void j23_pagesArePostedThroughTheJumpPageSignedIn() {
		init();
		serverAccount("player1", "secret12");
		// Set before login, so that after login the SDK opens this page through the jump page,
		// with the target url encoded and the user's openid in the post data.
		ShadowNativePayBridge.redirectUrl = "http://portal.example/news";
		LoginActivity la = openLogin();
		type(la, "player1", "secret12");
		la.loginBtn.performClick();
		waitFor(() -> code == 0);
		String signedIn = "openid=" + user.getUid();

		// The redirect page starts after the login answer, so the test waits for it to be queued
		// before nextPage takes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent redirect = nextPage();
		assertEquals("https://portal.example/jump/jump.php", redirect.getStringExtra(QuavavelBrowser.EXTRA_URL));
		assertTrue(redirect.getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains("url=http%3A%2F%2Fportal.example%2Fnews"));
		assertTrue(redirect.getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains(signedIn));

		OthersLogin.userCenter(game);
		Intent account = nextPage();
		assertEquals("https://portal.example/jump/jump.php", account.getStringExtra(QuavavelBrowser.EXTRA_URL));
		assertTrue(account.getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains(signedIn));

		// The pay argument is semicolon-separated; its second and third fields must reach the post
		// data as roleid and rolename.
		OthersLogin.payView(game, "10;r1;hero;s1;x");
		Intent pay = nextPage();
		assertEquals("https://portal.example/pay/jump.php", pay.getStringExtra(QuavavelBrowser.EXTRA_URL));
		assertTrue(pay.getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains(signedIn));
		assertTrue(pay.getStringExtra(QuavavelBrowser.EXTRA_POST_DATA).contains("roleid=r1&rolename=hero"));

		// The pay intent is opened as a real browser activity: its title bar shows the recharge
		// centre title, and the right button closes it.
		QuavavelBrowser browser = Robolectric.buildActivity(QuavavelBrowser.class, pay).setup().get();
		TextView title = browser.findViewById(ResourceUtil.getResId(app, "id", "quavavel_titlebar_title"));
		assertEquals("充值中心", title.getText().toString());
		browser.rightBtn.performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void j24_settingsOutliveARestart() throws Exception {
		init();
		// Clearing the singleton before a read forces SdkSettings to be built again. Auto-login
		// starts off, and both the value set here and the view-password setting come back after
		// the rebuild.
		setStatic(SdkSettings.class, "instance", null);
		assertFalse(SdkSettings.getInstance(app).getAutoLogin());
		SdkSettings.getInstance(app).setAutoLogin(true);
		setStatic(SdkSettings.class, "instance", null);
		assertTrue(SdkSettings.getInstance(app).getAutoLogin());
		assertTrue(SdkSettings.getInstance(app).getEnableViewPsw());
	}
}
