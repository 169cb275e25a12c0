/*
 * Covers the launcher's data-patch path. Phone's server holds a NewVersion.conf naming a zip patch
 * and its size, and MainActivity is launched. The patch is then downloaded into the update dir,
 * unpacked and removed, and currentversion is saved before the login activity starts. Progress is
 * read from DOWNLOADDATAACTION broadcasts carrying a SoftwareInfo. The cases are a resume from a
 * saved byte offset, a main URL with nothing behind it that falls back to the backup path,
 * versions compared by parts, a zip that cannot be unpacked, and a failed download retried from
 * its dialog.
 */
package com.prirotor.hunter.update;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.prirotor.hunter.update.pojo.SoftwareInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 Data patch: download (resume, backup URL, error report, retry), unpack by the save flag, version saved. */
@RunWith(RobolectricTestRunner.class)
public class DataPatchTest {
	/**
	 * This string is also the preference key under which the resume test stores the byte offset
	 * already downloaded.
	 */
	private static final String URL = "http://127.0.0.1:18080/patch/p1.zip";
	private Phone phone;

	@After
	public void close() {
		phone.close();
	}

	private byte[] patch(String path) throws Exception {
		// One entry under sdcard/ and one under mylibs/, so both unpack destinations are checked.
		byte[] zip = Phone.zip("sdcard/assets/a.txt", "A", "mylibs/b.txt", "B");
		phone.conf("1.0", "versionName=1.1;versionCode=1;" + URL + "#" + zip.length);
		// With null nothing is served, so the download fails; otherwise the zip is placed at path
		// and returned.
		return path == null ? zip : phone.put(path, zip);
	}

	/** The download progress (percent) the launcher was told, in order. */
	private int[] progress() {
		// Only the download broadcasts are kept, each mapped to the percent its SoftwareInfo
		// reports.
		return shadowOf(phone.app).getBroadcastIntents().stream().filter(i -> i.getAction().equals(Api.DOWNLOADDATAACTION))
				.mapToInt(i -> ((SoftwareInfo) i.getSerializableExtra("software")).getProgressSize()).toArray();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	private void assertPatched() throws Exception {
		assertTrue(phone.loginStarts());
		assertEquals("1.1", phone.pref("currentversion"));
		assertEquals("B", read(phone.dataDir + "/mylibs/b.txt"));
		// The update dir must be gone once unpacking is done.
		assertFalse(new File(Api.getUpdateDir(phone.app)).exists());
	}

	@Test
	public void newerDataVersionDownloadsUnpacksAndSavesTheVersion() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		patch("patch/p1.zip");
		phone.launch();
		assertPatched();
		assertEquals("A", read("/sdcard" + phone.dataDir + "/assets/a.txt")); // save flag 0: the SD card
		assertTrue(Arrays.stream(progress()).anyMatch(p -> p == 100));
	}

	@Test
	public void resumesWithRangeAndUnpacksSdcardEntriesIntoTheDataDir() throws Exception {
		phone = new Phone(Environment.MEDIA_REMOVED, 100);
		// MEDIA_REMOVED together with save flag 1 puts everything in the data partition.
		byte[] zip = patch("patch/p1.zip");
		Api.setSaveFlag(phone.app, 1);
		File part = new File(Api.getUpdateDir(phone.app), "p1.zip");
		part.getParentFile().mkdirs();
		// The first 40 bytes on disk plus the offset 40 saved under the URL key make the launcher
		// continue from byte 40 instead of starting over.
		Files.write(part.toPath(), Arrays.copyOf(zip, 40));
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
				.putString("currentversion", "1.0").putLong(URL, 40).commit();
		// The first percent reported is 40 * 100 / zip.length in integer division; for a 300-byte
		// zip that would be 13.
		phone.launch();
		assertPatched();
		assertEquals("A", read(phone.dataDir + "/assets/a.txt")); // save flag 1: the data dir
		assertEquals(40 * 100 / zip.length, progress()[0]); // went on from byte 40
	}

	@Test
	public void mainUrlFailingFallsBackToTheBackupAndReportsIt() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		// Serving the file only under backup/ leaves the main URL empty, so that download fails
		// and the backup is tried.
		patch("backup/p1.zip");
		phone.launch();
		assertPatched();
		// The failure report is the server's first post and carries its own header line.
		assertTrue(phone.server.posts().get(0).startsWith("VersionName:download/patchError/androidEND_FALG\r\n"));
		// The JSON body writes '/' as '\/', so the URL is compared in that form.
		assertTrue(phone.server.posts().get(0).contains("\"patchUrl\":\"" + URL.replace("/", "\\/") + "\""));
	}

	@Test
	public void versionNamesCompareByPart() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		byte[] zip = patch("patch/p1.zip");
		// Compared part by part, 1.1 against 1.0.9 ties at 1, then 1 beats 0, so the patch counts
		// as newer.
		phone.conf("1.0.9", "versionName=1.1;versionCode=1;" + URL + "#" + zip.length);
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("currentversion", "1.0.9").commit();
		phone.launch();
		assertPatched(); // 1.1 is newer than 1.0.9
	}

	@Test
	public void corruptPatchAsksToUnpackAgain() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		// Bytes that are not a zip, so unpacking fails and a dialog offers to unpack again.
		byte[] junk = "not a zip".getBytes();
		phone.conf("1.0", "versionName=1.1;versionCode=1;" + URL + "#" + junk.length);
		phone.put("patch/p1.zip", junk);
		phone.launch();
		assertTrue(phone.until(() -> Phone.message().contains("\u89e3\u538b\u8865\u4e01\u51fa\u9519")));
	}

	@Test
	public void failedDownloadAsksAndDownloadsAgain() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		byte[] zip = patch(null);
		phone.launch();
		assertTrue(phone.until(() -> Phone.message().contains("\u4e0b\u8f7d\u8865\u4e01\u51fa\u9519")));
		// The patch is served only now, so the download retried after the button press finds it.
		phone.put("patch/p1.zip", zip);
		phone.answer("\u4e0b\u8f7d\u8865\u4e01\u51fa\u9519", BUTTON_POSITIVE);
		assertPatched();
	}
}
