/*
 * Stand-in for the ads library's banner (an ad service, not to be had here): it serves no ad, so it
 * shows nothing and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(final Context pContext) {
		super(pContext);
	}

	public void setAdUnitId(final String pAdUnitId) {
		this.mAdUnitId = pAdUnitId;
	}

	public void setAdSize(final AdSize pAdSize) {
		this.mAdSize = pAdSize;
	}

	/** No ad is served: the request is dropped. */
	public void loadAd(final AdRequest pAdRequest) {
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		// Always zero by zero here; the library's banner takes the size of its ad.
		this.setMeasuredDimension(0, 0);
	}
}
