/* Stand-in for the Google Mobile Ads SDK (not rebuilt here): it fetches and shows no ads. */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
