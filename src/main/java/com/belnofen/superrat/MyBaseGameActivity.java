/*
 * Hosts an AndEngine render surface below an ad banner rather than filling the window with the
 * surface alone. Its engine and scene hooks return null or do nothing. onSetContentView builds a
 * relative layout with a centered smart banner at the top and the game surface under it, then
 * requests an ad.
 */
package com.belnofen.superrat;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fastgames.chees.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class MyBaseGameActivity extends BaseGameActivity {

	@Override
	public Engine onLoadEngine() {

		return null;
	}

	@Override
	public void onLoadResources() {

	}

	@Override
	public Scene onLoadScene() {

		return null;
	}

	@Override
	public void onLoadComplete() {

	}

	@Override
	protected void onSetContentView() {

		RelativeLayout relativeLayout = new RelativeLayout(this);
		final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// Ads.
		AdView adView = new AdView(this);
		// The ad unit id comes from a string resource; id 119 is what the surface's BELOW rule
		// refers to, so the two must stay the same.
		adView.setAdUnitId(getString(R.string.admob_banner_ad_unit_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setTag("adView");
		adView.setId(119);
		adView.setVisibility(AdView.VISIBLE);

		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		this.mRenderSurfaceView = new RenderSurfaceView(this);
		// setRenderer hands over mEngine, so the engine must already exist when this runs.
		this.mRenderSurfaceView.setRenderer(this.mEngine);
		RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(
				this.createSurfaceViewLayoutParams());
		surfaceViewLayoutParams.addRule(RelativeLayout.BELOW, adView.getId());

		relativeLayout.addView(adView, adViewLayoutParams);
		relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);

		// Load Ad
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		// The outer layout fills the window, while the surface takes its size from
		// createSurfaceViewLayoutParams plus the rule placing it under the banner.
		this.setContentView(relativeLayout, relativeLayoutLayoutParams);

	}

}
