/*
 * A GLSurfaceView that installs MyRenderer and logs each lifecycle and surface callback before
 * passing it to the base class.
 */
package com.prirotor.hunter.update;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

public class OpenglSurfaceView extends GLSurfaceView {

	public OpenglSurfaceView(Context context) {
		super(context);

		// setRenderer may be called only once, and it starts the render thread that later triggers
		// MyRenderer.onSurfaceCreated.
		setRenderer(new MyRenderer());
	}

	@Override
	public void onPause() {
		Log.v("OpenglSurfaceView", "onPause");
		// The super calls must stay, because GLSurfaceView uses them to pause and resume its
		// render thread and to manage the surface.
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.v("OpenglSurfaceView", "onResume");
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.v("OpenglSurfaceView", "surfaceChanged");
		super.surfaceChanged(holder, format, w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("OpenglSurfaceView", "surfaceCreated");
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("OpenglSurfaceView", "surfaceDestroyed");
		super.surfaceDestroyed(holder);
	}

}
