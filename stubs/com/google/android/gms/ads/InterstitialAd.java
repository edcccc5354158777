/* Stand-in for the Google Mobile Ads SDK (not rebuilt here): it fetches and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Does nothing here, unlike the SDK, which shows a loaded ad.
	 */
	public void show() {
	}
}
