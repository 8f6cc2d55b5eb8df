// Stand-in for the AppLovin SDK's interstitial dialog: showing an ad tells the listeners it
// was displayed, played and hidden, in that order.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

	private AppLovinAdDisplayListener displayListener;
	private AppLovinAdVideoPlaybackListener playbackListener;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
		playbackListener = listener;
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
	}

	public void showAndRender(AppLovinAd ad) {
		boolean watched = AppLovinSdk.takeWatched();
		displayListener.adDisplayed(ad);
		playbackListener.videoPlaybackBegan(ad);
		playbackListener.videoPlaybackEnded(ad, watched ? 100 : 40, watched);
		displayListener.adHidden(ad);
	}
}
