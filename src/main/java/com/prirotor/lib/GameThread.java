/*
 * Runs the game loop on its own thread and turns Android lifecycle, surface, key and touch
 * callbacks into calls on Natives. surfaceChanged records the holder and size and starts the loop
 * once. Each frame, run locks the canvas, does the one-time native init on the first canvas, and
 * sends the latest pending move for each pointer. It then handles queued input, renders, posts the
 * frame and throttles to about 60 fps. Touch down and up go straight to native from the caller's
 * thread, while moves and keys are handed over through shared fields and concurrent queues.
 * onPause and onResume set volatile flags that make the loop idle, and finish ends it, after which
 * NativeQuit runs on the loop thread.
 */
package com.prirotor.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.prirotor.hunter.GameActivity;
import com.prirotor.hunter.PhoneInfo;

import java.util.concurrent.ConcurrentLinkedQueue;

public class GameThread implements Runnable, GameEventHandler {
	/**
	 * Written by lifecycle callbacks and read by run() on the loop thread, hence volatile; while
	 * resuming is set, run() draws nothing until 600 ms after resumingTime.
	 */
	private volatile boolean resuming = false;
	private volatile boolean pausing = false;
	long resumingTime = System.currentTimeMillis();
	/**
	 * Stamped in onPause so onResume can report the pause length, e.g. paused at 10000 and resumed
	 * at 13500 sends 3500.
	 */
	long pausingTime = 0;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set once by startGame and cleared by finish; the loop tests it once per pass, so the current
	 * frame completes before the thread exits.
	 */
	private volatile boolean runApp;
	private int mainDelay;
	private int surfaceW, surfaceH;
	/**
	 * Lets native init run on the loop thread with the first canvas it obtains rather than in the
	 * surface callback.
	 */
	private boolean needInit;

	int fps = 0;

