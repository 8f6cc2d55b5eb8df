// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members that
// AppLovinProvider calls. Ads load at once; skipNextAd is a test's own call.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	private static AppLovinSdk instance;
	private static boolean skipNext = false;
	private final AppLovinAdService adService = new AppLovinAdService();

	public static void initializeSdk(Context context) {
		getInstance(context);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}

	/** Test call: the next ad shown is not watched to the end. */
	public static void skipNextAd() {
		skipNext = true;
	}

	/** Whether the ad being shown now is watched to the end. */
	public static boolean takeWatched() {
		boolean watched = !skipNext;
		skipNext = false;
		return watched;
	}
}
