/*
 * Connects Chartboost rewarded video to native code and forwards activity lifecycle events to the
 * SDK. The constructor registers as an activity event listener and, on the UI thread, caches the
 * "Default" rewarded video and installs the delegate. A completion callback records whether to
 * reward, and dismissal posts that result to the GL thread, where the stored native handle is
 * invoked if nonzero.
 */
package se.cyreno.common.ads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import se.cyreno.common.MainActivity;

public class ChartBoostProvider extends MainActivity.EventListener {

	long native_callback = 0;
	long native_interstitial_callback = 0;

	boolean interstitial = false;
	boolean rewardUser = false;

	private ChartboostDelegate listener = new ChartboostDelegate() {
		@Override
		public void didDismissRewardedVideo(String s) {
			Log.i("ChartBoost", "didDismissRewardedVideo");
			postOnChartBoostAdEnd(rewardUser);
		}

		@Override
		public void didCompleteRewardedVideo(String s, int i) {
			Log.i("ChartBoost", "didCompleteRewardedVideo");
			// A nonzero reward amount counts as fully watched, e.g. i = 10 gives true and i = 0
			// false.
			rewardUser = i != 0;
		}
	};


	MainActivity mainActivity;

	public ChartBoostProvider(String rewardedAdName, String interstitialName, MainActivity activity) {
		mainActivity = activity;
		mainActivity.addEventListener(this);

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Chartboost.cacheRewardedVideo("Default");
				Chartboost.setDelegate(listener);
			}
		});

		Log.i("ChartBoost", "Constructor");
	}

	public void setup(long callback, long interstitial_callback) {
		// Zero handles mean no native listener, and postOnChartBoostAdEnd then skips the call.
		native_callback = callback;
		native_interstitial_callback = interstitial_callback;
	}

	public boolean canShowAd() {
		if (Chartboost.hasRewardedVideo("Default")) {
			return true;
		} else {
			// Starts caching so a later poll can return true.
			Chartboost.cacheRewardedVideo("Default");
			return false;
		}
	}

	public void showAd() {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reset right before showing so a dismissal without completion reports false.
				rewardUser = false;
				Chartboost.showRewardedVideo("Default");
			}
		});
	}

	public void setEnablePersonalizedAds(boolean personalized) {
		Chartboost.restrictDataCollection(mainActivity, !personalized);
		// startWithAppId is called only here, after the data-collection setting is applied.
		Chartboost.startWithAppId(mainActivity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
	}

	private void postOnChartBoostAdEnd(final boolean rewardUser) {
		mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				// Nothing in this class sets interstitial, so ends go to native_callback.
				if (interstitial) {
					if (native_interstitial_callback != 0) {
						onChartBoostAdEndInterstitial(native_interstitial_callback);
					}
				} else {
					if (native_callback != 0) {
						onChartBoostAdEnd(rewardUser, native_callback);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Each lifecycle call runs the base listener first, then passes through to Chartboost.
		super.onResume();
		Chartboost.onResume(mainActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(mainActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(mainActivity);
	}

	native private void onChartBoostAdEnd(boolean fullyWatched, long callback);
	native private void onChartBoostAdEndInterstitial(long callback);
}
