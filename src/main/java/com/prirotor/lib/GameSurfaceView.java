/*
 * SurfaceView that forwards its surface lifecycle, key and touch events to the GameEventHandler
 * passed at construction. The view registers itself as its holder's callback and as its own key
 * listener, and each callback checks for a null handler. Touch forwarding can be turned off and on
 * with removeOnTouchListener and addOnTouchListener.
 */
package com.prirotor.lib;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener{
	private final String TAB = "GameSurfaceView";
	/**
	 * Gates touch forwarding only; surface and key events are always forwarded.
	 */
	private boolean TOUCH_LISTEN_FLAG = true;
	
	/*
	 * 实际处理GameSurfaceView中产生事件的子类
	 */
	private GameEventHandler eventHandler;
	
	public GameSurfaceView(Context context, GameEventHandler handler) {
		super(context);
		
		//设置一个事件响应的回调
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		
		eventHandler = handler; 
		
		this.setOnKeyListener(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int w, int ht) {
		Log.v(TAB, "surfaceChanged!  holder=" + h.toString() + "  format=" + format + " w=" + w + " h=" + ht);

		if (eventHandler!=null){
			Log.v(TAB, "eventHandler.surfaceChanged!");
			eventHandler.surfaceChanged(h, format, w, ht);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAB, "surfaceCreated!");
		if (eventHandler!=null){
			Log.v(TAB, "eventHandler.surfaceCreated!");
			eventHandler.surfaceCreated(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAB, "surfaceDestroyed!");
		if (eventHandler!=null){
			Log.v(TAB, "eventHandler.surfaceDestroyed");
			eventHandler.surfaceDestroyed(holder);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returns true even when nothing is forwarded, so the view consumes all touch events; the
		// handler's return value is ignored.
		if(TOUCH_LISTEN_FLAG  && this.eventHandler!=null) this.eventHandler.onTouch(this, event);	
		
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key down and key up are consumed whatever the handler returns; any other action returns
		// false for default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN){				//获取事件的类型是否是按下
			if (this.eventHandler!=null)this.eventHandler.onKeyDown(keyCode, event);
			return true;
		}else if (event.getAction() == KeyEvent.ACTION_UP){		//获取事件的类型是否是抬起
			if (this.eventHandler!=null)this.eventHandler.onKeyUp(keyCode, event);
			
			return true;
		}
		return false;
	}
    
	public void addOnTouchListener(){
		TOUCH_LISTEN_FLAG = true; 
	}
	
	public void removeOnTouchListener(){
		TOUCH_LISTEN_FLAG = false; 
	}
	
}
