package net.quavavel.android.popup;

/**
 * Told of a click on a WindowToast that has no url to open.
 */
public interface ToastCallback {
    
    void onToastClick(WindowToast toast);
}
