// Stand-in for the AppLovin SDK's ad service: loads an ad for a zone at once.
package com.applovin.sdk;

public class AppLovinAdService {

	public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
		listener.adReceived(new AppLovinAd(zoneId));
	}
}
