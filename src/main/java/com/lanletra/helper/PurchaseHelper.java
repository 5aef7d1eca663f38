/*
 * Starts a store purchase flow for a product. When the matching activity result returns, it either
 * records that ads are removed and refreshes the options menu, or shows a toast. Only the request
 * code of the latest purchase call is accepted, and -1 means none is waiting.
 */
package com.lanletra.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanletra.storage.AppPreferences;
import com.nbapstudio.fblite.R;

import store.Store;

public class PurchaseHelper {
	static final String REMOVE_ADS = "removefbads";
	private final Activity activity;
	private int requestCode = -1;

	public PurchaseHelper(Activity activity) {
		this.activity = activity;
	}

	public void purchase(String sku, int requestCode) {
		this.requestCode = requestCode;
		activity.startActivityForResult(Store.purchaseIntent(activity, sku), requestCode);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return;
		}
		// Cleared before the result is examined, so a second delivery with the same code is
		// ignored.
		this.requestCode = -1;
		// Success needs RESULT_OK, the purchased flag and the remove-ads product together; any
		// other outcome, a cancel included, shows the toast.
		if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(Store.EXTRA_PURCHASED, false)
				&& REMOVE_ADS.equals(data.getStringExtra(Store.EXTRA_PRODUCT))) {
			new AppPreferences(activity).setAdsRemoved(true);
			activity.invalidateOptionsMenu();
		} else {
			Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
		}
	}
}
