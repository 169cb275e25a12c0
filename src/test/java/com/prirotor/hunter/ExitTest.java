/*
 * Covers leaving the game. Back plus confirm finishes the game screen and the launcher, ends the
 * engine loop, and stops LogService while clearing its destroy flag. Cancelling keeps the game,
 * and a teardown without confirming leaves the flag set. The engine's QuitGame also finishes the
 * screen.
 */
package com.prirotor.hunter;

import static com.prirotor.hunter.Game.called;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.prirotor.hunter.log.LogService;
import com.prirotor.hunter.update.MainActivity;
import com.prirotor.lib.Natives;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J11: leaving the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@After
	public void close() {
		Game.close();
	}

	/** Back, then the confirm dialog's button. */
	private static AlertDialog back(Activity screen, int button) {
		// Back opens the confirm dialog. The latest alert dialog is taken as that dialog, and the
		// message check makes sure it is the exit question.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Button handlers may post work, so the looper is drained before the caller checks any
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void backConfirmEndsGameLoopAndLauncherAsANormalExit() throws Exception {
		ActivityController<GameActivity> game = Game.open();
		Game.run(game.get());
		back(game.get(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
		assertTrue(((Activity) MainActivity.context).isFinishing());
		Game.until(() -> called("NativeQuit()"));

		// The flag is set first, so clearing it during destroy shows that the exit counted as
		// normal.
		LogService.destroy_flag = true;
		game.pause().stop().destroy();
		assertFalse(LogService.destroy_flag);
		assertEquals(LogService.class.getName(),
				shadowOf(game.get()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void engineQuitExitsAndCancelOrTeardownIsNot() throws Exception {
		ActivityController<GameActivity> game = Game.open();
		back(game.get(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.get().isFinishing());
		game.pause().stop().destroy();
		assertTrue("an exit without confirm is abnormal", LogService.destroy_flag);

		game = Game.open();
		// The engine's own quit call finishes the screen with no dialog. Its effect is posted,
		// which is why the looper is idled first.
		Natives.QuitGame();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get().isFinishing());
	}
}
