/*
 * Runnable that removes the toast view, held by its ToastAnimationListener owner, from that
 * toast's window manager; errors are swallowed.
 */
package net.quavavel.android.popup;

class ToastDismissTask implements Runnable {
    
    final ToastAnimationListener owner;
    
    ToastDismissTask(ToastAnimationListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        try{
            owner.toast.windowManager.removeView(owner.toast.toastView);
        }
        catch(Throwable e){}
    }
}
