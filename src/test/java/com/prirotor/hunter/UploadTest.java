/*
 * Exercises the crash-log upload in LogService and the one-time device report in
 * PostUserMsgService. Both post to a local UpdateLogServer, started from a folder before each test
 * and stopped after it. LogService's static create_flag and destroy_flag decide whether it uploads
 * when created or when destroyed, so each test sets them before building the service. stop() sets
 * both back to true because static values outlive a test. A service's end is observed as its
 * stopped-service intent, and every post body must begin with HEADER.
 */
package com.prirotor.hunter;

import static com.prirotor.hunter.Game.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prirotor.hunter.log.LogService;
import com.prirotor.hunter.update.util.PreferenceUtil;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import stubs.UpdateLogServer;

/** J12 and J13: the log upload and the device report, to the log server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * The first line each post body is expected to begin with.
	 */
	private static final String HEADER = "VersionName:1/1/END_FALG\r\n";
	private final Application app = RuntimeEnvironment.getApplication();
	private UpdateLogServer server;

	@Before
	public void start() throws Exception {
		Game.configs();
		server = UpdateLogServer.start(Paths.get("stubs/server"));
	}

	@After
	public void stop() {
		LogService.create_flag = true;
		LogService.destroy_flag = true;
		if (server != null) {
			server.stop();
		}
	}

	private Intent stopped() {
		// A one-element array lets the lambda store the intent it found, since a lambda may only
		// read effectively final locals.
		Intent[] stopped = new Intent[1];
		// getNextStoppedService takes the oldest queued stop; polling until one arrives means the
		// service's work has finished.
		until(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		return stopped[0];
	}

	@Test
	public void logServiceUploadsDebugLinesWithHeaderOnCreate() throws Exception {
		// Only DEBUG-tagged lines are uploaded; the Game-tagged line is the case that must be left
		// out.
		Log.e("DEBUG", "signal 11 (SIGSEGV) in libgameclient");
		Log.i("Game", "not a crash line");
		LogService.create_flag = true;
		Robolectric.buildService(LogService.class).create();
		assertEquals(LogService.class.getName(), stopped().getComponent().getClassName());
		String body = server.posts().get(0);
		assertTrue(body, body.startsWith(HEADER) && body.contains("signal 11 (SIGSEGV) in libgameclient"));
		assertFalse(body.contains("not a crash line"));
		// The upload at create clears destroy_flag, so a later destroy sends nothing more.
		assertFalse("its destroy uploads nothing more", LogService.destroy_flag);
	}

	@Test
	public void abnormalDestroyUploadsThenEndsProcessNormalOneJustEnds() throws Exception {
		// With create_flag false nothing is sent at create, so the DEBUG line logged afterwards is
		// what the destroy sends.
		LogService.create_flag = false; // as the game starts it
		ServiceController<LogService> service = Robolectric.buildService(LogService.class).create();
		Log.e("DEBUG", "abort");
		LogService.destroy_flag = true;
		service.destroy();
		// With destroy_flag true the destroy uploads and then kills the process; once the kill is
		// seen, the post can be read.
		until(() -> ShadowProcess.wasKilled(Process.myPid()));
		String body = server.posts().get(0);
		assertTrue(body, body.startsWith(HEADER) && body.endsWith("DEBUG: abort\r\n"));

		// Cleared so the second kill is seen on its own.
		ShadowProcess.clearKilledProcesses();
		LogService.create_flag = false;
		LogService.destroy_flag = false;
		// With both flags false, destroy only kills the process, so the server still holds just
		// one post.
		Robolectric.buildService(LogService.class).create().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, server.posts().size());
	}

	@Test
	public void deviceFactsPostedOnceAndFlagged() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Robolectric.buildService(PostUserMsgService.class).create();
		assertEquals(PostUserMsgService.class.getName(), stopped().getComponent().getClassName());
		String body = server.posts().get(0);
		// The device id is posted as 32 lowercase hex digits rather than as given; the pattern
		// also requires Sdk_ID to be "1".
		assertTrue(body, body.matches("(?s)" + HEADER + "\\{\"IMEI=\":\"[0-9a-f]{32}\",.*\"Sdk_ID\":\"1\",.*\\}"));
		assertTrue(PreferenceUtil.getDefaultSharedPreferences(app).getBoolean("POSTUSERMSG_FLAG", false));
	}

	@Test
	public void deviceReportThatFailsStaysUnflagged() throws Exception {
		// With no server the post fails; the service still stops, and the flag stays unset.
		server.stop();
		server = null;
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Robolectric.buildService(PostUserMsgService.class).create();
		stopped();
		assertFalse(PreferenceUtil.getDefaultSharedPreferences(app).getBoolean("POSTUSERMSG_FLAG", false));
	}
}
