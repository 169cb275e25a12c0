/*
 * Checks the rules under the SDK's jobs: a taken name on register, how auto-login goes by the last
 * account's type, the welcome banner, name shortening, how AccountStore keys its accounts, and the
 * update prompt. Most tests use SdkHost's init, openLogin and wait helpers. The name and store
 * tests call SdkController and AccountStore directly, without init.
 */
package net.quavavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.controller.SdkController;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.data.QuavavelAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowNativePayBridge;

/** The rules and error paths the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends SdkHost {

	@Test
	public void takenNameIsRefusedWithItsMessageAndTheFormStaysUsable() {
		init();
		serverAccount("taken1", "secret12");
		LoginActivity la = openLogin();
		la.toRegisterView.performClick();
		type(la, "taken1", "secret34");
		la.registerBtn.performClick();
		// The refusal leaves the form ready for another try: the register button is enabled, the
		// loading view hidden, the game not told, and no account saved.
		waitForToast("帐号已被注册，请换一个帐号");
		assertTrue(la.registerBtn.isEnabled());
		assertFalse(la.isLoadingViewVisible());
		assertEquals(-1, code);
		assertNull(AccountStore.getInstance(app).getLastAccount());
	}

	/**
	 * Saves the account and marks it as the last login, the state that the following openLogin
	 * acts on.
	 */
	private void lastAccount(QuavavelAccount account) {
		AccountStore.getInstance(app).saveAccount(account);
		AccountStore.getInstance(app).setLastLoginAccount(account);
	}

	@Test
	public void autoLoginTakesItsWayFromTheLastAccount() throws Exception {
		ShadowNativePayBridge.autoLogin = true;
		init();
		// Three cases in turn. A visitor account (type 3) auto-logs in. A qq account (type 1)
		// opens the login screen with no dialog. A name and password account unknown to the server
		// shows the dialog, then the toast, and falls back to the login screen with code left at
		// -1.
		QuavavelAccount visitor = new QuavavelAccount("v0123456789", "token1", 3);
		visitor.setChannel(86400);
		lastAccount(visitor);
		assertNull(openLogin());
		for (int i = 0; i < 100 && code != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(0, code);
		assertEquals("u10001", user.getUid());

		lastAccount(new QuavavelAccount("qq-openid", "token2", 1));
		// Dialogs are reset first, so a null latest dialog proves that none was shown for this
		// account.
		ShadowDialog.reset();
		assertNotNull(openLogin());
		assertNull(ShadowDialog.getLatestDialog());

		lastAccount(new QuavavelAccount("ghost1", "secret12"));
		assertNull(openLogin());
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitForToast("帐号不存在");
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, code);
	}

	@Test
	public void welcomeBannerOpensTheAccountPageAndThenLeaves() {
		init();
		serverAccount("player1", "secret12");
		LoginActivity la = openLogin();
		type(la, "player1", "secret12");
		la.loginBtn.performClick();
		waitFor(() -> banner() != null);
		// Clicking the banner opens the browser titled with the welcome text. The banner is gone
		// after one second of looper time.
		bannerView("quavavel_wmtoast_content").performClick();
		assertEquals("player1,欢迎您回来～", nextPage().getStringExtra(QuavavelBrowser.EXTRA_TITLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(banner());
	}

	@Test
	public void welcomeNamesAreShortenedByAccountType() {
		// Type 0 cuts the name at the @. Types 1 and 2 keep the first 8 characters: 12 letters
		// give ABCDEFGH, and 1234567890@weibo gives 12345678. A null name gives an empty string,
		// and a 13-character type-0 name without @ is kept whole.
		assertEquals("player", SdkController.formatUserName("player@mail.example", 0));
		assertEquals("ABCDEFGH", SdkController.formatUserName("ABCDEFGHIJKL", 1));
		assertEquals("12345678", SdkController.formatUserName("1234567890@weibo", 2));
		assertEquals("", SdkController.formatUserName(null, 3));
		assertEquals("longname-kept", SdkController.formatUserName("longname-kept", 0));
	}

	@Test
	public void nameAndOpenIdAccountsAreKeptApartAndOnce() {
		AccountStore store = AccountStore.getInstance(app);
		// Name and password accounts are keyed by name, third-party ones by open id. Saving "same"
		// twice by name leaves one entry with the newer password, while the type-3 entry with the
		// same string is kept apart from it.
		store.saveAccount(new QuavavelAccount("same", "pw1"));
		store.saveAccount(new QuavavelAccount("same", "tok", 3));
		QuavavelAccount again = new QuavavelAccount("same", "pw2");
		store.saveAccount(again);
		store.setLastLoginAccount(again);
		AccountStore restarted = AccountStore.getInstance(app);
		assertEquals(1, restarted.getAccounts().size());
		assertEquals("pw2", restarted.getAccount("same").getPassword());
		assertEquals("tok", restarted.getThirdPartyAccount("same").getOpenToken());
		assertEquals(0, restarted.getLastAccount().getUserType());
		assertEquals("pw2", restarted.getLastAccount().getPassword());
	}

	@Test
	public void loginScreenPromptsTheUpdateInitStored() {
		init();
		// The update text is stored in the settings after init. Opening the login screen then
		// shows it as an alert's message.
		SdkSettings.getInstance(app).setOwanUpdateInfo("新版本 1.1");
		openLogin();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 1.1", shadowOf(prompt).getMessage().toString());
	}
}
