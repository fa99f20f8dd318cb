/*
 * Stand-in for the AdMob SDK, which no registry serves: an ad service is not rebuilt here.
 * No ad is ever served.
 */
package com.google.ads;

import android.app.Activity;

/** An interstitial that is never ready: loadAd tells the listener there is no fill. */
public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public boolean isReady() {
		return false;
	}

	/**
	 * AdMob shows a loaded ad here.
	 */
	public void show() {
	}
}
