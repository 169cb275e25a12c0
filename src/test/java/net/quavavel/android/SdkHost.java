package net.quavavel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirotor.hunter.OthersLogin;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.interfaces.LoginCallbackListener;
import net.quavavel.android.request.PayApi;
import net.quavavel.android.util.ResourceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.ShadowNativePayBridge;

/** The game's side of the SDK on this host: init, the login screen, the looper, what the user sees. */
public abstract class SdkHost {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected Activity game;
	protected int code = -1;
	protected GameUserInfo user;
	protected final LoginCallbackListener listener = (c, u) -> {
		code = c;
		user = u;
	};

	@Before
	public void freshProcess() throws Exception {
		ShadowNativePayBridge.reset();
		setStatic(SdkSettings.class, "instance", null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The game inits the SDK as OthersLogin does and waits for its answer. */
	protected void init() {
		OthersLogin.initSDK(game);
		waitFor(() -> OthersLogin.INIT_FLAG);
	}

	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** An account the sign-in server holds from an earlier registration. */
	protected void serverAccount(String name, String psw) {
		PayApi.requestRegister(app, name, "", psw, "", "0", null, null, "10002");
	}

	/** The game asks for the login; the screen it opens, or null when none. */
	protected LoginActivity openLogin() {
		code = -1;
		QuavaVelSDKManager.showLoginView(game, listener);
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	protected static void type(LoginActivity la, String name, String psw) {
		la.nameBox.setText(name);
		la.pswBox.setText(psw);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** The next screen started, which must be the SDK browser: its page url and posted form. */
	protected Intent nextPage() {
		Intent page = shadowOf(app).getNextStartedActivity();
		assertTrue(String.valueOf(page), page != null
				&& QuavavelBrowser.class.getName().equals(page.getComponent().getClassName()));
		return page;
	}

	/** The view of this id in the banner the SDK put on the window manager, or null when none is there. */
	protected View bannerView(String idName) {
		int id = ResourceUtil.getResId(app, "id", idName);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			View found = v.findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected String banner() {
		TextView title = (TextView) bannerView("quavavel_wmtoast_title");
		return title == null ? null : title.getText().toString();
	}
}
