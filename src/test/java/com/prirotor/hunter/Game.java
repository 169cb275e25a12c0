package com.prirotor.hunter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.prirotor.hunter.log.LogService;
import com.prirotor.hunter.update.MainActivity;
import com.prirotor.hunter.update.util.AndroidSaxXml;
import com.prirotor.lib.GameSurfaceView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helpers: the engine's calls, the game screen as the launcher opens it, a real surface. */
final class Game {
	/** The engine stand-in's calls ("NativeTouch(0, 10, 20, 1)"), read from its printed lines. */
	static final List<String> engine = new CopyOnWriteArrayList<>();
	private static PrintStream out;
	private static ActivityController<GameActivity> game;

	static void listen() throws Exception {
		if (out == null) {
			out = System.out;
			System.setOut(new PrintStream(out, true) {
				@Override
				public void println(String s) {
					if (s != null && s.startsWith("[engine] ")) {
						engine.add(s.substring(9));
					}
					super.println(s);
				}
			});
		}
		engine.clear();
	}

	static boolean called(String call) {
		return engine.contains(call);
	}

	static void configs() throws Exception {
		AndroidSaxXml.readXML(RuntimeEnvironment.getApplication().getAssets().open("configs.xml"));
	}

	/** GameActivity opened from the launcher with the login's intent. */
	static ActivityController<GameActivity> open() throws Exception {
		listen();
		configs();
		// GameActivity (instrumented: its native libraries are missing) reads the looper's clock,
		// GameThread the real one: set the first to the second.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		MainActivity.context = launcher;
		OthersLogin.initSDK(launcher); // the game opens only after the SDK's init
		until(() -> OthersLogin.INIT_FLAG);
		game = Robolectric.buildActivity(GameActivity.class, new Intent(launcher, GameActivity.class)).setup();
		return game;
	}

	/** Ends the game's loop, as leaving the game does, so no loop outlives its test. */
	static void close() {
		LogService.create_flag = true;
		LogService.destroy_flag = true;
		if (game != null) {
			game.get().finish();
			if (called("NativeRender()")) {
				until(() -> called("NativeQuit()"));
			}
			game = null;
		}
	}

	static GameSurfaceView surface(GameActivity game) {
		for (int i = 0; i < game.rl.getChildCount(); i++) {
			if (game.rl.getChildAt(i) instanceof GameSurfaceView) {
				return (GameSurfaceView) game.rl.getChildAt(i);
			}
		}
		throw new AssertionError("no game surface");
	}

	/** Android's surface callbacks with a holder whose canvas is real; waits for the engine's init. */
	static GameSurfaceView run(GameActivity game) {
		GameSurfaceView view = surface(game);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
			}
		};
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 1, 320, 480);
		until(() -> called("NativeRender()"));
		return view;
	}

	static boolean touch(GameSurfaceView view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Runs the main looper (background threads post to it) until the condition holds, 30 s at most. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
