/*
 * Runs a login/registration screen built on a two-page ViewFlipper, where page 0 is login and page
 * 1 is registration. After every page switch, bindViews looks up all widget fields again from the
 * page now showing, so the fields always point at that page. Clicks go through onClick to the form
 * checks in doLogin and doRegister, or to visitor login through startAuth. Each of these starts an
 * async task, shows a loading view and disables the action buttons. The LoginCallback and
 * RegisterCallback methods turn the buttons back on, then either toast an error message looked up
 * by code or close the screen and pass the account to SdkController. A static list of live
 * instances lets other code ask whether the screen is open.
 */
package net.quavavel.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import net.owan.android.base.image.ImageLoader;
import net.owan.android.core.DeviceInfo;
import net.owan.android.download.listener.ImageDownloadListener;
import net.owan.android.common.AndroidIdUtil;
import net.owan.android.util.crypto.Digest;
import net.owan.android.core.log.Logger;
import net.owan.android.common.util.StringUtils;
import net.quavavel.android.account.LoginCallback;
import net.quavavel.android.account.LoginTask;
import net.quavavel.android.account.RegisterCallback;
import net.quavavel.android.account.RegisterTask;
import net.quavavel.android.account.UsernameLoginTask;
import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.controller.SdkController;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.request.ErrorMessages;
import net.quavavel.android.model.BarLink;
import net.quavavel.android.ui.BaseActivity;
import net.quavavel.android.update.UpdateManager;
import net.quavavel.android.util.ResourceUtil;
import net.quavavel.android.util.ShortcutUtil;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, ImageDownloadListener,LoginCallback,RegisterCallback {

	ImageButton toLoginBtn;
	ViewFlipper viewFlipper;
	Button registerBtn, loginBtn,quickRegisterBtn;
	EditText nameBox, pswBox;
	View accountSelectBtn, pswToggleBtn;
	ViewGroup toRegisterView, resetPswView,linkBtn;
	View qqOauthView,sinaOauthView;
	CheckBox agreementCheckBox;
	TextView agreementText;

	/**
	 * True while the login page is the intended page. It picks the branch in bindViews and decides
	 * what the back key does.
	 */
	boolean loginMode = true;

	/**
	 * Each activity is added at the end of a successful onCreate and removed in onDestroy, so
	 * existInstance is true while any of them is alive.
	 */
	private static List instances = new ArrayList();
	
	public static boolean existInstance(){
		return instances != null && instances.size()>0;
	}
	/*
	 * 自动检测一个设备上的登录帐号
	 */
	private String findDeviceAccountName() {
		// Returns the name of the first device account that passes StringUtils.isEmail, or null if
		// there is none. Any Throwable from querying accounts is swallowed, which also gives null.
		// The register page uses this to prefill the name box.
		String defemail = null;
		try{
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				Log.d("account", account.toString());
				if(account!=null && StringUtils.isEmail(account.name)){
					defemail = account.name;
					break;
				}
			}
		}catch(Throwable e){
			
		}
		return defemail;
	}

	/**
	 * Runs at the end of every bindViews, so listeners are attached to the widgets of the current
	 * page. Most fields are null-checked because a page may not have that widget. accountSelectBtn
	 * and pswToggleBtn are not checked, so both page layouts need those ids.
	 */
	private void bindClickListeners() {
		accountSelectBtn.setOnClickListener(this);
		pswToggleBtn.setOnClickListener(this);
		if(registerBtn!=null){
			registerBtn.setOnClickListener(this);
		}
		if(toRegisterView!=null){
			toRegisterView.setOnClickListener(this);
		}
		if(loginBtn!=null){
			loginBtn.setOnClickListener(this);
		}
		if(toLoginBtn!=null){
			toLoginBtn.setOnClickListener(this);
		}

		if(resetPswView!=null){
			resetPswView.setOnClickListener(this);
		}
		if(quickRegisterBtn!=null){
			quickRegisterBtn.setOnClickListener(this);
		}
		if(agreementText!=null){
			agreementText.setOnClickListener(this);
		}
		
		if(qqOauthView!=null){
			qqOauthView.setOnClickListener(this);
			// The OAuth containers also get a touch listener so that onTouch can pass their
			// pressed state to their children.
			qqOauthView.setOnTouchListener(this);
		}
		if(sinaOauthView!=null){
			sinaOauthView.setOnClickListener(this);
			sinaOauthView.setOnTouchListener(this);
		}

		if(linkBtn!=null){
			linkBtn.setOnClickListener(this);
		}	
	}

	void showLoginView() {
		loginMode = true;
		// The slide animation runs only when the register page (child 1) is showing. From the
		// login page, this call just binds the views again.
		if (viewFlipper.getDisplayedChild() == 1) {
			viewFlipper.setInAnimation(this, ResourceUtil.getResId(this, "anim", "quavavel_slide_up_in"));
			viewFlipper.setOutAnimation(this, ResourceUtil.getResId(this, "anim", "quavavel_slide_down_out"));
			viewFlipper.showPrevious();
		}
		bindViews();
	}

	private void addPasswordWatcher(){
		if (pswBox != null) {
			pswBox.addTextChangedListener(new PasswordTextWatcher(this));
		}
	}
	
	void showRegisterView() {
		loginMode = false;
		// Moves forward only from the login page (child 0). If register is already showing, the
		// views are bound again without any animation.
		if (viewFlipper.getDisplayedChild() == 0) {
			viewFlipper.setInAnimation(this, ResourceUtil.getResId(this, "anim", "quavavel_slide_down_in"));
			viewFlipper.setOutAnimation(this, ResourceUtil.getResId(this, "anim", "quavavel_slide_up_out"));
			viewFlipper.showNext();
		}
		bindViews();
	}

	/**
	 * Finds every field again under the current flipper page. A widget missing from that page
	 * leaves its field null, and onClick then never matches it.
	 */
	void bindViews() {
		View currentView = viewFlipper.getCurrentView();

		nameBox = (EditText) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_name_box"));
		pswBox = (EditText) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_psw_box"));
		registerBtn = (Button) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_register_btn"));
		quickRegisterBtn = (Button) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_quick_register_btn"));
		loginBtn = (Button) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_login_btn"));
		toLoginBtn = (ImageButton) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_tologin_btn"));
		agreementCheckBox = (CheckBox) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_agreemeng_checkbox"));
		agreementText = (TextView) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_agreemeng_textview"));

		accountSelectBtn = currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_account_select_btn"));

		pswToggleBtn = currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_psw_view_btn"));

		toRegisterView = (ViewGroup) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_toregister_btn"));
		resetPswView = (ViewGroup) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_reget_psw"));
		
		linkBtn = (ViewGroup) currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_link_btn1"));
		
		qqOauthView = currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_qq_oauth"));
		sinaOauthView = currentView.findViewById(ResourceUtil.getResId(this, "id", "quavavel_sina_oauth"));
		
		if(quickRegisterBtn!=null){
			// The visitor quick-register button is shown only when SdkSettings enables visitor
			// mode.
			if(SdkSettings.getInstance(this).getEnableVisitorMode()){
				quickRegisterBtn.setVisibility(View.VISIBLE);
			}else{
				quickRegisterBtn.setVisibility(View.GONE);
			}
		}
		
		//查找有没有安装其它应用，有的话，显示他的icon
		List<BarLink> barLinks = SdkSettings.getInstance(this).getBarLinks();
		// The link button starts hidden with its tag cleared. It becomes visible here only if the
		// first BarLink is installed and its icon is already cached. If the icon is not cached,
		// the tag still holds the BarLink, so onImageDownloadSuccess can show the button when that
		// icon arrives.
		if(linkBtn!=null){
			linkBtn.setVisibility(View.GONE);
			linkBtn.setTag(null);
			if(barLinks!=null && barLinks.size()>0){
				BarLink tp = barLinks.get(0);
				if(tp!=null && tp.isInstalled(this)){
					linkBtn.setTag(tp);
					ImageView iconView = (ImageView) linkBtn.findViewWithTag("icon");
					Button linkName = (Button) linkBtn.findViewWithTag("name");
					if(linkName!=null){
						linkName.setText(tp.getName());						
					}
					ImageLoader imgLoader = ImageLoader.getInstance(this);
					Bitmap cb = imgLoader.getCachedBitmap(tp.getIconUrl());
					if(cb!=null){
						iconView.setImageBitmap(cb);
						linkBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		// On login, the page fills in the last stored account and masks the password, and the
		// password toggle follows settings. On register, it prefills a device email, shows the
		// password in plain text and hides both the account chooser and the toggle.
		if(loginMode){
			QuavavelAccount account = AccountStore.getInstance(this).getLastAccount();
			if(account!=null){
				nameBox.setText(account.getName());
				pswBox.setText(account.getPassword());
				nameBox.setSelection(nameBox.getText().length());
				pswBox.setSelection(pswBox.getText().length());
			}
			accountSelectBtn.setVisibility(View.VISIBLE);
			pswBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if(SdkSettings.getInstance(this).getEnableViewPsw()){
				pswToggleBtn.setVisibility(View.VISIBLE);
			}else{
				pswToggleBtn.setVisibility(View.GONE);
			}
			nameBox.setHint(Html.fromHtml(ResourceUtil.getStringRes(this, "login_name_hint")));
			pswBox.setHint(Html.fromHtml(ResourceUtil.getStringRes(this, "login_psw_hint")));
		}else{
			pswBox.setHint(Html.fromHtml(ResourceUtil.getStringRes(this, "reg_psw_hint")));
			nameBox.setHint(Html.fromHtml(ResourceUtil.getStringRes(this, "reg_name_hint")));
			
			nameBox.setText(findDeviceAccountName());
			accountSelectBtn.setVisibility(View.GONE);
			pswToggleBtn.setVisibility(View.GONE);
			pswBox.setTransformationMethod(null);
			addPasswordWatcher();
		}
		
		bindClickListeners();
	}

	protected void initViews() {

		// Makes the window background transparent before the layout is set.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentLayout(ResourceUtil.getResId(this, "layout", "quavavel_main"));
		viewFlipper = (ViewFlipper) findViewById(ResourceUtil.getResId(this, "id", "quavavel_viewflipper"));
		// Lets the first page animate in too. showLoginView then sets login mode and binds the
		// login page's widgets.
		viewFlipper.setAnimateFirstView(true);

		showLoginView();

	}

	/**
	 * Hashes the device id, then the Android id, then a fixed suffix, and keeps the first 10
	 * characters. If anything throws, the result is "" and startAuth refuses to log in.
	 */
	public String generateVisitorOpenid() {
		String vo = "";
		try {
			String did = new DeviceInfo(this).getDeviceId();
			String aid = AndroidIdUtil.getAndroidId(this);
			vo = Digest.encode(did + aid + "VISITOR_SALT_PLACEHOLDER");
			vo = vo.substring(0, 10);
		} catch (Throwable e) {
		}
		return vo;
	}
	/**
	 * Same inputs as the openid, but with the two ids in the opposite order, keeping characters 1
	 * to 14 (14 characters). As with the openid, a failure returns "".
	 */
	public String generateVisitorToken() {
		String vt = "";
		try {
			String did = new DeviceInfo(this).getDeviceId();
			String aid = AndroidIdUtil.getAndroidId(this);
			vt = Digest.encode(aid + did + "VISITOR_SALT_PLACEHOLDER");
			vt = vt.substring(1, 15);
		} catch (Throwable e) {
		}
		return vt;
	}

	/**
	 * Does anything only for login types 1, 2 or 3 with a non-empty username and password.
	 * Otherwise it does nothing and shows no message. Quick register calls it with type 3 and an
	 * expiresIn of 86400.
	 */
	final void startAuth(int loginType,String username,String psw,int expiresIn) {
		if ((loginType == 1 
			|| loginType == 2
			|| loginType == 3) 
			&& !StringUtils.isEmpty(username)
				&& !StringUtils.isEmpty(psw)) {
			new UsernameLoginTask(this, loginType, username, psw, expiresIn, this).execute();
			showLoadingView(true, "网络正在通讯中，请稍等");
			setButtonsEnabled(false);
		}
	}
	
	/**
	 * The checks run in order and the first failure shows a toast. The password needs at least 7
	 * characters, so "abc1234" passes and "abc123" fails. The agreement checkbox is only enforced
	 * when the current page has one.
	 */
	private void doRegister(){

		String name = nameBox.getEditableText().toString();
		String psw = pswBox.getEditableText().toString();

		if (StringUtils.isEmpty(name)) {
			toast("帐号为空，注册失败");
		} else if (StringUtils.isEmpty(psw)) {
			toast("密码为空，注册失败");
		} else if (psw.length() < 7) {
			toast("注册密码过短，注册失败");
		} else if(agreementCheckBox!=null && !agreementCheckBox.isChecked()){
			toast("注册帐号前，必须同意星游服务条款");
		}else {
			new RegisterTask(this,name,psw, this).execute();
			showLoadingView(true, "网络正在通讯中，请稍等");
			setButtonsEnabled(false);
		}
	
	}

	/**
	 * Rejects an empty name or an empty password with a toast. Otherwise it starts the async
	 * LoginTask, and the result arrives in onLoginSuccess or onLoginFailed.
	 */
	private void doLogin(){

		String name = nameBox.getEditableText().toString();
		String psw = pswBox.getEditableText().toString();
		
		if (StringUtils.isEmpty(name)) {
			toast("帐号为空，登录失败");
		} else if (StringUtils.isEmpty(psw)) {
			toast("密码为空，登录失败");
		} else{
			new LoginTask(this,name,psw, this).execute();
			showLoadingView(true, "网络正在通讯中，请稍等");
			setButtonsEnabled(false);
		}
	
	}
	
	/**
	 * Turns off only the register, login and quick-register buttons while a request runs. The
	 * OAuth views and the link button stay clickable.
	 */
	private void setButtonsEnabled(boolean enable){
		if(registerBtn!=null){
			registerBtn.setEnabled(enable);
		}
		if(loginBtn!=null){
			loginBtn.setEnabled(enable);
		}
		if(quickRegisterBtn!=null){
			quickRegisterBtn.setEnabled(enable);
		}
	}

	Tencent tencent;
	private IUiListener qqListener = new QqUiListener(this);
	Weibo weibo;
	private WeiboAuthListener weiboListener = new WeiboAuthCallback(this);
	SsoHandler ssoHandler;
	/**
	 * Passes each activity result to whichever third-party auth handlers exist, because their
	 * login flows finish through this activity's result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Does nothing when no accounts are saved. The names are listed in store order, and the
	 * listener gets the same list, so a tapped index matches its account.
	 */
	private void showAccountChooser() {
		List<QuavavelAccount> accounts = AccountStore.getInstance(
				getApplicationContext()).getAccounts();
		if (accounts.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("已有帐号登录");
			String[] names = new String[accounts.size()];
			for(int i=0;i<accounts.size();i++){
				names[i] = accounts.get(i).getName();
			}
			builder.setItems(names, new AccountChooserListener(this, accounts));
			builder.create().show();
		}

	}

	@Override
	public void onClick(View v) {
		// Compares against the fields of the current page only. Widgets of the other page are null
		// here or stale and do not match.
		if(v.equals(registerBtn)){
			this.doRegister();
		}else if(v.equals(loginBtn)){
			this.doLogin();
		}else if (v.equals(toLoginBtn)) {
			showLoginView();
		} else if (v.equals(toRegisterView)) {
			this.showRegisterView();
		} else if (v.equals(resetPswView)) {
			QuavaVelSDKManager.showResetPassword(this);
		} else if (v.equals(accountSelectBtn)) {
			showAccountChooser();
		} else if (v.equals(pswToggleBtn)) {
			// Switches between masked and plain password text.
			if (! (pswBox.getTransformationMethod() instanceof PasswordTransformationMethod)) {
				pswBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				pswBox.setTransformationMethod(null);
			}
			// Puts the cursor back at the end, since changing the transformation can move it.
			pswBox.setSelection(pswBox.getText().length());
		}else if(v.equals(quickRegisterBtn)){
			// Visitor login uses device-derived credentials, so repeat taps on the same device
			// send the same openid and token.
			startAuth(3,generateVisitorOpenid(),generateVisitorToken(),86400);	
		}else if(v.equals(agreementText)){
			QuavaVelSDKManager.showAgreement(this);
		}else if(v.equals(linkBtn)){
			try{
				BarLink tp = (BarLink) linkBtn.getTag();
				QuavaVelSDKManager.openThirdPartyApp(this, tp);
			}catch(Throwable e){
				
			}
		}else if(v.equals(qqOauthView)){
			// Asks for the listed QQ scopes, and the result arrives in QqUiListener.
			if (qqListener != null) {
				tencent.login(this,"get_simple_userinfo,add_share,add_pic_t,add_idol", qqListener);
			}
		}else if(v.equals(sinaOauthView)){
			try{
				weibo.authorize(this, weiboListener);
			}catch(Throwable e){
				
			}			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// All setup shares one try block. A throw skips every later step without any message, so a
		// failure in initViews means the activity is never added to instances or registered with
		// the ImageLoader.
		try{
			ShortcutUtil.createShortcut(getApplicationContext());
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
			weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
			initViews();
			instances.add(this);
			ImageLoader.getInstance(this).register(this);
			UpdateManager.showUpdatePrompt(this);
		}catch(Throwable e){
			
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			instances.remove(this);
			ImageLoader.getInstance(this).unregister(this);
		}catch(Throwable e){
			
		}
		Logger.debug("loginview ondestroy");
	}

	@Override
	public void onImageDownloadFailed(String url) {
		
	}

	@Override
	public void onImageDownloadSuccess(String url, Bitmap bitmap) {
		// Handles only the download whose url matches, ignoring case, the icon url of the BarLink
		// in the link button's tag. All other downloads are ignored.
		if(!StringUtils.isEmpty(url)){
			try{
				BarLink tp = (BarLink) linkBtn.getTag();
				if(tp!=null && url.equalsIgnoreCase(tp.getIconUrl())){
					if(bitmap!=null){
						ImageView iconView = (ImageView) linkBtn.findViewWithTag("icon");
						iconView.setImageBitmap(bitmap);
						linkBtn.setVisibility(View.VISIBLE);
					}
				}
			}catch(Throwable e){
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the login page, back reports a failed login to SdkController and closes the screen.
		// On the register page, it returns to login instead. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginMode) {
				SdkController.onLoginFailed();
				finish();
			} else {
				showLoginView();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try{
			ViewGroup vg = (ViewGroup) view;
			int cn = vg.getChildCount();
			for(int i=0;i<cn;i++){
				View cv = vg.getChildAt(i);
				cv.setPressed(view.isPressed());
			}
		}catch(Throwable e){
			
			return false;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onLoginFailed(int errorcode, String message) {
		setButtonsEnabled(true);
		showLoadingView(false, null);
		String msg = ErrorMessages.getMessage(errorcode);
		if(!StringUtils.isEmpty(msg)){
			toast(msg);
		}
	}
	@Override
	public void onLoginSuccess(QuavavelAccount account) {
		finish();
		setButtonsEnabled(true);
		showLoadingView(false, null);
		try{
			SdkController.onLoginSuccess(this, account, false);
		}catch(Throwable e){
			
		}		
	}
	@Override
	public void onRegisterFailed(int errorcode, String message) {
		setButtonsEnabled(true);
		showLoadingView(false, null);
		String msg = ErrorMessages.getMessage(errorcode);
		if(!StringUtils.isEmpty(msg)){
			toast(msg);
		}		
	}
	@Override
	public void onRegisterSuccess(QuavavelAccount account) {
		finish();
		setButtonsEnabled(true);
		showLoadingView(false, null);
		try{
			SdkController.onLoginSuccess(this, account, false);
		}catch(Throwable e){
			
		}
	}
}
