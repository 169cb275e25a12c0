/*
 * Shows a banner with the app icon and a message, added straight to the window manager as an
 * overlay, that removes itself after a delay. showDelayed, also reached through setAnimations,
 * inflates the view, adds it at the top of the screen and posts message 1 to WindowToastHandler,
 * which calls dismiss. dismiss starts the exit animation with a ToastAnimationListener when one is
 * set, or removes the view at once. A click either opens the url in QuavavelBrowser or, with no
 * url, notifies the callback, then moves dismissal to 500 ms later.
 */
package net.quavavel.android.popup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.owan.android.common.util.StringUtils;
import net.owan.android.common.app.AppIconProvider;
import net.quavavel.android.QuavavelBrowser;
import net.quavavel.android.config.ServerUrls;
import net.quavavel.android.controller.SdkController;
import net.quavavel.android.util.ResourceUtil;

public class WindowToast implements View.OnClickListener {
    
    Context context;
    String message, url;
    
    /**
     * toastView is the root added to and removed from the window manager, also by
     * ToastDismissTask; contentView is the part that is animated and clicked.
     */
    ViewGroup toastView, contentView;
    TextView titleView;
    View accountButton;
    
    /**
     * Null until showDelayed runs; dismiss does nothing while it is null.
     */
    WindowManager windowManager;
    
    /**
     * Animation resource ids; a value of 0 or less means no animation.
     */
    int enterAnim, exitAnim;
    
    /**
     * Must match the code 1 that WindowToastHandler checks.
     */
    private final int dismissWhat = 1;
    private Handler handler = null;
    
    private ToastCallback callback;
    
    public WindowToast(Context context, String message, String url) {
        this.context = context;
        this.message = message;
        this.url = url;
        
        createHandler(context);
    }
    
    public static WindowToast create(Context context, String message, String url) {
        return new WindowToast(context, message, url);
    }
    
    /**
     * Told of a click when the url is empty.
     */
    public WindowToast setCallback(ToastCallback callback) {
        this.callback = callback;
        return this;
    }
    
    private void bindClicks() {
        if (contentView != null) {
            contentView.setOnClickListener(this);
        }
        
        if (accountButton != null) {
            accountButton.setOnClickListener(this);
        }
    }
    
    /**
     * The handler stays null when the context is null; otherwise it is bound to the main looper,
     * so dismiss runs on the main thread.
     */
    private void createHandler(Context context) {
        if (context != null) {
            handler = new WindowToastHandler(this, context.getMainLooper());
        }
    }
    
    final void dismiss() {
        try {
            // With an exit animation, the view is left attached and a ToastAnimationListener is
            // set on the animation; without one, the view is removed immediately.
            if (windowManager != null && exitAnim > 0) {
                Animation animation = AnimationUtils.loadAnimation(context, exitAnim);
                animation.setAnimationListener(new ToastAnimationListener(this));
                contentView.startAnimation(animation);
            } else if (windowManager != null) {
                windowManager.removeView(toastView);
            }
        } catch (Throwable e) {
           
        }
    }
    
    /**
     * Builds post parameters from the target url and posts them to the jump address in
     * QuavavelBrowser, with the given title and no sensor rotation. Errors are swallowed.
     */
    static void openUrl(Context context, String title, String url){
        try{
            List postParams = SdkController.buildPostParams(context, url, true);
            QuavavelBrowser.postUrl(context, title, ServerUrls.getJumpUrl(context), postParams, ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, null, null);
        }
        catch(Throwable e){}
    }
    
    /**
     * The view is added at once; delay only sets when it is dismissed.
     */
    public void setAnimations(int enter, int exit, int delay){
        this.enterAnim = enter;
        this.exitAnim = exit;
        
        showDelayed(delay);
    }
    
    public void showDelayed(long delay) {
        try {
            // Uses the application context's window manager, so the overlay is not tied to one
            // activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            
            toastView = (ViewGroup) ViewGroup.inflate(context,
                    ResourceUtil.getResId(context, "layout", "quavavel_wmtoast_layout"), null);
            contentView = (ViewGroup) toastView.findViewById(ResourceUtil.getResId(context, "id", "quavavel_wmtoast_content"));
            titleView = (TextView) toastView.findViewById(ResourceUtil.getResId(context, "id", "quavavel_wmtoast_title"));
            accountButton = toastView.findViewById(ResourceUtil.getResId(context, "id", "quavavel_account_btn"));
            ((ImageView)toastView.findViewById(ResourceUtil.getResId(context, "id", "quavavel_game_icon")))
            .setImageResource(AppIconProvider.getAppInfo(context, context.getPackageName()).getIconResId());
            
            titleView.setText(message);
            
            bindClicks();
            
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.TRANSLUCENT;
            // Not focusable and not touch-modal, so key input and touches outside the banner go to
            // the app beneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.TOP;
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            
            // The view is added only when it has no parent, and the enter animation plays only on
            // that add.
            if (toastView.getParent() == null) {
                windowManager.addView(toastView, params);
                if(enterAnim > 0){
                    contentView.startAnimation(AnimationUtils.loadAnimation(context, enterAnim));
                }
            }
            
            // Example: setAnimations(in, out, 2000) sends the dismiss message 2,500 ms after this
            // call.
            handler.sendEmptyMessageDelayed(dismissWhat, delay + 500L);
        } catch (Throwable e) {}
    }
    
    @Override
    public void onClick(View v) {
        try{
            if(v.equals(contentView) || v.equals(accountButton)){
                // With no url, the click goes to the callback if one is set; otherwise the url
                // opens with the message as title.
                if(StringUtils.isEmpty(url)){
                    if(callback != null){
                        callback.onToastClick(this);
                    }
                }
                else{
                    openUrl(context, message, url);
                }
                if(handler != null){
                    // Replaces the scheduled dismissal, so the banner closes 500 ms after the
                    // click instead of at its original time.
                    handler.removeMessages(dismissWhat);
                    handler.sendEmptyMessageDelayed(dismissWhat, 500L);
                }
            }
        }
        catch(Throwable e){}
    }
}
