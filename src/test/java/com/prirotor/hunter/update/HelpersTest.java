/*
 * Checks helper utilities against fixed inputs: StringUtil parsing and counting, MemoryStatusUtil
 * sizes from registered StatFs values, PhoneInfo facts from the telephony and activity managers,
 * and FileUtil.delFolder on a nested tree. A second test has splitCSV reject malformed quotes and
 * keep empty fields, and checks genRandomNum's character set.
 */
package com.prirotor.hunter.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.prirotor.hunter.PhoneInfo;
import com.prirotor.hunter.update.util.StringUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J16 Helpers for callers: StringUtil, MemoryStatusUtil sizes, PhoneInfo facts, FileUtil deletes. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void helpersGiveTheirCallersTheRightValues() throws Exception {
		// A quoted field may hold commas, and a doubled quote inside quotes becomes a single
		// quote.
		assertArrayEquals(new String[] {"a", "b,c", "x\"y"}, StringUtil.splitCSV("a,\"b,c\",\"x\"\"y\""));
		assertEquals("a-b-c", StringUtil.replace("a*b*c", "*", "-"));
		// The one-argument replace drops the quote, double quote, backslash and '!' chars.
		assertEquals("abc", StringUtil.replace("'a\"b\\c!"));
		assertEquals("abc1", StringUtil.lowerCase("AbC1"));
		// 12341 holds four distinct chars: 1, 2, 3 and 4.
		assertEquals(4, StringUtil.getDiferentCharNo("12341"));
		assertEquals(3, StringUtil.getSameCharNo("22221"));
		// The expected counts match adjacent pairs in 12369: 1-2 and 2-3 differ by one, while 3-6
		// and 6-9 do not.
		assertEquals(2, StringUtil.getNearCharNo("12369"));
		assertEquals(2, StringUtil.getUnNearCharNo("12369"));
		// Converting between UTF-8 and GBK must leave these two characters unchanged.
		assertEquals("\u4e2d\u6587", StringUtil.code2code("\u4e2d\u6587", "UTF-8", "GBK"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 blocks in total, 50 free and 40 available; with 4096-byte blocks, 40 available gives
		// 163840 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
		assertEquals(40 * 4096, MemoryStatusUtil.getAvailableExternalMemorySize());
		assertEquals(100 * 4096, MemoryStatusUtil.getTotalExternalMemorySize());
		// 1500 MiB is shown as 1,500 with a MiB unit, while 1000 bytes shows no unit at all.
		assertEquals("1,500MiB", MemoryStatusUtil.formatSize(1500L << 20));
		assertEquals("1,000", MemoryStatusUtil.formatSize(1000));

		Application app = RuntimeEnvironment.getApplication();
		// The subscriber id's leading digits pick the operator name.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
		assertEquals("ChinaUnicom", PhoneInfo.getOperatorsName(app));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 3L << 30;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		// 3 GiB of available memory comes back as 3072, a count in MiB.
		assertEquals(3072, PhoneInfo.getMemoryInfo(app));
		assertEquals("1.0", PhoneInfo.getAppVersionName(app));
		assertTrue(PhoneInfo.getCpuNumCores() >= 1);
		assertTrue(PhoneInfo.getCPUInfo() > 0); // this machine's /proc/cpuinfo: x86's second line holds no number

		File dir = Files.createTempDirectory("del").toFile();
		new File(dir, "a/b").mkdirs();
		new File(dir, "a/b/c.txt").createNewFile();
		new File(dir, "d.txt").createNewFile();
		// Removes the nested folder, its files and the top folder itself.
		FileUtil.delFolder(dir.getPath());
		assertFalse(dir.exists());
	}

	@Test
	public void splitCsvRefusesStrayQuotesAndRandomTextUsesTheWholeSet() {
		for (String bad : new String[] {"a\"b", "\"a\"b", "\"open"}) {
			try {
				StringUtil.splitCSV(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
		assertArrayEquals(new String[] {"a", "", "b"}, splitQuietly("a,,b"));
		String random = StringUtil.genRandomNum(300);
		// 300 chars make it near certain that both digits and late letters appear if the whole set
		// is in use.
		assertTrue(random.matches("[a-z0-9]{300}") && random.matches(".*[0-9].*") && random.matches(".*[k-z].*"));
	}

	private static String[] splitQuietly(String s) {
		try {
			return StringUtil.splitCSV(s);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
