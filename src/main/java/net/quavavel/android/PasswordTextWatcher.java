package net.quavavel.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the register form's password box: while the typed password is shorter than the 7
 * characters that doRegister asks for, the box says so.
 */
class PasswordTextWatcher implements TextWatcher {

	final LoginActivity activity;

	PasswordTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0 && s.length() < 7) {
			activity.pswBox.setError("密码至少7位");
		} else {
			activity.pswBox.setError(null);
		}
	}
}
