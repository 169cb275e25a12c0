/*
 * Keeps one static Cocos2dxSound for effects, while background music is paused and resumed through
 * native calls. init must run before either effects method, or that method meets a null field.
 */
package com.prirotor.lib;

import android.content.Context;

/**
 * 游戏的音效(Cocos2dxSound)与引擎自己播放的音乐，随游戏暂停和恢复
 */
public class Cocos2dxHelper {

	private static Cocos2dxSound sCocos2dxSound;

	public static void init(Context context) {
		sCocos2dxSound = new Cocos2dxSound(context);
	}

	public static void pauseAllEffects() {
		sCocos2dxSound.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		sCocos2dxSound.resumeAllEffects();
	}

	public static void pauseBackgroundMusic() {
		Natives.NativePauseAudios();
	}

	public static void resumeBackgroundMusic() {
		Natives.NativeResumeAudios();
	}
}
