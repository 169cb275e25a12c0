/*
 * Shows a dialog at the top of the screen that logs in the last saved account, then greets the
 * user briefly before fading out. autoLogin chooses the path. With no saved account or incomplete
 * credentials it opens LoginActivity; otherwise it builds the dialog, whose show() starts the
 * login request and records the start time. The dialog is its own LoginCallback, and on success it
 * hands timing to AutoLoginHandler, which reports the login, switches to the welcome state and
 * later fades out. The loginCancelled flag, set by the cancel button, stops late callbacks from
 * reporting success or reopening the login screen.
 */
package net.quavavel.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.owan.android.common.util.StringUtils;
import net.owan.android.common.app.AppIconProvider;
import net.quavavel.android.LoginActivity;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.account.LoginCallback;
import net.quavavel.android.account.LoginTask;
import net.quavavel.android.account.UsernameLoginTask;
import net.quavavel.android.controller.SdkController;
import net.quavavel.android.request.ErrorMessages;
import net.quavavel.android.util.ResourceUtil;

public class AutoLoginDialog extends Dialog implements View.OnClickListener, LoginCallback {
    
    /**
     * These fields are package-private, so AutoLoginHandler in the same package reads context,
     * loginInfo and handler directly.
     */
    Context context;
    /**
     * Starts as the saved account and is replaced by the account passed to onLoginSuccess; that
     * later value feeds the welcome text and the success report.
     */
    QuavavelAccount loginInfo = null;
    
    /**
     * Set only by the cancel button. Once it is true, onLoginSuccess skips the success report and
     * onLoginFailed skips opening LoginActivity, because the cancel click already opened it.
     */
    boolean loginCancelled;
    Button cancelButton;
    TextView titleView, tipView;
    View accountButton;
    ImageView gameIcon;
    ViewGroup contentView;
    
    /**
     * Wall-clock time set in show() after the login request starts; elapsedMillis measures from it
     * to keep the dialog up for at least 4 seconds.
     */
    long startTime;
    Handler handler;
    
    protected AutoLoginDialog(Context context, QuavavelAccount account) {
        super(context, ResourceUtil.getResId(context, "style", "quavavel_dialog_theme"));
        
        initViews(context, account);
    }
    
