/*
 * Launches MainActivity on Phone with various SD states and amounts of free space, and checks the
 * start-up steps. Configs are read from assets, or from an SD card copy when one is present. The
 * save place is stored as the save flag: 0 for the SD card, 1 for the data partition. The splash
 * must advance, device facts must be gathered and the update check must be broadcast. Storage
 * problems show up as alert dialogs answered by text, and each test ends once the
 * CHECKUPDATEACTION broadcast is seen.
 */
package com.prirotor.hunter.update;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import com.prirotor.hunter.ttianjiang.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J1 Launch: configs, splash, device facts, save place and the storage dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Phone phone;

	@After
	public void close() {
		phone.close();
	}

	private boolean checkAsked() {
		// Any broadcast with this action sent during the test counts.
		return shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals(Api.CHECKUPDATEACTION));
	}

	@Test
	public void launchReadsConfigsShowsSplashGathersFactsAndChecks() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		// Cleared first, so the asserts below prove the launch read these values from the config
		// files.
		Configs.setLogURL("");
		Configs.setCheckPatch(0);
		MainActivity main = phone.launch();
		assertEquals("http://127.0.0.1:18080/log", Configs.getLogURL());
		assertEquals(1, Configs.getCheckPatch()); // from MoreConfigs.xml
		assertEquals(0, Api.getSaveFlag(main)); // the SD card
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ViewFlipper splash = main.findViewById(R.id.ViewFlipper);
		// The splash reaches its third child (index 2) only as the looper runs, so this is polled
		// along with the two flags.
		assertTrue(phone.until(() -> splash.getDisplayedChild() == 2 && MainActivity.getPhoneInfo_flag && checkAsked()));
		assertTrue(Configs.cpuNumCores > 0 && Configs.maxCpuFreq > 0);
	}

	@Test
	public void configsOnTheSdCardWin() throws Exception {
		phone = new Phone(Environment.MEDIA_MOUNTED, 100);
		// A configs.xml under /sdcard plus dataDir plus /assets is read in place of the asset
		// copy.
		Files.createDirectories(Paths.get("/sdcard" + phone.dataDir + "/assets"));
		Files.write(Paths.get("/sdcard" + phone.dataDir + "/assets/configs.xml"),
				"<configs><channelid>7</channelid></configs>".getBytes());
		phone.launch();
		assertEquals("7", Configs.getChannelid());
		assertTrue(phone.until(this::checkAsked));
	}

	@Test
	public void noSdCardSavesInTheDataPartitionAndWarnsWhenItIsFull() throws Exception {
		// With 10 MB free, a dialog appears; it is answered with the positive button, and the
		// check is still sent.
		phone = new Phone(Environment.MEDIA_REMOVED, 10);
		MainActivity main = phone.launch();
		assertEquals(1, Api.getSaveFlag(main));
		phone.answer("\u5185\u7f6e\u5b58\u50a8\u8bbe\u5907\u53ef\u7528\u7a7a\u95f4\u8fc7\u5c0f", BUTTON_POSITIVE);
		assertTrue(phone.until(this::checkAsked));
	}

	@Test
	public void savingOnAMissingOrUnmountedSdCard() throws Exception {
		phone = new Phone(Environment.MEDIA_REMOVED, 100);
		// Save flag 0 with no card: the dialog's positive button finishes the launcher.
		Api.setSaveFlag(phone.app, 0);
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("currentversion", "1.0").commit();
		MainActivity main = phone.launch();
		phone.answer("\u7f3a\u5c11SDCARD", BUTTON_POSITIVE); // exit
		assertTrue(main.isFinishing());
		// The first screen is destroyed before a second launch.
		phone.screen.destroy();

		// An unmounted card brings a different dialog, whose positive button opens the memory card
		// settings for a result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		main = phone.launch();
		phone.answer("SDCARD\u672a\u5b89\u88c5", BUTTON_POSITIVE); // to the settings
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("android.settings.MEMORY_CARD_SETTINGS", settings.intent.getAction());
		// The card is mounted before the result comes back, so the launcher goes on to the check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertTrue(phone.until(this::checkAsked));
	}
}
