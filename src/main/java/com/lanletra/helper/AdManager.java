/*
 * Gives an activity one interstitial loader and passes its show request straight through.
 */
package com.lanletra.helper;

import android.app.Activity;

import com.lanletra.ads.InterstitialAdLoader;

public class AdManager {
	private final InterstitialAdLoader loader;

	public AdManager(Activity activity) {
		this.loader = new InterstitialAdLoader(activity);
	}

	public void showAd() {
		loader.showInterstitial();
	}
}
