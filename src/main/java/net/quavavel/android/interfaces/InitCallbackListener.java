package net.quavavel.android.interfaces;

/**
 * Told once when initSDK is done.
 */
public interface InitCallbackListener {

	/**
	 * @param resultCode
	 *            0 on success, 2 on failure
	 * @param desc
	 *            the failure's message, null on success
	 */
	void onSdkInitFinished(int resultCode, String desc);
}
