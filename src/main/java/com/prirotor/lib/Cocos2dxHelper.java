package com.prirotor.lib;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 游戏的音效(Cocos2dxSound)与背景音乐播放器，随游戏暂停和恢复
 */
public class Cocos2dxHelper {

	private static Cocos2dxSound sCocos2dxSound;

	// 背景音乐播放器，播放前为null
	private static MediaPlayer sBackgroundMusicPlayer;
	private static boolean sBackgroundMusicPaused = false;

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
		if (sBackgroundMusicPlayer != null && sBackgroundMusicPlayer.isPlaying()) {
			sBackgroundMusicPlayer.pause();
			sBackgroundMusicPaused = true;
		}
	}

	public static void resumeBackgroundMusic() {
		if (sBackgroundMusicPlayer != null && sBackgroundMusicPaused) {
			sBackgroundMusicPlayer.start();
			sBackgroundMusicPaused = false;
		}
	}
}
