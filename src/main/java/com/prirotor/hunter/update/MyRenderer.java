/*
 * A renderer that draws nothing. When the surface is created it stores the GL renderer, vendor and
 * version strings in default preferences under Api keys and logs them.
 */
package com.prirotor.hunter.update;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.prirotor.hunter.update.util.PreferenceUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {
	@Override
	public void onDrawFrame(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This runs on the GL thread with a current context, which glGetString needs.
		// MainActivity.context is read statically and must be set before the surface exists. Each
		// value is committed on its own.
		PreferenceUtil.getDefaultEditor(MainActivity.context).putString(Api.GL_RENDERER, gl.glGetString(GL10.GL_RENDERER)).commit();
		PreferenceUtil.getDefaultEditor(MainActivity.context).putString(Api.GL_VENDOR, gl.glGetString(GL10.GL_VENDOR)).commit();
		PreferenceUtil.getDefaultEditor(MainActivity.context).putString(Api.GL_VERSION, gl.glGetString(GL10.GL_VERSION)).commit();

		Log.d("SystemInfo", "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
		Log.d("SystemInfo", "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
		Log.d("SystemInfo", "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));

	}
}
