// Stand-in for an AppLovin ad: the zone it was loaded for.
package com.applovin.sdk;

public class AppLovinAd {

	final String zoneId;

	AppLovinAd(String zoneId) {
		this.zoneId = zoneId;
	}
}
