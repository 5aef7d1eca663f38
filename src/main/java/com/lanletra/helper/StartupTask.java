/*
 * Runs the ownership check on the AsyncTask background thread, then writes the answer on the main
 * thread and rebuilds the options menu so items that depend on it update.
 */
package com.lanletra.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanletra.storage.AppPreferences;

import store.Store;

// At every start: asks the store whether ads were removed by a purchase, and keeps its answer
public class StartupTask extends AsyncTask<String, Void, Boolean> {
	private final Activity activity;

	public StartupTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return Store.isOwned(activity, PurchaseHelper.REMOVE_ADS);
	}

	@Override
	protected void onPostExecute(Boolean owned) {
		// Overwrites the flag either way, so a purchase the store no longer reports turns ads back
		// on.
		new AppPreferences(activity).setAdsRemoved(owned);
		activity.invalidateOptionsMenu();
	}
}
