/*
 * Shared fixture for the update tests. The constructor loads the asset configs, sets a device id,
 * the SD state and the StatFs free space, resets static launcher and login flags, and starts an
 * UpdateLogServer over a temp folder that conf and put fill. launch builds MainActivity. until
 * drives the main looper in real time and records whether the login activity was started, and
 * answer waits for a dialog by its text and presses a button. close destroys the screen, stops the
 * server and deletes the SD card tree.
 */
package com.prirotor.hunter.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.prirotor.hunter.OthersLogin;
import com.prirotor.hunter.update.util.AndroidSaxXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.UpdateLogServer;

/** The launcher tests' phone (an IMEI, storage) and update server (a temp folder), and the user's hands. */
class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	final String dataDir = app.getApplicationInfo().dataDir;
	/**
	 * The folder the server serves; paths given to put are resolved under it.
	 */
	final Path www;
	final UpdateLogServer server;
	ActivityController<MainActivity> screen;
	/**
	 * Stays true once any started intent targets the login activity, because until drains the
	 * started-activity queue as it polls.
	 */
	boolean loginStarted;

	/** sdState: Environment.MEDIA_*; freeMb: free space on the SD card and in the data partition. */
	Phone(String sdState, int freeMb) throws Exception {
		AndroidSaxXml.readXML(app.getAssets().open("configs.xml")); // Api reads Configs once, as after a launch
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(sdState);
		// 256 blocks of 4096 bytes make 1 MiB, so freeMb 100 registers 25600 free and available
		// blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMb * 256, freeMb * 256);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeMb * 256, freeMb * 256);
		// Static flags reset, so each launch starts from false.
		MainActivity.loanding_finish_flag = MainActivity.getPhoneInfo_flag = false;
		OthersLogin.INIT_FLAG = OthersLogin.isLogined = false;
		www = Files.createTempDirectory("www");
		server = UpdateLogServer.start(www);
	}

	/** The NewVersion.conf the server gives a client at versionName v. */
	void conf(String v, String text) throws Exception {
		// For example, conf("1.0", ...) writes 1/1/1.0/NewVersion.conf.
		put("1/1/" + v + "/NewVersion.conf", text.getBytes("UTF-8"));
	}

	byte[] put(String path, byte[] data) throws Exception {
		Path p = www.resolve(path);
		// Parent folders are made first, so nested paths such as patch/p1.zip can be written.
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		return data;
	}

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			// Arguments come as name, text pairs; an odd count throws when namesAndTexts[i + 1] is
			// read.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				z.putNextEntry(new ZipEntry(namesAndTexts[i]));
				z.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		// Closing the stream in the try block has already written the zip's trailer, so the bytes
		// form a complete archive.
		return bos.toByteArray();
	}

	MainActivity launch() {
		// setup takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		return screen.get();
	}

	/** Runs the main looper in real time until cond holds; false after 20 s. */
	boolean until(BooleanSupplier cond) throws InterruptedException {
		// Up to 400 rounds of 50 ms looper time plus a 50 ms real sleep give the 20 s limit.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next;
			// Every started intent is drained, so the login start is caught even if other
			// activities start after it.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				loginStarted |= next.getComponent() != null
						&& next.getComponent().getClassName().equals("net.quavavel.android.LoginActivity");
			}
			if (cond.getAsBoolean()) {
				return true;
			}
			// The sleep gives background threads real time, since idleFor only moves the looper's
			// clock.
			Thread.sleep(50);
		}
		return false;
	}

	boolean loginStarts() throws InterruptedException {
		return until(() -> loginStarted);
	}

	/** Waits for an alert dialog whose message holds text, and taps the button. */
	void answer(String text, int button) throws InterruptedException {
		if (!until(() -> message().contains(text))) {
			throw new AssertionError("no dialog with \"" + text + "\"; last: " + message());
		}
		// The idle after the click runs whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when there is no dialog, it is not showing or it has no message, so callers can
		// use contains without null checks.
		return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	void close() {
		if (screen != null) {
			screen.destroy();
		}
		server.stop();
		// Deletes the parent folder of dataDir under /sdcard, taking with it the files the
		// launcher wrote to the card.
		FileUtil.delFolder("/sdcard" + new File(dataDir).getParent());
	}
}
