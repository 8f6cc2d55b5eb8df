// Stand-in for the Chartboost SDK (an ad service, not rebuilt): only the members that
// ChartBoostProvider calls. Caching is immediate; skipNextAd is a test's own call.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	private static final Set<String> cached = new HashSet<String>();
	private static ChartboostDelegate delegate;
	private static boolean skipNext = false;
	/** The host activity's last lifecycle call: "resume", "pause" or "stop". */
	public static String lifecycle = null;

	// The stand-in needs no app id and collects no data.
	public static void startWithAppId(Context context, String appId, String appSignature) {
	}

	public static void restrictDataCollection(Context context, boolean restricted) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void cacheRewardedVideo(String location) {
		cached.add(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return cached.contains(location);
	}

	/** Plays the cached video: completed (reward 1) unless skipped, then dismissed. */
	public static void showRewardedVideo(String location) {
		if (!cached.remove(location)) {
			return;
		}
		if (!skipNext) {
			delegate.didCompleteRewardedVideo(location, 1);
		}
		skipNext = false;
		delegate.didDismissRewardedVideo(location);
	}

	/** Test call: the next video is dismissed before its end. */
	public static void skipNextAd() {
		skipNext = true;
	}

	public static void onResume(Activity activity) {
		lifecycle = "resume";
	}

	public static void onPause(Activity activity) {
		lifecycle = "pause";
	}

	public static void onStop(Activity activity) {
		lifecycle = "stop";
	}
}
