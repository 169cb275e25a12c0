/*
 * Runs the timed steps after a successful auto-login on the dialog's handler. Message 1 reports
 * success, shows the welcome state and schedules message 2 three seconds later; message 2 fades
 * the dialog out. Each step clears pending copies of its own message, and the fade also clears
 * message 1.
 */
package net.quavavel.android.popup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.quavavel.android.controller.SdkController;

class AutoLoginHandler extends Handler {

    public static final int HANDLER_DISMISS = 1;
    
    public static final int HANDLER_FADE_OUT = 2;

    final AutoLoginDialog dialog;
    
    AutoLoginHandler(AutoLoginDialog popupDialog, Looper looper) {
        super(looper);
        this.dialog = popupDialog;
    }
    
    @Override
    public void handleMessage(Message msg) {
        try{
            if (msg.what == HANDLER_DISMISS) {
                // loginInfo here is the account stored by onLoginSuccess, read straight from the
                // dialog's package fields.
                SdkController.onLoginSuccess(dialog.context, dialog.loginInfo, true);
                
                // 自动登录成功时会显示用户名和账号管理悬浮框
                dialog.handler.sendEmptyMessageDelayed(HANDLER_FADE_OUT, 
                        3000L);
                
                dialog.showWelcome();
                
                dialog.handler.removeMessages(HANDLER_DISMISS);
                
            } else if (msg.what == HANDLER_FADE_OUT) {
                
                dialog.fadeOut(true);
                
                dialog.handler.removeMessages(HANDLER_DISMISS);
                dialog.handler.removeMessages(HANDLER_FADE_OUT);
            }
        }
        catch(Throwable e){}
    }
}