    /**
     * Decides between the login screen and the auto-login dialog from the last saved account.
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity. Any exception is
     * swallowed, so a failure here shows nothing.
     */
    public static void autoLogin(Context context) {
        try {
            QuavavelAccount defaultAccount = AccountStore.getInstance(context).getLastAccount();
            
            if (defaultAccount == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // account type 0 logs in with user name and password, type 3 with the open id and token
                if ((defaultAccount.getAccountType() == 0 && !StringUtils.isEmpty(defaultAccount.getUserName())
                        && !StringUtils.isEmpty(defaultAccount.getPassword()))
                        || (defaultAccount.getAccountType() == 3
                                && !StringUtils.isEmpty(defaultAccount.getOpenId()) 
                                && !StringUtils.isEmpty(defaultAccount.getOpenToken()))) {
                    AutoLoginDialog dialog = new AutoLoginDialog(context, defaultAccount);
                    dialog.show();
                } else {
                    // Reached for a type 0 account with an empty password, a type 3 account
                    // missing its token, or any other account type.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Throwable e) {
           
        }
    }
    
    private void initViews(Context context, QuavavelAccount account) {
        this.loginInfo = account;
        this.context = context;
        
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        loginCancelled = false;
        
        // The handler runs on the main looper, so its delayed messages touch views on the UI
        // thread.
        createHandler();
        
        // The back key and outside taps do not close the dialog, so during login the cancel button
        // is the only way out.
        setCancelable(false);
        setContentView(ResourceUtil.getResId(context, "layout", "quavavel_autologin_layout"));
        
        contentView = (ViewGroup) findViewById(ResourceUtil.getResId(context, "id", "quavavel_autologin_content"));
        cancelButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "quavavel_autologin_cancel"));
        titleView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "quavavel_autologin_title"));
        tipView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "quavavel_autologin_tip"));
        accountButton = findViewById(ResourceUtil.getResId(context, "id", "quavavel_account_btn"));
        gameIcon = (ImageView) findViewById(ResourceUtil.getResId(context, "id", "quavavel_game_icon"));
        gameIcon.setImageResource(AppIconProvider.getAppInfo(context, context.getPackageName()).getIconResId());
        
        cancelButton.setOnClickListener(this);
    }
    
    private void requestLogin(QuavavelAccount account) {
        // This dialog receives the result as the callback.
        new LoginTask(context, account.getUserName(), account.getPassword(), this).execute();
    }
    
    /**
     * Used for every account type except 0; it passes the type along with the open id, token and
     * extra.
     */
    private void requestAccountLogin(QuavavelAccount account) {
        new UsernameLoginTask(context, account.getAccountType(), account.getOpenId(),
                account.getOpenToken(), account.getOpenExtra(), this).execute();
    }
    
    void fadeOut(boolean cancel) {
        try {
            // The DialogAnimationListener built with this dialog is attached to the exit
            // animation. Errors are swallowed.
            Animation animate = AnimationUtils.loadAnimation(
                    context, ResourceUtil.getResId(context, "anim", "quavavel_wmtoast_out"));
            animate.setAnimationListener(new DialogAnimationListener(this));
            contentView.startAnimation(animate);
        } catch (Throwable e) {
        }
    }
    
    /**
     * Switches from the login state to the welcome state: cancel is hidden, the account button
     * appears, and clicks on it or on the content open account management.
     */
    final void showWelcome() { 
        try {
            contentView.setOnClickListener(this);
            cancelButton.setVisibility(View.GONE);
            accountButton.setOnClickListener(this);
            accountButton.setVisibility(View.VISIBLE);
            
            String userName = SdkController.formatUserName(loginInfo.getUserName(), loginInfo.getAccountType());
            titleView.setText(userName + ",欢迎您回来～");
            
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The assignment replaces every earlier flag, including fullscreen. NOT_FOCUSABLE with
            // NOT_TOUCH_MODAL lets touches outside the dialog reach the app beneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            window.setAttributes(params);
            
            int coord[] = new int[2];
            contentView.getLocationOnScreen(coord);
            
            // Full width and content height; with the top gravity from adjustWindow, the dialog
            // becomes a banner across the top.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch (Throwable e) {}
    }
    
    public void adjustWindow(int width, int gravity) {
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        
        // Translucent format, pinned to the top centre of the screen.
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        
        win.setAttributes(params);
    }
    
    long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }
    
    public void showToast(String text){
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    private void createHandler() {
        handler = new AutoLoginHandler(this, context.getMainLooper());
    }
    
    @Override
    public void onClick(View v) {
        // Cancel is only visible during login, since showWelcome hides it.
        if (v.equals(cancelButton)) { 
            dismiss();
            
            // Removing the pending dismiss message stops the handler from reporting success after
            // cancel; loginCancelled covers a result that arrives later.
            handler.removeMessages(AutoLoginHandler.HANDLER_DISMISS);
            loginCancelled = true;
            
            Toast.makeText(context, "取消自动登录", Toast.LENGTH_SHORT).show();
            
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (v.equals(accountButton) || v.equals(contentView)) { 
            QuavaVelSDKManager.showAccountManageView(context);
        }
    }
    

    @Override
    public void onLoginFailed(int code, String errorMessage) {
        try {
            dismiss();
            
            String msg = ErrorMessages.getMessage(code);
            if (!StringUtils.isEmpty(msg)) {
                showToast(msg);
            }
            
            // A cancelled login already opened LoginActivity from onClick, so it is not opened
            // twice.
            if(!loginCancelled){
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
           
        }
    }
    

    @Override
    public void onLoginSuccess(QuavavelAccount loginInfo) {
        try{
            this.loginInfo = loginInfo;
            
            // Example: a result after 1,500 ms schedules the dismiss message in about 2,500 ms.
            // The dialog is then up 4 s before the welcome, which lasts 3 s until the fade-out.
            long showTime = elapsedMillis();
            
            // the dialog stays up for at least 4 seconds before the welcome state
            if (!loginCancelled && showTime <= 4000L) {
                // elapsedMillis is read again here, so the delay allows for time spent since the
                // check; Handler runs a negative delay at once.
                handler.sendEmptyMessageDelayed(AutoLoginHandler.HANDLER_DISMISS, 
                        4000L - elapsedMillis());
            } else {
                // Cancelled, or the login took over 4 seconds: the dialog fades out at once without
                // the welcome state; a late login that was not cancelled still reports success.
                if (!loginCancelled) {
                    SdkController.onLoginSuccess(context, loginInfo, true);
                }
                fadeOut(true);
            }
        }
        catch (Throwable e) {}
    }
    
    @Override
    public void show() {
        try {
            // Type 0 uses user name and password, and every other type uses the open id login,
            // matching the checks in autoLogin.
            if (loginInfo.getAccountType() == 0) {
                requestLogin(loginInfo);
            } else {
                requestAccountLogin(loginInfo);
            }
            
            // The request is started before this timestamp and before the window appears, so
            // elapsedMillis counts from here.
            startTime = System.currentTimeMillis();

            adjustWindow(0, 0);
            
            contentView.startAnimation(AnimationUtils.loadAnimation(context, ResourceUtil.getResId(
                    context, "anim", "quavavel_wmtoast_in")));
            
            // The enter animation is started on the content view before super.show() attaches the
            // window.
            super.show();
        } catch (Throwable e) {
           
        }
    }
}
