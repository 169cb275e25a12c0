/*
 * Checks Cocos2dxSound's effect handling against Robolectric's SoundPool shadow. The shadow is
 * reached through the pool the sound object created, read by reflection from its mSoundPool field,
 * so its recorded playbacks can be compared. Preloading returns an id that stays the same until
 * the effect is unloaded, and each play is recorded with its volumes, loop count and rate. The
 * last test swaps in PausingPool to see autoPause and autoResume follow the game activity's pause
 * and resume.
 */
package com.prirotor.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.prirotor.lib.Cocos2dxSound;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** J15: the game's sound effects. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** Robolectric's sound pool, also counting the streams paused as a whole. */
	@Implements(SoundPool.class)
	public static class PausingPool extends ShadowSoundPool {
		/**
		 * A net count: autoPause adds one and autoResume takes one away, so a matched pair leaves
		 * 0. It is static so the test can read it, because the shadow instance is created inside
		 * the pool.
		 */
		static int paused;

		@Implementation
		protected void autoPause() {
			paused++;
		}

		@Implementation
		protected void autoResume() {
			paused--;
		}
	}

	private final Cocos2dxSound sound = new Cocos2dxSound(RuntimeEnvironment.getApplication());
	/**
	 * The field name must match the private field in Cocos2dxSound; if that field is renamed, this
	 * lookup fails when the test class is built.
	 */
	private final ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sound, "mSoundPool"));

	@After
	public void close() {
		Game.close();
	}

	@Test
	public void effectsPlayLoopAtClampedVolumeStopAndUnload() {
		String boom = "/sdcard/sound/boom.ogg";
		int id = sound.preloadEffect(boom);
		// A second preload of the same path returns the id already held rather than loading again.
		assertEquals(id, sound.preloadEffect(boom));
		sound.playEffect(boom, false);
		// 1.5 is out of range: the looping play below records 1f, so the volume is clamped to 1;
		// the first play recorded 0.5, the volume in effect before this call.
		sound.setEffectsVolume(1.5f);
		sound.stopEffect(sound.playEffect(boom, true));
		List<ShadowSoundPool.Playback> plays = pool.getPathPlaybacks(boom);
		assertEquals(new ShadowSoundPool.Playback(id, 0.5f, 0.5f, 1, 0, 1f), plays.get(0));
		// A loop value of -1 marks the looping play; the 0 above marks the single play.
		assertEquals(new ShadowSoundPool.Playback(id, 1f, 1f, 1, -1, 1f), plays.get(1));

		sound.unloadEffect(boom);
		// Once unloaded, the path loads afresh and gets a new id.
		assertNotEquals(id, sound.preloadEffect(boom));
		sound.unloadEffect("/sdcard/sound/never.ogg"); // never preloaded: nothing to unload
		assertEquals("a sound that cannot load does not play", -1, sound.playEffect("missing.ogg", false));
	}

	@Test
	public void playingPast25EffectsUnloadsThemAll() {
		int first = sound.preloadEffect("/e0");
		// i runs from 0 to 25, so 26 different effects play and e0 keeps its id; the 27th, e26,
		// makes the sound unload them all, so e0 is then loaded again with a new id.
		for (int i = 0; i <= 25; i++) {
			sound.playEffect("/e" + i, false);
		}
		assertEquals(first, sound.preloadEffect("/e0"));
		sound.playEffect("/e26", false);
		assertNotEquals(first, sound.preloadEffect("/e0"));
	}

	@Test
	@Config(shadows = PausingPool.class)
	public void effectsPauseAndResumeWithTheGame() throws Exception {
		ActivityController<GameActivity> game = Game.open();
		// Zeroed after opening, so only the pause and resume below are counted.
		PausingPool.paused = 0;
		game.pause();
		assertEquals(1, PausingPool.paused);
		assertTrue(Game.called("NativePauseAudios()"));
		game.resume();
		assertEquals(0, PausingPool.paused);
		assertTrue(Game.called("NativeResumeAudios()"));
	}
}
