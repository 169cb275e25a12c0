/*
 * Walks the APK update through MainActivity. Phone serves a NewVersion.conf that points at an APK
 * of seeded random bytes. The launcher asks first, then downloads the file with a ProgressDialog,
 * and finally offers the install through an ACTION_VIEW intent. Dialogs are found by a substring
 * of their message and answered by pressing a button.
 */
package com.prirotor.hunter.update;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 APK update: ask, download with a progress dialog (cancel), offer the install. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
	/**
	 * Message text of the first dialog, matched by substring.
	 */
	private static final String ASK = "\u53d1\u73b0\u65b0\u7248\u672c";
	private Phone phone;
	private byte[] apk;

	private void serve(int size) throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		// Seed 1 gives the same bytes on every run, so the installed file can be compared byte for
		// byte.
		new Random(1).nextBytes(apk = new byte[size]);
		phone.put("apk/game.apk", apk);
		// For a client at 1.0 the conf gives versionName, versionCode 2, then the download URL
		// with the byte size after '#'.
		phone.conf("1.0", "versionName=1.1;versionCode=2;http://127.0.0.1:18080/apk/game.apk#" + size);
	}

	private static ProgressDialog progressDialog() {
		// Picks the first ProgressDialog among every dialog shown so far; get() throws if none was
		// shown.
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
	}

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void newerVersionCodeDownloadsTheApkAndOffersTheInstall() throws Exception {
		serve(20000);
		phone.launch();
		phone.answer(ASK, BUTTON_POSITIVE);
		ProgressDialog progress = progressDialog();
		phone.answer("\u5df2\u4e0b\u8f7d\u5b8c\u6210", BUTTON_POSITIVE); // install now
		// Progress counts bytes, so it ends at the full 20000.
		assertEquals(apk.length, progress.getProgress());
		assertEquals("1.1 \u4e0b\u8f7d\u5b8c\u6210!", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points to must hold exactly the bytes served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void cancellingTheDownloadClosesTheLauncher() throws Exception {
		serve(4 << 20); // long enough to cancel while it comes
		MainActivity main = phone.launch();
		phone.answer(ASK, BUTTON_POSITIVE);
		progressDialog().getButton(BUTTON_NEGATIVE).performClick();
		// The finish happens through the main looper, so it is polled rather than asserted at
		// once.
		assertTrue(phone.until(main::isFinishing));
	}
}
