/*
 * Keeps the dialog given at construction and dismisses it from the animation's end callback, so
 * the dialog stays on screen for the whole exit animation.
 */
package net.quavavel.android.popup;

import android.view.animation.Animation;

/**
 * Dismisses the auto-login dialog when its exit animation ends.
 */
class DialogAnimationListener implements Animation.AnimationListener {
    
    final AutoLoginDialog dialog;
    
    DialogAnimationListener(AutoLoginDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        try{
            // Any throwable from dismiss is caught and dropped, so a failing dismiss never escapes
            // the animation callback.
            dialog.dismiss();
        }
        catch(Throwable e){}
    }
}
