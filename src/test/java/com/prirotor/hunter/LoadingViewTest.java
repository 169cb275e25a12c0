/*
 * Checks the loading overlays that native calls open in the game activity's root layout. Each test
 * opens the game and first waits until a touch reaches the engine. It then calls
 * Natives.showLoadingView or Natives.closeLoadingView and drains the main looper, so the posted UI
 * work has run before anything is asserted. The full overlay sits second from the end of the
 * layout's children and the network overlay last. Whether a touch got through is read from the
 * recorded native calls, which engine.clear() empties.
 */
package com.prirotor.hunter;

import static com.prirotor.hunter.Game.called;
import static com.prirotor.hunter.Game.engine;
import static com.prirotor.hunter.Game.touch;
import static com.prirotor.hunter.Game.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prirotor.hunter.ttianjiang.R;
import com.prirotor.lib.GameSurfaceView;
import com.prirotor.lib.Natives;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the loading views the engine shows and closes. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

	private GameActivity game;
	private GameSurfaceView view;

	@After
	public void close() {
		Game.close();
	}

	private void start() throws Exception {
		game = Game.open().get();
		view = Game.run(game);
		// The touch is retried until the engine records it, so the surface is ready before any
		// step runs; the point 5,5 keeps this warm-up touch apart from the 7,7 touches checked
		// later.
		until(() -> touch(view, MotionEvent.ACTION_DOWN, 5, 5) && called("NativeTouch(0, 5, 5, 1)"));
	}

	/** The full view is added before the normal one, both last. */
	private View loading(int fromEnd) {
		// With 5 children, fromEnd 1 gives index 4 (the network overlay) and fromEnd 2 gives index
		// 3 (the full overlay).
		return game.rl.getChildAt(game.rl.getChildCount() - fromEnd);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task already queued on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void engineShowsFullViewWithoutTouchesThenClosesIt() throws Exception {
		start();
		Natives.showLoadingView(Natives.SHOW_LOADING_RES, "读取地图", null);
		idle();
		assertEquals(View.VISIBLE, loading(2).getVisibility());
		assertEquals("读取地图", text(loading(2), R.id.textView1));
		// Emptying the call log here means the assertFalse below can only be about this touch, not
		// the warm-up one.
		engine.clear();
		touch(view, MotionEvent.ACTION_DOWN, 7, 7);
		assertFalse(called("NativeTouch(0, 7, 7, 1)"));

		Natives.closeLoadingView();
		idle();
		assertEquals(View.GONE, loading(2).getVisibility());
		touch(view, MotionEvent.ACTION_DOWN, 7, 7);
		assertEquals(true, called("NativeTouch(0, 7, 7, 1)"));
	}

	@Test
	public void defaultTextsNetViewReplacesFullViewAndClosesAfter35s() throws Exception {
		start();
		// Null text makes the overlay fall back to its default string, checked next.
		Natives.showLoadingView(Natives.SHOW_LOADING_RES, null, null);
		idle();
		assertEquals("正在加载 ...", text(loading(2), R.id.textView1));
		Natives.showLoadingView(Natives.SHOW_LOADING_NET, null, null);
		idle();
		assertEquals(View.GONE, loading(2).getVisibility());
		assertEquals(View.VISIBLE, loading(1).getVisibility());
		assertEquals("正在连接 ...", text(loading(1), R.id.textView1));

		// Moving the start time back 36000 ms puts it past the 35 s limit, so the game's next
		// check closes the net overlay and sets the time back to 0.
		GameActivity.showLoadingView_time -= 36000; // shown 36 s ago
		until(() -> loading(1).getVisibility() == View.GONE);
		assertEquals(0, GameActivity.showLoadingView_time);
	}

	@Test
	public void listEntriesRotateInTheShownFullView() throws Exception {
		start();
		Natives.showLoadingView(Natives.SHOW_LOADING_RES, "更新", null);
		idle();
		// The list text is split on '#'; the shown overlay cycles through the entries, then shows
		// an empty string.
		Natives.showLoadingView(Natives.SHOW_LOADING_RES, "更新", "提示一#提示二");
		until(() -> text(loading(2), R.id.textView2).equals("提示一"));
		until(() -> text(loading(2), R.id.textView2).equals("提示二"));
		until(() -> text(loading(2), R.id.textView2).isEmpty());
	}
}
