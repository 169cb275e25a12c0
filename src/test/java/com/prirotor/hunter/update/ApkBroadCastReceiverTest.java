/*
 * Checks the package receiver: a package-replaced broadcast for the app's own package removes the
 * currentversion preference, while one for any other package leaves it alone. The helper finds the
 * manifest's receivers for the intent and calls each onReceive directly with the application as
 * context.
 */
package com.prirotor.hunter.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14 Package receiver: the app's own package removed or replaced clears currentversion. */
@RunWith(RobolectricTestRunner.class)
public class ApkBroadCastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Android hands the broadcast to each receiver the manifest names for it (Robolectric drops the filter's data scheme). */
	private void packageReplaced(String pkg) throws Exception {
		// The package name travels in the data URI as package:<name>, which is what the receiver
		// compares with the app's own.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// Each receiver is created by reflection through its no-argument constructor, so a
		// receiver without one would fail here.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	@Test
	public void ownPackageReplacedClearsCurrentVersionOthersDoNot() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes synchronously, so the value is stored before the first broadcast.
		prefs.edit().putString("currentversion", "1.1").commit();
		packageReplaced("com.other.game");
		assertEquals("1.1", prefs.getString("currentversion", null));
		packageReplaced(app.getPackageName());
		assertNull(prefs.getString("currentversion", null));
	}
}
