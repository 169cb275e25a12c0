/*
 * Checks how PayResponse.parse turns the server's reply text into a code and data, which
 * ErrorMessages text each failing code maps to, and that PayApi answers -2 for the given app
 * credentials and arguments.
 */
package net.quavavel.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import net.owan.android.sdk.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the SDK makes of the sign-in server's answers, and of none. */
@RunWith(RobolectricTestRunner.class)
public class PayResponseTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void answersParseToCodesTheUserHasMessagesFor() {
		PayResponse ok = new PayResponse().parse(app, "{\"c\":0,\"m\":\"\",\"d\":{\"openid\":\"u1\"}}");
		assertEquals(0, ok.getCode());
		assertEquals("u1", ok.getData().optString("openid"));
		// A JSON reply without "c" gives -4. Text that is not JSON gives -999 and no data.
		PayResponse noCode = new PayResponse().parse(app, "{\"m\":\"x\"}");
		assertEquals(-4, noCode.getCode());
		PayResponse garbled = new PayResponse().parse(app, "<html>502</html>");
		assertEquals(-999, garbled.getCode());
		assertNull(garbled.getData());
		assertEquals("网络请求失败，请稍后再试", ErrorMessages.getMessage(garbled.getCode()));

		// With no active network, a null reply gives -3 rather than -999.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PayResponse offline = new PayResponse().parse(app, null);
		assertEquals(-3, offline.getCode());
		assertEquals("无法访问网络，请检查网络设置", ErrorMessages.getMessage(offline.getCode()));
	}

	@Test
	public void requestsWithoutAppCredentialsAreNotSent() {
		// A blank app id gives -2. After init with a non-blank id, the third-party call still gets
		// -2 with these arguments, a null among them.
		AppConfig.init(" ", "secret");
		assertEquals(-2, PayApi.requestLogin(app, "player1", "secret12", "", "0", null, null, "1").getCode());
		AppConfig.init("app", "secret");
		assertEquals(-2, PayApi.requestThirdPartyLogin(app, 3, null, "tok", 0, "", "0", null, null, "1").getCode());
		assertEquals("请求参数有误，请检查应用配置", ErrorMessages.getMessage(-2));
	}
}
