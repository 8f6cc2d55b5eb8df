// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the members that
// UnityAdsProvider calls. Every placement is ready once initialize has run; skipNextAd is a
// test's own call.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

	public enum FinishState { SKIPPED, COMPLETED }

	public enum UnityAdsError { }

	private static IUnityAdsListener listener;
	private static boolean initialized = false;
	private static boolean skipNext = false;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
		listener = adsListener;
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isReady(String placementId) {
		return initialized;
	}

	public static void show(Activity activity, String placementId) {
		if (!initialized) {
			return;
		}
		listener.onUnityAdsStart(placementId);
		listener.onUnityAdsFinish(placementId, skipNext ? FinishState.SKIPPED : FinishState.COMPLETED);
		skipNext = false;
	}

	/** Test call: the SDK as it is before initialize. */
	public static void reset() {
		initialized = false;
	}

	/** Test call: the next ad is skipped. */
	public static void skipNextAd() {
		skipNext = true;
	}
}
