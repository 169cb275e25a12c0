/*
 * Handler on the given looper that dismisses its WindowToast when message 1, the code WindowToast
 * posts, arrives; other codes are ignored and errors swallowed.
 */
package net.quavavel.android.popup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WindowToastHandler extends Handler {
    
    final WindowToast toast;
    
    WindowToastHandler(WindowToast toast, Looper looper) {
        super(looper);
        this.toast = toast;
    }
    
    @Override
    public void handleMessage(Message msg) {
        try{
            if (msg.what == 1) {
                toast.dismiss();
            }
        }
        catch(Throwable e){}
    }
}
