// Stand-in for the Google Mobile Ads SDK, which no registry here serves: ads are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: a full-screen ad that never loads, since no ad server exists here. */
public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	/**
	 * The id is dropped here, whereas the SDK keeps it for loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** No ad server exists here, so nothing is loaded. */
	public void loadAd(AdRequest request) {
	}

	/** @return false: no ad is ever loaded. */
	public boolean isLoaded() {
		return false;
	}

	/** Shows nothing: no ad is ever loaded. */
	public void show() {
	}
}
