/*
 * Fetches the account names held on the server, on a background thread, and adds each name not yet
 * in the local account store, using the password the credential store holds for it. doInBackground
 * calls loadAccounts, and onPostExecute hands the boolean to the listener on the main thread.
 */
package net.quavavel.android.account;

import android.content.Context;
import android.os.AsyncTask;

import net.quavavel.android.data.AccountStore;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.request.PayApi;
import net.quavavel.android.request.PayResponse;
import net.quavavel.android.util.CredentialStore;
import net.owan.android.common.util.JsonUtil;
import net.owan.android.common.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAccountsTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	
	LoadAccountsListener listener;

	public LoadAccountsTask(Context context, LoadAccountsListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {	
		return loadAccounts(params);
	}

	protected Boolean loadAccounts(Void... params) {
		try {
			// A nonzero response code, a null data object, or any throwable from the request or
			// the parsing gives false.
			PayResponse res = PayApi.requestAccounts(context);
			if (res.getCode() != 0) {
				return false;
			}
			JSONObject data = res.getData();
			if (data == null) {
				return false;
			}
			try {
				
				// A missing "username" array still counts as success: the loop is skipped and true
				// is returned.
				JSONArray users = JsonUtil.getJSONArray(data, "username", null);
				if(users != null){
					AccountStore accountStore = AccountStore.getInstance(context);
					for(int i=0; i< users.length(); i++){
						String name  = users.getString(i);
						// Empty names are skipped and stored names are left unchanged, so only new
						// names are saved; for ["a", "", "b"] with "a" already stored, only "b" is
						// added.
						if(StringUtils.isEmpty(name)){
							continue;
						}else{
							QuavavelAccount account = accountStore.getAccount(name);
							if(account == null){
								account = new QuavavelAccount(name, CredentialStore.getInstance(context).getPassword(name));
								accountStore.saveAccount(account);
							}
						}
					}
				}
				
				return true;
			} catch (Throwable e2) {
				// 解析账号列表失败
			}
		} catch (Throwable e) {
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		// With no listener the result is computed but reported to no one.
		if (listener != null) {
			listener.onAccountsLoaded(result);
		}
	}
}
