package net.quavavel.android.popup;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * When the toast's exit animation ends, ToastDismissTask removes its view, posted to the main
 * thread rather than run inside the animation callback.
 */
class ToastAnimationListener implements Animation.AnimationListener {
    
    final WindowToast toast;
    
    ToastAnimationListener(WindowToast toast) {
        this.toast = toast;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler(toast.context.getMainLooper()).post(new ToastDismissTask(this));
    }
}
