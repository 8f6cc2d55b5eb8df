/*
 * Wraps the AppLovin SDK to preload and show interstitial ads and report their end to native code.
 * The constructor initializes the SDK and builds one interstitial dialog whose listeners track the
 * loaded ad and whether the video was fully watched. setup stores two native callback handles and
 * starts the first load. When an ad is hidden, the next one is loaded and the end is posted to the
 * GL thread, where the handle for the last shown kind is invoked if nonzero.
 */
package se.cyreno.common.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import se.cyreno.common.MainActivity;

public class AppLovinProvider {
	static final String LOG_TAG = "ApplovinProvider.java";

	/**
	 * Built once in initSDK and reused for every show; its listeners drive the end-of-ad flow.
	 */
	private AppLovinInterstitialAdDialog interstitialAdDialog;
	/**
	 * Ad ready to show, or null when none is loaded or the last one was hidden;
	 * canShowInterstitial tests it.
	 */
	private AppLovinAd interstitialAd;

	private MainActivity mainActivity;
	private Context context;
	private final String interstitialZone;

	public AppLovinProvider(String applovinKey, String interstitialZone, MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.context = this.mainActivity;
		this.interstitialZone = interstitialZone;

		initSDK();
	}

	private void initSDK() {
		// ask AppLovin to initialize its SDK.
		AppLovinSdk.initializeSdk(context);

		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);

		interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd ad) {
				Log.d(LOG_TAG, "adDisplayed");
			}

			@Override
			public void adHidden(AppLovinAd ad) {
				Log.d(LOG_TAG, "adHidden");
				// Clearing interstitialAd makes canShowInterstitial report false until a newly
				// requested ad arrives.
				if (interstitial) {
					interstitialAd = null;
					loadNextInterstitial();
				}
				// fullyWatched holds what videoPlaybackEnded set, or false from the show call when
				// no video ended.
				postOnApplovinAdEnd(fullyWatched);
			}
		});

		interstitialAdDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
			@Override
			public void videoPlaybackBegan(AppLovinAd appLovinAd) {
				Log.d(LOG_TAG, "videoPlaybackBegan");
			}

			@Override
			public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
				Log.d(LOG_TAG, "videoPlaybackEnded");

				// b tells whether playback reached the end; adHidden reads it later.
				fullyWatched = b;
			}
		});

		interstitialAdDialog.setAdLoadListener(new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				// We have an ad!
				interstitialAd = ad;
			}

			@Override
			public void failedToReceiveAd(int code) {
				Log.e(LOG_TAG, "Failed load ad, error_code:" + code);
			}
		});
	}

	/**
	 * Handles passed back to native code; zero means no listener, so ad ends are dropped before
	 * setup and after shutdown.
	 */
	private long native_callback = 0;
	private long native_interstitial_callback = 0;

	public void setup(long callback, long interstitial_callback) {
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);

		native_callback = callback;
		native_interstitial_callback = interstitial_callback;

		loadNextInterstitial();
	}

	public void shutdown() {
		native_interstitial_callback = 0;
		native_callback = 0;
	}

	/**
	 * Asynchronous: interstitialAd is set only when adReceived fires, and a failure just logs and
	 * leaves it null.
	 */
	private void loadNextInterstitial() {
		AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(interstitialZone, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				// We have an ad!
				interstitialAd = ad;
			}

			@Override
			public void failedToReceiveAd(int code) {
				Log.e(LOG_TAG, "Failed load ad, error_code:" + code);
			}
		});
	}

	public boolean canShowAd() {
		Log.e(LOG_TAG, "Rewarded ads not implemented.");
		return false;
	}

	public boolean canShowInterstitial() {
		if (interstitialAd == null) {
			// Requesting a load here lets a later poll succeed, e.g. the first call returns false
			// and a later one true once adReceived has run.
			loadNextInterstitial();
			return false;
		}
		return true;
	}

	public void showAd() {
		fullyWatched = false;
		interstitial = false;
		Log.e(LOG_TAG, "Rewarded ads not implemented.");
	}

	public void showInterstitial() {
		if (canShowInterstitial()) {
			fullyWatched = false;
			// Set before showAndRender so the end is routed to the interstitial callback.
			interstitial = true;
			interstitialAdDialog.showAndRender(interstitialAd);
		}
	}

	public void setEnablePersonalizedAds(boolean personalized) {
		AppLovinPrivacySettings.setHasUserConsent(personalized, context);
	}

	private static boolean fullyWatched = false;
	private boolean interstitial = false;

	private void postOnApplovinAdEnd(final boolean rewardUser) {
		mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				// interstitial is read when the runnable runs, not when it is posted, so the most
				// recently shown kind decides the route.
				if(interstitial) {
					if (native_interstitial_callback != 0) {
						onApplovinAdEndInterstitial(native_interstitial_callback);
					}
				}
				else {
					if (native_callback != 0) {
						onApplovinAdEnd(rewardUser, native_callback);
					}
				}
			}
		});
	}

	native private void onApplovinAdEnd(boolean fullyWatched, long callback);
	native private void onApplovinAdEndInterstitial(long callback);
}
