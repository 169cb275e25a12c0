package com.prirotor.lib;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * 主要处理SurfaceView、SurfaceHolder、按键等事件
 */
public interface GameEventHandler {
	/** 
	 * This is called immediately after the surface is first created. 
	 * Implementations of this should start up whatever rendering code 
	 * they desire. Note that only one thread can ever draw into 
	 * a {@link Surface}, so you should not draw into the Surface here 
	 * if your normal rendering will be in another thread. 
	 * 
	 * @param holder The SurfaceHolder whose surface is being created. 
	 */ 
	void surfaceCreated(SurfaceHolder holder);

	/** 
	 * This is called immediately before a surface is being destroyed. After 
	 * returning from this call, you should no longer try to access this 
	 * surface. If you have a rendering thread that directly accesses 
	 * the surface, you must ensure that thread is no longer touching the 
	 * Surface before returning from this function. 
	 * 
	 * @param holder The SurfaceHolder whose surface is being destroyed. 
	 */ 
	void surfaceDestroyed(SurfaceHolder holder);

	/**
	 * This is called immediately after any structural changes (format or
	 * size) have been made to the surface.  You should at this point update
	 * the imagery in the surface.  This method is always called at least
	 * once, after {@link #surfaceCreated}. 
	 *  
	 * @param holder The SurfaceHolder whose surface has changed. 
	 * @param format The new PixelFormat of the surface. 
	 * @param width The new width of the surface. 
	 * @param height The new height of the surface. 
	 */ 
	void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height);
	
	/* 
	 * 游戏过程每个环节回调函数
	 */
	void onStart();
	/**
	 * onStart through finish are game lifecycle hooks. Nothing in GameSurfaceView calls them, so
	 * the owner of the handler must.
	 */
	void onResume();
	void onPause();
	void onStop();
	void onRestart();
	void finish();
	
	/* 
	 * 键盘事件
	 */
	boolean onKeyDown(int keyCode, KeyEvent msg);
	/**
	 * GameSurfaceView ignores the returned value and itself consumes every key down and up.
	 */
	boolean onKeyUp(int keyCode, KeyEvent msg);

	/**
	 * GameSurfaceView ignores the result and calls this only while touch forwarding is on.
	 */
	boolean onTouch (View v, MotionEvent event);
}
