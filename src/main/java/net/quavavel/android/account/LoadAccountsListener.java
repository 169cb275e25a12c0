package net.quavavel.android.account;

/**
 * Called by LoadAccountsTask on the main thread after its load finishes.
 */
public interface LoadAccountsListener {
	/**
	 * 当联运账号批量更新结束
	 * 
	 * @param success
	 *            是否更新成功
	 */
	void onAccountsLoaded(boolean success);
}
