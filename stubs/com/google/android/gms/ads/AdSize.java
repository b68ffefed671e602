/*
 * Stand-in for the ads library's banner sizes (an ad service, not to be had here).
 */
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Holds no width or height, unlike the ads library's sizes.
	 */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
