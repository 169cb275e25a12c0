/*
 * Drives the game screen through Game's helpers and checks the engine calls it records. On open it
 * expects SDK info and app paths, then init with a 320 by 480 canvas once the surface runs, then
 * touches, keys and the pause time on resume. The second test checks touch order. Nothing reaches
 * the engine before the first frame, down and up pass at once, and moves wait for a frame that
 * keeps only the latest.
 */
package com.prirotor.hunter;

import static com.prirotor.hunter.Game.called;
import static com.prirotor.hunter.Game.engine;
import static com.prirotor.hunter.Game.touch;
import static com.prirotor.hunter.Game.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirotor.lib.GameSurfaceView;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7: the game screen, its engine loop, input and pause. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@After
	public void close() {
		Game.close();
	}

	/**
	 * True when any recorded engine call begins with the prefix. It is used where the exact
	 * arguments vary.
	 */
	private static boolean starts(String prefix) {
		return engine.stream().anyMatch(s -> s.startsWith(prefix));
	}

	/**
	 * Returns only the NativeTouch calls in order, as a list string such as [NativeTouch(1, 13,
	 * 23, 1)], so a whole sequence can be compared at once.
	 */
	private static String touches() {
		return engine.stream().filter(s -> s.startsWith("NativeTouch(")).collect(Collectors.toList()).toString();
	}

	@Test
	public void engineGetsInfoInitFramesInputAndPauseTime() throws Exception {
		ActivityController<GameActivity> game = Game.open();
		assertTrue(starts("NativeUpdateSDKInfo({\"uid\":"));
		ApplicationInfo app = game.get().getApplicationInfo();
		assertTrue(called("NativeSetAppInfo(" + app.sourceDir + ", /sdcard/" + app.dataDir + ")"));
		GameSurfaceView view = Game.run(game.get());
		assertTrue(engine.stream().anyMatch(s -> s.matches("NativeInit\\(android.graphics.Canvas@\\w+, 320, 480\\)")));

		// The touch is retried inside until, since an early one may reach the surface before the
		// engine takes input. The first argument 0 is MotionEvent.ACTION_DOWN.
		until(() -> touch(view, MotionEvent.ACTION_DOWN, 10, 20) && called("NativeTouch(0, 10, 20, 1)"));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// 82 is KeyEvent.KEYCODE_MENU.
		until(() -> called("NativeKeyDown(82, 0)"));

		game.pause();
		assertTrue(called("NativeOnClientPaused()"));
		Thread.sleep(300);
		game.resume();
		String resumed = engine.stream().filter(s -> s.startsWith("NativeOnClientResumed(")).findFirst().get();
		// The digits of the resumed call are read as the pause length in milliseconds. After the
		// 300 ms sleep, the range 300 to 5000 allows for a slow host.
		long pause = Long.parseLong(resumed.replaceAll("\\D", ""));
		assertTrue(pause >= 300 && pause < 5000);
	}

	@Test
	public void downAndUpGoAtOnceMovesOncePerFrameLatestOnly() throws Exception {
		ActivityController<GameActivity> game = Game.open();
		GameSurfaceView view = Game.surface(game.get());
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		assertFalse("no touch before the first frame", starts("NativeTouch("));

		Game.run(game.get());
		until(() -> touch(view, MotionEvent.ACTION_DOWN, 10, 20) && called("NativeTouch(0, 10, 20, 1)"));
		// Paused, the loop draws no frame: down and up still go at once, moves wait for a frame.
		game.pause();
		Thread.sleep(100); // the frame under way ends
		engine.clear();
		touch(view, MotionEvent.ACTION_MOVE, 11, 21);
		touch(view, MotionEvent.ACTION_MOVE, 12, 22);
		touch(view, MotionEvent.ACTION_UP, 13, 23);
		assertEquals("[NativeTouch(1, 13, 23, 1)]", touches());
		game.resume();
		// After resume, the next frame passes on only the last move (12, 22), so the earlier move
		// (11, 21) never reaches the engine.
		until(() -> called("NativeTouch(2, 12, 22, 1)"));
		assertFalse(called("NativeTouch(2, 11, 21, 1)"));
	}
}
