/*
 * Passes a request for a text-input dialog to a Handler kept in a static field, so every instance
 * posts to the Handler most recently given to the constructor.
 */
package com.prirotor.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class InputHandler {

	private final String TAB = "GameActivity";
	public static Handler h = null;

	public InputHandler() {
		
	}

	public InputHandler(Handler h) {
		InputHandler.h = h;
	}

	/**
	 * Sends a message with what set to 1, carrying the old text and the two ints; without a
	 * Handler it only logs.
	 */
	public void showEditTextDialog(String oldmsg, int inputMode, int inputNum) {
		Log.i("showEditTextDialog", "call voidmethod success");
		System.out.println("oldmsg = " + oldmsg);
		if (h != null) {
			Log.v(TAB, "obtainMessage!");
			Message msg = h.obtainMessage();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putCharSequence("OLDMSG", oldmsg);
			bundle.putInt("inputType", inputMode);
			bundle.putInt("inputNum", inputNum);
			
			msg.setData(bundle);
			h.sendMessage(msg);
		}

	}

}