	@Override
	public void finish() {
		runApp = false;
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {
		// Only a prior onPause arms this path, so a resume without a pause reaches neither the
		// audio helpers nor native.
		if (pausing) {
			pausing = false;
			resuming = true;
			resumingTime = System.currentTimeMillis();
			Cocos2dxHelper.resumeAllEffects();
			Cocos2dxHelper.resumeBackgroundMusic();

			Natives.NativeOnClientResumed(resumingTime - pausingTime);
		}
	}

	@Override
	public void onPause() {
		// Set first so the loop stops drawing on its next check; it then sleeps 500 ms per pass
		// until onResume.
		pausing = true;
		Cocos2dxHelper.pauseAllEffects();
		Cocos2dxHelper.pauseBackgroundMusic();
		pausingTime = System.currentTimeMillis();
		Natives.NativeOnClientPaused();
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Queued here and consumed by execEvents on the loop thread, one per frame; returning true
		// marks the key handled.
		keyEvents.add(event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyEvents.add(event);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are dropped until run() has locked a canvas, and again whenever lockCanvas
		// returns null.
		if (runApp && GAME_ACTION_FALG) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Index 1 is the first pointer and 2 the second.
				Natives.NativeTouch(MotionEvent.ACTION_DOWN, (int) event.getX(0), (int) event.getY(0), 1);
				break;
			case MotionEvent.ACTION_UP:
				Natives.NativeTouch(MotionEvent.ACTION_UP, (int) event.getX(0), (int) event.getY(0), 1);
				break;
			// getAction() keeps the pointer-index bits, so only these exact values match; down or
			// up for a third pointer falls through and is ignored.
			case MotionEvent.ACTION_POINTER_1_DOWN:
				Natives.NativeTouch(MotionEvent.ACTION_DOWN, (int) event.getX(0), (int) event.getY(0), 1);
				break;
			case MotionEvent.ACTION_POINTER_1_UP:
				Natives.NativeTouch(MotionEvent.ACTION_UP, (int) event.getX(0), (int) event.getY(0), 1);
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				Natives.NativeTouch(MotionEvent.ACTION_DOWN, (int) event.getX(1), (int) event.getY(1), 2);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				Natives.NativeTouch(MotionEvent.ACTION_UP, (int) event.getX(1), (int) event.getY(1), 2);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are stored and forwarded once per frame by the render loop
				for (int i = 0; i < event.getPointerCount() && i < 2; i++) {
					// Only the first two pointers are read, by position, into slots 1 and 2.
					if (i == 0) {
						// run() checks for ACTION_MOVE. A later move overwrites an unsent one, so
						// only the latest position per frame is sent.
						currentEvent1.action = MotionEvent.ACTION_MOVE;
						currentEvent1.x = (int) event.getX(i);
						currentEvent1.y = (int) event.getY(i);
						currentEvent1.index = 1;

					} else if (i == 1) {
						currentEvent2.action = MotionEvent.ACTION_MOVE;
						currentEvent2.x = (int) event.getX(i);
						currentEvent2.y = (int) event.getY(i);
						currentEvent2.index = 2;
					}
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// startGame starts the thread only once, so a later resize updates these fields but not
		// the rect or the size given to NativeInit.
		this.surfaceHolder = holder;
		this.surfaceW = w;
		this.surfaceH = h;
		startGame();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void startGame() {
		if (!runApp) {
			// The guard on runApp means repeated surface changes never start a second loop thread.
			if (surfaceHolder != null) {
				needInit = true;
				mainDelay = 20;
				runApp = true;
				new Thread(this).start();
				// Read after the thread starts; LimitFps uses it to choose its minimum sleep.
				cpuNumCores = PhoneInfo.getCpuNumCores();
				Log.d("startGame cpuNumCores = ", String.valueOf(cpuNumCores));
			}
		}
	}

	/**
	 * Runs native init once, between showing and closing a loading view, and prints how long it
	 * took in ms.
	 */
	private void initOnFirstCanvas(Canvas c) {
		if (needInit) {
			long initStart = System.currentTimeMillis();
			Natives.showLoadingView(Natives.SHOW_LOADING_NET, "正在初始化游戏...", "");
			Natives.NativeInit(c, surfaceW, surfaceH);
			Natives.closeLoadingView();
			long initEnd = System.currentTimeMillis();
			System.out.println("InitUseTime:" + (initEnd - initStart));
			needInit = false;
		}
	}

	/**
	 * Single-slot mailboxes for moves of pointer 1 and 2; ACTION_CANCEL marks a slot as empty.
	 */
	private TouchEvent currentEvent1 = new TouchEvent(MotionEvent.ACTION_CANCEL, 0, 0, 1);
	private TouchEvent currentEvent2 = new TouchEvent(MotionEvent.ACTION_CANCEL, 0, 0, 2);
	private ConcurrentLinkedQueue<KeyEvent> keyEvents = new ConcurrentLinkedQueue<KeyEvent>();
	private ConcurrentLinkedQueue<TouchEvent> motionEvents = new ConcurrentLinkedQueue<TouchEvent>();
	/**
	 * Set by run() once a canvas is locked and cleared when none is available; onTouch checks it
	 * before forwarding.
	 */
	private boolean GAME_ACTION_FALG = false;

	/**
	 * Handles at most one touch and one key per frame, so a burst of five keys takes five frames;
	 * queued touches are always sent as pointer 1.
	 */
	private void execEvents() {
		if (motionEvents.size() > 0) {
			TouchEvent event = motionEvents.poll();
			int action = event.action;
			Natives.NativeTouch(action, event.x, event.y, 1);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
			{
				exeEventSize++;
			}

		}
		int size = keyEvents.size();

		if (size > 0) {
			KeyEvent event = keyEvents.poll();
			// Key actions other than down and up are polled and dropped.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				Natives.NativeKeyDown(event.getKeyCode(), event.getAction());
			else if (event.getAction() == KeyEvent.ACTION_UP)
				Natives.NativeKeyUp(event.getKeyCode(), event.getAction());
		}

	}

	@Override
	public void run() {
		// Fixed to the surface size at thread start and reused for every frame.
		Rect rect = new Rect();
		rect.set(0, 0, surfaceW, surfaceH);
		while (runApp) {
			if (pausing) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			} else if (resuming) {
				if (System.currentTimeMillis() - resumingTime < 600)
					continue;
				resumingTime = System.currentTimeMillis();
				resuming = false;
			}

			// lockCanvas can return null, for example while the surface is unavailable; then no
			// frame is drawn.
			Canvas canvas = surfaceHolder.lockCanvas(rect);
			if (canvas != null) {
				initOnFirstCanvas(canvas);
				GAME_ACTION_FALG = true;
				if (currentEvent1.action == MotionEvent.ACTION_MOVE) {
					Natives.NativeTouch(currentEvent1.action, currentEvent1.x, currentEvent1.y,
							currentEvent1.index);
					// Marking the slot consumed stops the same move from being resent next frame.
					currentEvent1.action = MotionEvent.ACTION_CANCEL;
				}
				if (currentEvent2.action == MotionEvent.ACTION_MOVE) {
					Natives.NativeTouch(currentEvent2.action, currentEvent2.x, currentEvent2.y,
							currentEvent2.index);
					currentEvent2.action = MotionEvent.ACTION_CANCEL;
				}
				execEvents();

				Natives.NativeRender();

				surfaceHolder.unlockCanvasAndPost(canvas);
				LimitFps(60);
			} else
				GAME_ACTION_FALG = false;
			// Watchdog: a loading view stamped more than 35 s ago is closed and its stamp cleared,
			// checked even on passes without a canvas.
			if (GameActivity.showLoadingView_time != 0
					&& System.currentTimeMillis() - GameActivity.showLoadingView_time > 35000) {
				GameActivity.showLoadingView_time = 0;
				Natives.closeLoadingView();
				System.out.println("System.currentTimeMillis()- GameActivity.showLoadingView_time > 35000");
			}

		}

		// Runs on the loop thread after runApp turns false.
		Natives.NativeQuit();
	}

	private void drawFps(Canvas canvas) {
		paint.setColor(Color.YELLOW);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		// Draws the process id in yellow, 100 px from the right edge and 40 px above the bottom.
		canvas.drawText(android.os.Process.myPid() + "", surfaceW - 100, surfaceH - 40, paint);
	}

	/**
	 * Static, so frame counting is shared by every GameThread instance.
	 */
	static int frameCount = 0;

	static long lastTime = System.currentTimeMillis();

	Paint paint = new Paint();

	/**
	 * Counts frames and, once at least a second has passed, sets fps to frames per second, e.g. 75
	 * frames in 1250 ms gives 60.
	 */
	void ShowFps() {
		frameCount += 1;
		long currentTime = System.currentTimeMillis();
		long time = currentTime - lastTime;
		if (time >= 1000) {
			float fTime = time / 1000.0f;
			fTime = (frameCount / fTime);
			frameCount = 0;
			lastTime = currentTime;
			fps = (int) fTime;
		}
	}

	private int cpuNumCores;
	long limit_lastTime = System.currentTimeMillis();

	/**
	 * Sleeps for the rest of the target frame time, e.g. a limit of 60 gives 16.67 ms, and 10 ms
	 * elapsed since the last call gives a 6 ms sleep; 0 is treated as 60. With four or more cores
	 * it always sleeps at least 1 ms, even when the frame ran late.
	 */
	void LimitFps(int limit_frameRate) {
		if (limit_frameRate == 0)
			limit_frameRate = 60;
		float differFrameRate = (1000.0f / limit_frameRate) - (System.currentTimeMillis() - limit_lastTime);
		if (cpuNumCores >= 4)
		{
			if (!(differFrameRate > 1)) {
				differFrameRate = 1;
			}

		}

		if (differFrameRate >= 1) { // 当前实际频率大于限制频率
			try {
				Thread.sleep((long) differFrameRate);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Taken after the sleep, so the next call measures everything done since this point.
		limit_lastTime = System.currentTimeMillis();
	}

	private long allTime = 0;

	private long startShowFps = 0;
	private int fpsFrame;

	/**
	 * After a 15 s warm-up, adds each frame's time to allTime and averages, e.g. 100 frames over
	 * 2000 ms gives 50.
	 */
	private void showFps(long startTime) { // FPS均值，经过一段时间的缓冲后开始计算
		if (startShowFps == 0)
			startShowFps = System.currentTimeMillis();

		if (System.currentTimeMillis() - startShowFps >= 1000 * 15) {
			fpsFrame++;
			allTime += (int) (System.currentTimeMillis() - startTime);
			fps = (int) (fpsFrame * 1000 / allTime);
		}
	}

	private static int sysEventSize = 0;
	private static int exeEventSize = 0;

	private void showEventInfo(Canvas canvas) {
		paint.setColor(Color.YELLOW);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(20);
		paint.setAntiAlias(true);

		canvas.drawText(String.valueOf(sysEventSize) + "," + String.valueOf(exeEventSize), surfaceW - 100, surfaceH - 40, paint);
	}

	/**
	 * Mutable touch record; index is the pointer slot, 1 or 2, passed to NativeTouch.
	 */
	class TouchEvent {
		public TouchEvent(int action, int x, int y, int index) {
			this.action = action;
			this.x = x;
			this.y = y;
			this.index = index;
		}

		public int action;
		public int x;
		public int y;
		public int index;
	}

}
