// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members that
// VungleProvider calls. Loading and playing need init first (code 9 otherwise);
// failNextInit and skipNextAd are a test's own calls.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {

	public enum Consent { OPTED_IN, OPTED_OUT }

	private static final int NO_AD_LOADED = 1;
	private static final int NOT_INITIALIZED = 9;

	private static final Set<String> loaded = new HashSet<String>();
	private static boolean initialized = false;
	private static boolean failInit = false;
	private static boolean skipNext = false;
	/** The consent last given, or null. */
	public static Consent consent = null;

	public static void init(String appId, Context context, InitCallback callback) {
		if (failInit) {
			failInit = false;
			initialized = false;
			callback.onError(new VungleException(NOT_INITIALIZED));
			return;
		}
		initialized = true;
		callback.onSuccess();
	}

	public static void loadAd(String placementId, LoadAdCallback callback) {
		if (!initialized) {
			callback.onError(placementId, new VungleException(NOT_INITIALIZED));
			return;
		}
		loaded.add(placementId);
		callback.onAdLoad(placementId);
	}

	public static boolean canPlayAd(String placementId) {
		return initialized && loaded.contains(placementId);
	}

	/** Plays a loaded ad to its end, completed unless skipped; it stays loaded. */
	public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
		if (!canPlayAd(placementId)) {
			callback.onError(placementId, new VungleException(initialized ? NO_AD_LOADED : NOT_INITIALIZED));
			return;
		}
		callback.onAdStart(placementId);
		callback.onAdEnd(placementId, !skipNext, false);
		skipNext = false;
	}

	public static void updateConsentStatus(Consent status, String consentMessageVersion) {
		consent = status;
	}

	/** Test call: the next init fails, so the SDK stays uninitialized. */
	public static void failNextInit() {
		failInit = true;
	}

	/** Test call: the next ad is closed before its end. */
	public static void skipNextAd() {
		skipNext = true;
	}
}
