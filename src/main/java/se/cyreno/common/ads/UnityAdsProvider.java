/*
 * Adapts Unity Ads to native code for rewarded and interstitial placements. setup initializes the
 * SDK with this object as listener and stores two native handles. Readiness checks and shows go
 * straight to the SDK for the chosen zone, and a flag records which kind was last shown. When an
 * ad finishes, a COMPLETED state becomes the reward flag and is posted to the GL thread, where the
 * matching handle is called if nonzero.
 */
package se.cyreno.common.ads;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import se.cyreno.common.MainActivity;

public class UnityAdsProvider implements IUnityAdsListener {
	private String gameID;
	private String rewardedZone;
	private String interstitialZone;
	private MainActivity mainActivity;
	boolean testMode = false;

	UnityAdsProvider(String id, String rewardedZone, String interstitialZone, MainActivity activity) {
		this.gameID = id;
		this.rewardedZone = rewardedZone;
		this.interstitialZone = interstitialZone;

		this.mainActivity = activity;
	}

	@Override
	public void onUnityAdsReady(String placementId) {

	}

	@Override
	public void onUnityAdsStart(String s) {

	}

	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

		// Only COMPLETED counts as fully watched; any other finish state gives false.
		postOnUnityAdsFinish(finishState == UnityAds.FinishState.COMPLETED);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
		System.out.println(s);
	}

	boolean interstitial = false;
	long native_callback = 0;
	long native_interstitial_callback;

	public void setup(long callback, long interstitial_callback) {
		// Registers this object as the listener, so onUnityAdsFinish drives the native callback.
		UnityAds.initialize(mainActivity, gameID, this, testMode);
		native_callback = callback;
		native_interstitial_callback = interstitial_callback;
	}

	public void shutdown() {
		native_callback = 0;
		native_interstitial_callback = 0;
	}

	private boolean canShowAd(String zone) {
		return UnityAds.isReady(zone);
	}

	public boolean canShowAd() {
		return canShowAd(rewardedZone);
	}

	public boolean canShowInterstitialAd() {
		return canShowAd(interstitialZone);
	}

	private void showAd(String placement) {
		// When the placement is not ready, the call does nothing.
		if (UnityAds.isReady(placement)) {
			UnityAds.show(mainActivity, placement);
		}
	}

	public void showAd() {
		// Set before showing so the finish is routed to the rewarded handle.
		interstitial = false;
		showAd(rewardedZone);
	}

	public void showInterstitialAd() {
		interstitial = true;
		showAd(interstitialZone);
	}

	public void setEnablePersonalizedAds(final boolean personalized) {
		if (UnityAds.isInitialized()) {
			MetaData gdprConsentMetaData = new MetaData(mainActivity);
			gdprConsentMetaData.set("gdpr.consent", personalized);
			gdprConsentMetaData.commit();
		} else {
			// SDK not ready yet; retry shortly
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					setEnablePersonalizedAds(personalized);
				}
			}, 100);
		}
	}

	private void postOnUnityAdsFinish(final boolean rewardUser) {
		mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				// The flag from the last show decides which handle gets the finish.
				if (interstitial) {
					if (native_interstitial_callback != 0) {
						onUnityAdsFinishInterstitial(native_interstitial_callback);
					}
				} else {
					if (native_callback != 0) {
						onUnityAdsFinish(rewardUser, native_callback);
					}
				}
			}
		});
	}

	private native void onUnityAdsFinish(boolean fullyWatched, long callback);

	private native void onUnityAdsFinishInterstitial(long callback);
}
