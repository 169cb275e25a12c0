/*
 * Handles a click in the saved-account dialog by copying the chosen account into LoginActivity's
 * name and password boxes.
 */
package net.quavavel.android;

import android.content.DialogInterface;

import java.util.List;

import net.quavavel.android.data.QuavavelAccount;

/**
 * Click on the saved-account chooser: the chosen account fills the name and password boxes.
 */
class AccountChooserListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	final List<QuavavelAccount> accounts;

	AccountChooserListener(LoginActivity activity, List<QuavavelAccount> accounts) {
		this.activity = activity;
		this.accounts = accounts;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the clicked row's position, so the dialog must list its items in the same order
		// as accounts.
		QuavavelAccount account = accounts.get(which);
		activity.nameBox.setText(account.getName());
		activity.pswBox.setText(account.getPassword());
		// Puts each box's cursor at the end of the filled text, so typing continues after it.
		activity.nameBox.setSelection(activity.nameBox.getText().length());
		activity.pswBox.setSelection(activity.pswBox.getText().length());
	}
}
