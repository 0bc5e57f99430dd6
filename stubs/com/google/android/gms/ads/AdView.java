// Stand-in for the Google Mobile Ads SDK, which no registry here serves: ads are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in: the banner view, which stays empty since no ad server exists here. */
public class AdView extends View {
	/**
	 * Unlike the SDK's AdView, this ignores the adSize and adUnitId attributes.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
	}

	/** No ad server exists here, so nothing is loaded. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
