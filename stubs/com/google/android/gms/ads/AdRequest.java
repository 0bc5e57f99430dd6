// Stand-in for the Google Mobile Ads SDK, which no registry here serves: ads are not rebuilt.
package com.google.android.gms.ads;

/** Stand-in: an ad request, which carries nothing. */
public final class AdRequest {
	private AdRequest() {
	}

	/** Builds an AdRequest. */
	public static final class Builder {
		public AdRequest build() {
			// The SDK's AdRequest also carries the targeting set on its builder.
			return new AdRequest();
		}
	}
}
