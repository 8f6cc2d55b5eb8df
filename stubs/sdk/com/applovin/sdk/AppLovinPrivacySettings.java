// Stand-in for the AppLovin SDK's privacy settings: the stand-in serves no personalised ads, so
// there is nothing for these settings to change.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

	public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
	}

	public static void setHasUserConsent(boolean consent, Context context) {
	}
}
