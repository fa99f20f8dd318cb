/*
 * Stand-in for the AdMob SDK, which no registry serves: an ad service is not rebuilt here.
 * No ad is ever served.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty banner: loadAd never fills it. */
public class AdView extends View implements Ad {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	/** Unfilled, the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
