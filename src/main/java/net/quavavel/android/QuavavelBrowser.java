package net.quavavel.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.quavavel.android.ui.BaseActivity;
import net.quavavel.android.util.ResourceUtil;

import org.apache.http.NameValuePair;

/**
 * The SDK's browser: a page posted with form fields, under a title bar whose left button goes
 * back and whose right button closes it.
 */
public class QuavavelBrowser extends BaseActivity implements View.OnClickListener {

	static final String EXTRA_TITLE = "title";
	static final String EXTRA_URL = "url";
	static final String EXTRA_POST_DATA = "postdata";
	static final String EXTRA_ORIENTATION = "orientation";
	static final String EXTRA_LEFT_TEXT = "lefttext";
	static final String EXTRA_RIGHT_TEXT = "righttext";

	WebView webView;
	Button leftBtn, rightBtn;

	/**
	 * Opens url in the browser, posting params (name/value pairs, URL-encoded as a form); without
	 * params the page is only loaded.
	 * 
	 * @param orientation
	 *            the page's screen orientation (ActivityInfo.SCREEN_ORIENTATION_*)
	 * @param leftText
	 *            the left button's label, null for the layout's
	 * @param rightText
	 *            the right button's label, null for the layout's
	 */
	public static void postUrl(Context context, String title, String url, List params, int orientation,
			String leftText, String rightText) {
		StringBuilder postData = new StringBuilder();
		if (params != null) {
			for (Object o : params) {
				NameValuePair pair = (NameValuePair) o;
				if (postData.length() > 0) {
					postData.append('&');
				}
				postData.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
			}
		}
		Intent intent = new Intent(context, QuavavelBrowser.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_POST_DATA, postData.toString());
		intent.putExtra(EXTRA_ORIENTATION, orientation);
		intent.putExtra(EXTRA_LEFT_TEXT, leftText);
		intent.putExtra(EXTRA_RIGHT_TEXT, rightText);
		context.startActivity(intent);
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, getRequestedOrientation()));
		setContentLayout(ResourceUtil.getResId(this, "layout", "quavavel_layout_webview"));
		TextView titleView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "quavavel_titlebar_title"));
		leftBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "quavavel_titlebar_leftbtn"));
		rightBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "quavavel_titlebar_rightbtn"));
		webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "quavavel_webview_contentview"));

		titleView.setText(intent.getStringExtra(EXTRA_TITLE));
		if (intent.getStringExtra(EXTRA_LEFT_TEXT) != null) {
			leftBtn.setText(intent.getStringExtra(EXTRA_LEFT_TEXT));
		}
		if (intent.getStringExtra(EXTRA_RIGHT_TEXT) != null) {
			rightBtn.setText(intent.getStringExtra(EXTRA_RIGHT_TEXT));
		}
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this browser.
		webView.setWebViewClient(new WebViewClient());
		String postData = intent.getStringExtra(EXTRA_POST_DATA);
		if (postData.length() == 0) {
			webView.loadUrl(intent.getStringExtra(EXTRA_URL));
		} else {
			webView.postUrl(intent.getStringExtra(EXTRA_URL), postData.getBytes());
		}
	}

	/**
	 * Back goes to the previous page, and closes the browser on the first one.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(leftBtn)) {
			goBack();
		} else if (v.equals(rightBtn)) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
