/*
 * EditText that wraps its input method connection, so that when composition finishes the edit's
 * whole current text is stored and passed to native code through Natives.NativeSetInputString.
 * commitText and sendKeyEvent only log and delegate, so text and keys behave as in a plain
 * EditText.
 */
package com.prirotor.lib;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class CustomEditText extends EditText{
    private final String TAB = "CustomEditText";
    // common value
    private String inputStr = "";
    public CustomEditText(Context context) {
        super(context);
        // common init
        inputStr = "";
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.v(TAB, "onCreateInputConnection!");
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The wrapped connection comes from the superclass; false marks the wrapper as not
        // mutable.
        return new CustomInputConnection(ic, false, this);
    }

    class CustomInputConnection extends InputConnectionWrapper{
        private final String TAB = "CustomInputConnection";
        public CustomEditText cet = null;
        public CustomInputConnection(InputConnection target, boolean mutable, CustomEditText editText)
        {
            super(target, mutable);
            cet = editText;
        }
        
        @Override
        public boolean finishComposingText(){
            Log.v(TAB, "finishComposingText!");
            
            // Takes the full contents of the edit, not just the composed segment, and stores it in
            // the outer view's field.
            CustomEditText.this.inputStr = this.cet.getText().toString();
            System.out.println("finishComposingText = " + CustomEditText.this.inputStr);
            // The text goes to native code before the wrapped connection finishes composing.
            Natives.NativeSetInputString(CustomEditText.this.inputStr);
            
            return super.finishComposingText();
        }
        
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition){
            Log.v(TAB, "commitText!");
            return super.commitText(text, newCursorPosition);
        }
        
        @Override
        public boolean sendKeyEvent(KeyEvent event){
            Log.v(TAB, "sendKeyEvent");
            return super.sendKeyEvent(event);
        }
        
    }
}
