/*
 * Plays the login screen as a player would. Each test inits the SDK, opens LoginActivity through
 * SdkHost.openLogin, types into its boxes and clicks its views. It then checks toasts, the
 * listener's code and user, the AccountStore and the started intents. Form errors are already
 * shown when performClick returns, while server answers arrive later, so those checks go through
 * waitFor or waitForToast, which sleep and idle the main looper. openLogin resets code to -1, so 0
 * means the game was told of a success and 1 that the player backed out.
 */
package net.quavavel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.model.BarLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.UpdateLogServer;

/** J18–J21: the login screen the game opens with showLoginView, used as a player uses it. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends SdkHost {

	@Test
	public void j18_loginSavesTheAccountWelcomesAndAnswersTheGame() {
		init();
		// player1 is registered through PayApi before the screen opens, so the later correct
		// password has an account to match.
		serverAccount("player1", "secret12");
		LoginActivity la = openLogin();
		type(la, "", "secret12");
		la.loginBtn.performClick();
		// An empty name or an empty password is refused on the spot: the toast is there as soon as
		// the click returns, unlike the wrong-password answer below, which needs waitForToast.
		assertEquals("帐号为空，登录失败", toast());
		type(la, "player1", "");
		la.loginBtn.performClick();
		assertEquals("密码为空，登录失败", toast());
		type(la, "player1", "wrong12");
		la.loginBtn.performClick();
		waitForToast("密码错误");
		// A refused password does not call the listener, so code is still the -1 that openLogin
		// set.
		assertEquals(-1, code);

		type(la, "player1", "secret12");
		la.loginBtn.performClick();
		waitFor(() -> code == 0);
		assertEquals("u10001", user.getUid());
		// On success the screen finishes itself, and the account is stored as the last one with
		// its password.
		assertTrue(la.isFinishing());
		QuavavelAccount saved = AccountStore.getInstance(app).getLastAccount();
		assertEquals("player1", saved.getName());
		assertEquals("secret12", saved.getPassword());
		assertEquals("player1,欢迎您回来～", banner());
		// After 7 seconds of looper time no banner view carries the title any more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(banner());
	}

	@Test
	public void j19_registerChecksTheFormThenLogsIn() {
		init();
		LoginActivity la = openLogin();
		la.toRegisterView.performClick();
		type(la, "", "secret12");
		la.registerBtn.performClick();
		assertEquals("帐号为空，注册失败", toast());
		type(la, "newbie", "");
		la.registerBtn.performClick();
		assertEquals("密码为空，注册失败", toast());
		type(la, "newbie", "abc12");
		// A 5-character password puts an error on the box as soon as the text is set, before any
		// click. At 7 characters the error clears.
		assertEquals("密码至少7位", la.pswBox.getError().toString());
		la.registerBtn.performClick();
		assertEquals("注册密码过短，注册失败", toast());
		type(la, "newbie", "abc1234");
		assertNull(la.pswBox.getError());
		// The agreement box is unticked only to reach this check; ticking it again is all the next
		// click needs.
		la.agreementCheckBox.setChecked(false);
		la.registerBtn.performClick();
		assertEquals("注册帐号前，必须同意星游服务条款", toast());

		la.agreementCheckBox.setChecked(true);
		la.registerBtn.performClick();
		waitFor(() -> code == 0);
		assertNotNull(user.getSign());
		assertEquals("newbie", AccountStore.getInstance(app).getLastAccount().getName());
	}

	@Test
	public void j20_visitorQqAndWeiboLogInByOpenId() {
		init();
		View[] buttons = new View[4];
		// The three one-tap ways run in turn, indexed by user type: 3 is the quick register
		// button, 1 the qq view and 2 the sina view. Index 0 of buttons stays null. Each pass
		// opens a new screen and takes the views from it.
		for (int type : new int[] { 3, 1, 2 }) {
			LoginActivity la = openLogin();
			buttons[3] = la.quickRegisterBtn;
			buttons[1] = la.qqOauthView;
			buttons[2] = la.sinaOauthView;
			buttons[type].performClick();
			waitFor(() -> code == 0);
			QuavavelAccount account = AccountStore.getInstance(app).getCurrentAccount();
			assertEquals(type, account.getUserType());
			// For these accounts the stored name is the open id. The account is also found by open
			// id among the third-party accounts, with the same type.
			assertEquals(account.getOpenId(), account.getName());
			assertEquals(user, account.getGameUserInfo());
			assertEquals(type, AccountStore.getInstance(app).getThirdPartyAccount(account.getOpenId()).getUserType());
		}
	}

	@Test
	public void j21_loginScreenHelpers() throws Exception {
		init();
		serverAccount("player1", "secret12");
		LoginActivity la = openLogin();
		type(la, "player1", "secret12");
		la.loginBtn.performClick();
		waitFor(() -> code == 0);

		// The second screen starts with empty boxes. The account button lists the one saved
		// account, and picking it fills in both name and password.
		la = openLogin();
		type(la, "", "");
		la.accountSelectBtn.performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "player1" }, chooser.getItems());
		chooser.clickOnItem(0);
		assertEquals("player1", la.nameBox.getText().toString());
		assertEquals("secret12", la.pswBox.getText().toString());

		assertEquals(View.VISIBLE, la.pswToggleBtn.getVisibility());
		// Each click flips the password box between plain text (no transformation method) and
		// masked.
		la.pswToggleBtn.performClick();
		assertNull(la.pswBox.getTransformationMethod());
		la.pswToggleBtn.performClick();
		assertTrue(la.pswBox.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Each link opens the SDK browser, which nextPage checks, with the page url as an extra.
		// The terms link is clicked after switching to the register view.
		la.resetPswView.performClick();
		assertEquals("http://portal.example/account/forget.php", nextPage().getStringExtra(QuavavelBrowser.EXTRA_URL));
		la.toRegisterView.performClick();
		la.agreementText.performClick();
		assertEquals("http://portal.example/page/term.html", nextPage().getStringExtra(QuavavelBrowser.EXTRA_URL));
		// The first back press, on the register view, returns to login mode without telling the
		// game. The second, in login mode, reports code 1 with a null user and closes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		la.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(la.loginMode);
		assertEquals(-1, code);
		la.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, code);
		assertNull(user);
		assertTrue(la.isFinishing());
	}

	@Test
	public void j21_thirdPartyLinkShowsOnceItsIconIsThereAndStartsTheApp() throws Exception {
		init();
		// An activity that resolves the link's action is registered. A local server on port 18080
		// serves the drawable folder, so the link's icon can be fetched, and the test waits for
		// the button to turn visible.
		ResolveInfo installed = new ResolveInfo();
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "com.example.other";
		installed.activityInfo.name = "Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.example.OTHER"), installed);
		SdkSettings.getInstance(app).setBarLinks(Arrays.asList(
				new BarLink("Other", "com.example.OTHER", "http://127.0.0.1:18080/icon.png")));
		UpdateLogServer server = UpdateLogServer.start(Paths.get("src/main/res/drawable"));
		try {
			LoginActivity la = openLogin();
			waitFor(() -> la.linkBtn.getVisibility() == View.VISIBLE);
			la.linkBtn.performClick();
			assertEquals("com.example.OTHER", shadowOf(app).getNextStartedActivity().getAction());
		} finally {
			server.stop();
		}
	}
}
