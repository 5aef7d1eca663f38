/*
 * Stand-in for the ad network's interstitial ad, which can't be had here: show() opens a plain
 * placeholder screen (AdActivity) in place of a real ad.
 */
package adnetwork;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd {
	private final Context context;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void show() {
		context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
