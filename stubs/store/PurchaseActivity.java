/*
 * Stand-in for the app store's purchase screen: it answers at once, unpaid unless a test set
 * Store.setPaid, with the product and whether it was bought in the result.
 */
package store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String product = getIntent().getStringExtra(Store.EXTRA_PRODUCT);
		boolean bought = Store.buy(this, product);
		setResult(bought ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtra(Store.EXTRA_PRODUCT, product).putExtra(Store.EXTRA_PURCHASED, bought));
		finish();
	}
}
