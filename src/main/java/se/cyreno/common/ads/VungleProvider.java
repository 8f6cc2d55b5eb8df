/*
 * Wraps the Vungle SDK for rewarded and interstitial placements and reports ad ends to native
 * code. The constructor initializes the SDK on the UI thread and, on success, loads each
 * configured placement. setup and shutdown store or clear the native handles, and availability
 * checks go straight to the SDK. Shows run on the UI thread with a callback that posts the outcome
 * to the GL thread. The interstitial flag set by the last show picks the receiving handle, and a
 * zero handle suppresses the call.
 */
package se.cyreno.common.ads;

import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;

import se.cyreno.common.MainActivity;

public class VungleProvider {
	static final String LOG_TAG = "VungleProvider.java";
	private final String rewardedPlacementID;
	private final String interstitialPlacementID;

	private MainActivity mainActivity;
	private final String appID;

	public VungleProvider(String vungleAppID, String placementID, String interstitialPlacementID, MainActivity mainActivity) {
		this.mainActivity = mainActivity;

		this.rewardedPlacementID = placementID;
		this.interstitialPlacementID = interstitialPlacementID;
		appID = vungleAppID;

		initVungleSDK();
	}

	private void initVungleSDK() {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Vungle.init(appID, mainActivity.getApplication(), new InitCallback() {
					@Override
					public void onSuccess() {
						// Skips null or empty ids, so a provider given only a rewarded id loads
						// just that one.
						for (String id : Arrays.asList(rewardedPlacementID, interstitialPlacementID)) {
							if (id != null && !id.isEmpty()) {
								Vungle.loadAd(id, new LoadAdCallback() {
									@Override
									public void onAdLoad(String s) {
									}

									@Override
									public void onError(String s, Throwable throwable) {
										// A failed load only logs; nothing is retried here.
										Log.e(LOG_TAG, "Failed to load ad for " + s + "! " + throwable.getLocalizedMessage());
									}
								});
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						Log.e(LOG_TAG, "Failed to initialize! " + throwable.getLocalizedMessage());
					}

					@Override
					public void onAutoCacheAdAvailable(String s) {
						Log.d(LOG_TAG, "AutoCacheAd Available for " + s);
					}
				});
			}
		});
	}

	/**
	 * Zero means no native listener, and the posted end is then dropped.
	 */
	private long native_callback = 0;
	private long native_interstitial_callback = 0;
	/**
	 * Set by showAd or showInterstitial, and read when the end is posted.
	 */
	private boolean interstitial = false;

	public void setup(long callback, long interstitial_callback) {
		native_callback = callback;
		native_interstitial_callback = interstitial_callback;
	}

	public void shutdown() {
		native_callback = 0;
		native_interstitial_callback = 0;
	}

	public boolean canShowAd() {
		return canShowAd(rewardedPlacementID);
	}

	public boolean canShowInterstitial() {
		return canShowAd(interstitialPlacementID);
	}

	private boolean canShowAd(String name) {
		return Vungle.canPlayAd(name);
	}

	public void showAd() {
		interstitial = false;
		showAd(rewardedPlacementID);
	}

	public void showInterstitial() {
		interstitial = true;
		showAd(interstitialPlacementID);
	}

	private void showAd(final String id) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdConfig adConfig = new AdConfig();
				PlayAdCallback cb = new PlayAdCallback() {
					@Override
					public void onAdStart(String s) {

					}

					@Override
					public void onAdEnd(String s, boolean b, boolean b1) {
						// b is passed on as the reward flag; b1 is not used.
						postOnVungleAdEnd(b);
					}

					@Override
					public void onError(String s, Throwable throwable) {
						Log.d(LOG_TAG, "failed to play ad : " + throwable.getLocalizedMessage());
						// The cast throws for errors that are not VungleException; the catch logs
						// it and falls through so an end is still posted.
						try {
							// error code 9: SDK not initialized, so initialize again
							if (((VungleException) throwable).getExceptionCode() == 9) {
								// Re-initializing also reloads both placements on success, but
								// this play still ends as failed.
								initVungleSDK();
							}
						} catch (ClassCastException e) {
							Log.d(LOG_TAG, e.getMessage());
						}
						// Every failed play reports an end with not fully watched.
						postOnVungleAdEnd(false);
					}
				};
				Vungle.playAd(id, adConfig, cb);
			}
		});
	}

	public void setEnablePersonalizedAds(final boolean personalized) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Maps the boolean to opted in or opted out, on the UI thread like the other SDK
				// calls here.
				Vungle.updateConsentStatus(personalized ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");
			}
		});
	}

	private void postOnVungleAdEnd(final boolean rewardUser) {
		mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// interstitial is read when this runs, so the last shown kind decides the route.
				if (interstitial) {
					if (native_interstitial_callback != 0) {
						onVungleAdEndInterstitial(native_interstitial_callback);
					}
				} else {
					if (native_callback != 0) {
						onVungleAdEnd(rewardUser, native_callback);
					}
				}
			}
		});
	}


	native private void onVungleAdEnd(boolean fullyWatched, long callback);

	native private void onVungleAdEndInterstitial(long callback);
}
