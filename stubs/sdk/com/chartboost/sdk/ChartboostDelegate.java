// Stand-in for the Chartboost SDK's ChartboostDelegate: the callbacks ChartBoostProvider takes.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {

	public void didDismissRewardedVideo(String location) {
	}

	public void didCompleteRewardedVideo(String location, int reward) {
	}
}
