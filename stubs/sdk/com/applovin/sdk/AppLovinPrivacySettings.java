// Stand-in for the AppLovin SDK's privacy settings: keeps what was set.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

	private static boolean ageRestricted = false;
	private static boolean userConsent = false;

	public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
		ageRestricted = restricted;
	}

	public static void setHasUserConsent(boolean consent, Context context) {
		userConsent = consent;
	}
}
