/*
 * Stand-in for the ads library's ad request (an ad service, not to be had here): a request that
 * asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
