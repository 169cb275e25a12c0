package com.prirotor.hunter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotor.hunter.update.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.quavavel.android.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateLogServer;

/**
 * The start (README): launches the app as Android would on this host, against the update/log
 * server stand-in, and prints each screen and dialog it reaches until the login screen opens or
 * a dialog waits for the user. Left out of the test run (pom.xml); run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final long TIMEOUT_MS = 120000;

	private String lastScreen = "";
	private Dialog lastDialog;
	private Toast lastToast;

	@Test
	public void start() throws Exception {
		linkCat();
		UpdateLogServer server = UpdateLogServer.start(Paths.get("stubs/server"));
		try {
			// A phone: an IMEI, a mounted SD card and free space on it and in its data partition.
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
			ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);

			ActivityController<? extends Activity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			long end = System.currentTimeMillis() + TIMEOUT_MS;
			while (System.currentTimeMillis() < end) {
				// Background threads sleep real time; the main looper's clock follows it.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				runStartedServices(app);
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					screen = open(screen, next);
				}
				printScreen(screen.get());
				printToast();
				if (screen.get() instanceof LoginActivity) {
					System.out.println("[start] the login screen is open");
					return;
				}
				if (dialogWaits()) {
					System.out.println("[start] a dialog waits for the user");
					return;
				}
			}
			fail("neither the login screen nor a waiting dialog within " + TIMEOUT_MS / 1000 + " s");
		} finally {
			server.stop();
		}
	}

	/** PhoneInfo runs /system/bin/cat: link it to this machine's cat where it is missing. */
	private static void linkCat() {
		Path cat = Paths.get("/system/bin/cat");
		if (Files.exists(cat)) {
			return;
		}
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			Path found = Paths.get(dir, "cat");
			if (Files.isExecutable(found)) {
				try {
					Files.createDirectories(cat.getParent());
					Files.createSymbolicLink(cat, found);
				} catch (Exception e) {
					System.out.println("[device] cannot link " + cat + " to " + found + ": " + e);
				}
				return;
			}
		}
	}

	/** Android runs a started service; Robolectric only records it. */
	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			System.out.println("[service] " + type.getName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> current,
			Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			System.out.println("[intent] " + intent + " (no screen of the app)");
			return current;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		current.pause().stop();
		return Robolectric.buildActivity(type, intent).setup();
	}

	private void printScreen(Activity activity) {
		String texts = texts(activity.getWindow().getDecorView());
		String screen = "[screen] " + activity.getClass().getName() + texts;
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			System.out.println(screen);
		}
	}

	private void printToast() {
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints a newly shown dialog; true once an alert dialog waits for a button. */
	private boolean dialogWaits() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		if (dialog != lastDialog) {
			lastDialog = dialog;
			System.out.println("[dialog] " + dialog.getClass().getName() + texts(dialog.getWindow().getDecorView()));
		}
		return dialog instanceof AlertDialog;
	}

	/** The texts shown in a view tree, one a line; an empty field shows its hint in brackets. */
	private static String texts(View root) {
		List<String> lines = new ArrayList<>();
		collect(root, lines);
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append("\n    ").append(line);
		}
		return sb.toString();
	}

	private static void collect(View view, List<String> lines) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				lines.add(tv.getText().toString());
			} else if (tv.getHint() != null && tv.getHint().length() > 0) {
				lines.add("[" + tv.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}
}
