/*
 * Stand-in for the app store's billing service, which can't be had here. It keeps what was bought
 * through it in its own preferences file, as the store keeps it for the user, and answers unpaid:
 * a purchase completes only after a test's own call to setPaid(context, true).
 */
package store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class Store {
	public static final String EXTRA_PRODUCT = "store.product";
	public static final String EXTRA_PURCHASED = "store.purchased";

	private Store() {
	}

	private static SharedPreferences data(Context context) {
		return context.getSharedPreferences("store_stand_in", Context.MODE_PRIVATE);
	}

	// For tests only: whether the next purchases are paid
	public static void setPaid(Context context, boolean paid) {
		data(context).edit().putBoolean("paid", paid).apply();
	}

	// The store's purchase screen for that product; it answers through the activity result
	public static Intent purchaseIntent(Context context, String product) {
		return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_PRODUCT, product);
	}

	public static boolean isOwned(Context context, String product) {
		return data(context).getBoolean("owned." + product, false);
	}

	static boolean buy(Context context, String product) {
		if (!data(context).getBoolean("paid", false)) {
			return false;
		}
		data(context).edit().putBoolean("owned." + product, true).apply();
		return true;
	}
}
