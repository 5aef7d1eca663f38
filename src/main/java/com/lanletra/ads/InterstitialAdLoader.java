/*
 * Holds one interstitial ad built for the given context. The ads-removed flag is read fresh from
 * AppPreferences on every show call, so a purchase takes effect without recreating this object.
 */
package com.lanletra.ads;

import android.content.Context;

import com.lanletra.storage.AppPreferences;

import adnetwork.InterstitialAd;

public class InterstitialAdLoader {
	private final Context context;
	private final InterstitialAd ad;

	public InterstitialAdLoader(Context context) {
		this.context = context;
		this.ad = new InterstitialAd(context);
	}

	// Nothing shows once ads are removed
	public void showInterstitial() {
		if (!new AppPreferences(context).isAdsRemoved()) {
			ad.show();
		}
	}
}
