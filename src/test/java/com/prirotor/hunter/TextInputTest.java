/*
 * Drives the engine's text input. An InputHandler request for an edit box is posted to the main
 * looper; once that is drained, the box is the first child of the game's root layout. Tests type
 * through key events or append text, then check what reaches the engine through the recorded
 * native call. They also check how the type and length arguments decide whether a new box replaces
 * the old one.
 */
package com.prirotor.hunter;

import static com.prirotor.hunter.Game.called;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prirotor.lib.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the engine's edit box and the text the IME hands back. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

	private GameActivity game;

	@After
	public void close() {
		Game.close();
	}

	/** The engine's request, then the edit box: the first child of the game's frame. */
	private EditText ask(String old, int type, int length) {
		// The request is posted rather than applied at once, hence the idle before the box is
		// read.
		new InputHandler().showEditTextDialog(old, type, length);
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) game.rl.getChildAt(0);
	}

	private static String type(EditText box, String keys) {
		// Each char becomes a KEYCODE_ name, so 'a' sends KEYCODE_A and '1' sends KEYCODE_1; only
		// letters and digits map this way.
		for (char c : keys.toCharArray()) {
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c))));
		}
		return box.getText().toString();
	}

	@Test
	public void oldTextShownThenComposedTextGoesToEngine() throws Exception {
		game = Game.open().get();
		EditText box = ask("hunt", -1, -1);
		assertEquals("hunt", box.getText().toString());
		// The cursor is placed after the 4 chars of the old text.
		assertEquals(4, box.getSelectionStart());
		assertTrue(shadowOf(game.getSystemService(InputMethodManager.class)).isSoftInputVisible());

		box.append("er");
		// Finishing the composition on a fresh input connection is what hands the box's text,
		// "hunt" plus "er", to the engine.
		box.onCreateInputConnection(new EditorInfo()).finishComposingText();
		assertTrue(called("NativeSetInputString(hunter)"));
	}

	@Test
	public void typeAndLengthRulesReplaceTheBox() throws Exception {
		game = Game.open().get();
		EditText text = ask("", -1, 3);
		// Length 3 keeps "ab1" out of the four keys typed.
		assertEquals("ab1", type(text, "ab12"));

		EditText digits = ask("", 1, 4);
		assertNotSame(text, digits);
		// Type 1 drops the letters, and length 4 cuts the digits 12345 down to 1234.
		assertEquals("1234", type(digits, "a1b2345"));

		EditText same = ask("", 1, -1);
		assertEquals(digits, same);
		same.append("9".repeat(600));
		// With length -1 the box still caps at 500: 600 chars are appended and 500 are kept.
		assertEquals(500, same.length());

		EditText back = ask("", -1, -1); // a new box, the same limit
		assertNotSame(same, back);
		back.append("9".repeat(600));
		assertEquals(500, back.length());
	}
}
