/*
 * Checks the remove-ads purchase path. The toolbar item starts the store screen for a result, and
 * the store's answer is passed back to the activity. The outcome decides whether the remove-ads
 * items in the toolbar and drawer stay visible and whether a third back press shows an
 * interstitial. A paid purchase must also hold across a new launch, even after the stored
 * ads-removed flag is cleared.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.lanletra.storage.AppPreferences;
import com.nbapstudio.fblite.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

import adnetwork.AdActivity;
import store.PurchaseActivity;
import store.Store;

public class PurchaseTest extends AppTest {
	@Before
	public void runStartupTaskAtOnce() {
		// Async tasks run at once on the calling thread, so whatever the startup task sets is done
		// when launch returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
	}

	// "Remove ads" in the toolbar menu; the store's screen answers through the activity result
	private void buyRemoveAds() {
		shadowOf(activity).clickMenuItem(R.id.action_removeAds);
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		// Creating the store screen is enough for it to set its result, which is then read from
		// its shadow and delivered.
		Activity store = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get();
		shadowOf(activity).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		idle(0);
	}

	private void assertRemoveAdsShown(boolean shown) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
		assertEquals(shown, toolbar.getMenu().findItem(R.id.action_removeAds).isVisible());
		assertEquals(shown, nav.getMenu().findItem(R.id.nav_removeAds).isVisible());
	}

	// Three back presses on a page with history: the third shows an interstitial while ads are on
	private boolean backShowsAd() {
		webView().loadUrl("https://m.facebook.com/groups/");
		web().setCanGoBack(true);
		for (int i = 0; i < 3; i++) {
			activity.onBackPressed();
		}
		Intent next = started();
		// No started intent, or a start of some other screen, counts as no ad.
		return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void unpaidPurchaseLeavesAdsOn() {
		launch();
		buyRemoveAds();
		assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertRemoveAdsShown(true);
		assertTrue(backShowsAd());
	}

	@Test
	public void paidPurchaseRemovesAdsAndTheNextStartKeepsThat() {
		launch();
		// Marks the store as paid before buying, so the store screen reports a completed purchase.
		Store.setPaid(activity, true);
		buyRemoveAds();
		assertRemoveAdsShown(false);
		assertFalse(backShowsAd());

		// The stored flag is cleared, and the relaunch is still expected to keep ads off while the
		// store reports paid.
		new AppPreferences(activity).setAdsRemoved(false);
		launch();
		assertRemoveAdsShown(false);
		assertFalse(backShowsAd());
	}
}
