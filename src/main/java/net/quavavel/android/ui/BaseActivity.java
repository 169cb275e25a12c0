/*
 * Base for the SDK's screens: onCreate inflates a shared layout, looked up by name through
 * ResourceUtil, that holds a content container and a loading overlay. Subclasses put their own
 * layout in the container with setContentLayout, and showLoadingView toggles the overlay. Every
 * view operation catches all throwables, so a missing resource leaves fields null and later calls
 * do nothing.
 */
package net.quavavel.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.quavavel.android.util.ResourceUtil;

public abstract class BaseActivity extends Activity {

	public static final String KEY_IS_DIALOG_STYLE = "DIALOG";

	public static final int REQUEST_CODE_LOGIN = 100338;

	protected boolean mIsDialogStyle;

	RelativeLayout mContentLayout;

	ProgressBar mBaseProgressBar;

	ViewGroup mBaseLoadingLayout;

	TextView mBaseLoadingTitle;

	public boolean isLoadingViewVisible() {
		boolean isVisible = false;
		try {
			// If the overlay was never found, the throwable is caught and false is returned.
			isVisible = mBaseLoadingLayout.getVisibility() == View.VISIBLE;
		} catch (Throwable e) {
		}
		return isVisible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, so the window and views are
		// created with it.
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceUtil.getResId(this, "layout", "quavavel_base"));
			mContentLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "id", "quavavel_base_content"));
			mBaseLoadingLayout = (ViewGroup) findViewById(ResourceUtil.getResId(this, "id",
					"quavavel_loading_progress_ly"));
			mBaseProgressBar = (ProgressBar) mBaseLoadingLayout.findViewById(ResourceUtil.getResId(this, "id",
					"quavavel_loading_pregressbar"));
			mBaseLoadingTitle = (TextView) mBaseLoadingLayout.findViewById(ResourceUtil.getResId(this, "id",
					"quavavel_loading_textview"));
			// The overlay starts hidden until showLoadingView(true, ...) is called.
			mBaseLoadingLayout.setVisibility(View.GONE);
		} catch (Throwable e) {
		}
	}

	protected void setContentLayout(int resId) {
		try {
			View contentView = View.inflate(this, resId, null);
			// Removing the old views first means each call replaces the screen rather than
			// stacking layouts.
			mContentLayout.removeAllViews();
			mContentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Raising the overlay after adding content keeps it drawn above the new views in the
			// RelativeLayout.
			mBaseLoadingLayout.bringToFront();
		} catch (Throwable e) {
		}
	}

	public void showLoadingView(boolean show, String title) {
		try {
			if (show) {
				mBaseLoadingLayout.bringToFront();
				mBaseLoadingLayout.setVisibility(View.VISIBLE);
				// The title is set only when showing; hiding leaves the last text in place.
				mBaseLoadingTitle.setText(title);
			} else {
				mBaseLoadingLayout.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
		}
	}

	public void toast(String msg) {
		// toast and toastL differ only in duration; both center the message on screen.
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void toastL(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
