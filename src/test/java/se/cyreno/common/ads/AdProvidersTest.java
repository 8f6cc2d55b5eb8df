/*
 * Robolectric tests for the AppLovin, Chartboost, Unity Ads and Vungle providers, each on a fully
 * set-up MainActivity. The SDK classes offer hooks used here to skip the next ad, fail the next
 * start, and read consent and lifecycle state. Each provider reports an ad's end to the engine
 * with the ids given to setup, rewarded ends also with whether the ad was watched; ended waits for
 * such a call and empties the record. After shutdown no end is reported at all.
 */
package se.cyreno.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import se.cyreno.common.Host;
import se.cyreno.common.MainActivity;
import se.cyreno.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The call record is static, so it starts empty for each test.
        Engine.calls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Waits for the ad end named name and returns its arguments; the record starts over. */
    private List<Object> ended(String name) {
        // Host.await idles the main looper until the call arrives, for 10 s at most; clearing
        // afterwards makes the next ended wait for a fresh end.
        Engine.Call call = Host.await(name);
        Engine.calls.clear();
        return Arrays.asList(call.args);
    }

    private void assertNoEnd() {
        // Both the main looper and the GL thread run out before the record must be empty.
        Host.settle(activity);
        assertEquals(Arrays.asList(), Engine.calls);
    }

    @Test
    public void appLovinShowsAnInterstitial() {
        AppLovinProvider provider = new AppLovinProvider("key", "zone", activity);
        // Two queries in a row answer false, then true.
        assertFalse(provider.canShowInterstitial());
        assertTrue(provider.canShowInterstitial());
        provider.setup(1, 2);
        provider.showInterstitial();
        // setup(1, 2) gives the interstitial id 2, which its end reports alone as a long.
        assertEquals(Arrays.asList(2L), ended("AppLovinProvider.onApplovinAdEndInterstitial"));

        // This provider answers no for rewarded ads; showAd and an interstitial after shutdown
        // must end nothing.
        assertFalse(provider.canShowAd());
        provider.showAd();
        provider.shutdown();
        provider.showInterstitial();
        assertNoEnd();
    }

    @Test
    public void chartboostShowsARewardedVideoAndFollowsTheActivity() {
        ChartBoostProvider provider = new ChartBoostProvider("rewarded", "interstitial", activity);
        // Consent is set before setup.
        provider.setEnablePersonalizedAds(true);
        provider.setup(3, 4);
        assertTrue(provider.canShowAd());
        provider.showAd();
        // A watched rewarded ad reports true with the rewarded id 3.
        assertEquals(Arrays.asList(true, 3L), ended("ChartBoostProvider.onChartBoostAdEnd"));

        // Right after an ad the first query says no and the next one yes.
        assertFalse(provider.canShowAd());
        assertTrue(provider.canShowAd());
        // A skipped ad reports false.
        Chartboost.skipNextAd();
        provider.showAd();
        assertEquals(Arrays.asList(false, 3L), ended("ChartBoostProvider.onChartBoostAdEnd"));

        // The provider follows the activity: Chartboost records pause, stop and, after restart,
        // resume.
        controller.pause();
        assertEquals("pause", Chartboost.lifecycle);
        controller.stop();
        assertEquals("stop", Chartboost.lifecycle);
        controller.restart().resume();
        assertEquals("resume", Chartboost.lifecycle);
    }

    @Test
    public void unityAdsShowsRewardedAndInterstitialAndAppliesConsentOnceReady() {
        // UnityAds keeps static state between tests, so it is reset first.
        UnityAds.reset();
        UnityAdsProvider provider = new UnityAdsProvider("game", "rewarded", "interstitial", activity);
        assertFalse(provider.canShowAd());
        provider.setEnablePersonalizedAds(false);
        // Commits from the first 300 ms are cleared, so the gdpr.consent of false seen after setup
        // and 100 more ms was applied at setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MetaData.committed.clear();
        provider.setup(5, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(false, MetaData.committed.get("gdpr.consent"));

        // Both rewarded and interstitial ads are ready once set up.
        assertTrue(provider.canShowAd() && provider.canShowInterstitialAd());
        provider.showAd();
        assertEquals(Arrays.asList(true, 5L), ended("UnityAdsProvider.onUnityAdsFinish"));
        UnityAds.skipNextAd();
        provider.showAd();
        assertEquals(Arrays.asList(false, 5L), ended("UnityAdsProvider.onUnityAdsFinish"));
        // The interstitial end reports only id 6.
        provider.showInterstitialAd();
        assertEquals(Arrays.asList(6L), ended("UnityAdsProvider.onUnityAdsFinishInterstitial"));

        // After shutdown showAd ends nothing.
        provider.shutdown();
        provider.showAd();
        assertNoEnd();
    }

    @Test
    public void vungleShowsRewardedAndInterstitialAndStartsAgainOnError9() {
        // The first SDK start fails; the provider must start again by itself.
        Vungle.failNextInit();
        VungleProvider provider = new VungleProvider("app", "rewarded", "interstitial", activity);
        provider.setup(7, 8);
        // Not ready yet, showAd at once reports an unwatched end for id 7.
        assertFalse(provider.canShowAd());
        provider.showAd();
        assertEquals(Arrays.asList(false, 7L), ended("VungleProvider.onVungleAdEnd"));

        // By now the second start has succeeded and both ad kinds are ready.
        assertTrue(provider.canShowAd() && provider.canShowInterstitial());
        provider.showAd();
        assertEquals(Arrays.asList(true, 7L), ended("VungleProvider.onVungleAdEnd"));
        Vungle.skipNextAd();
        provider.showAd();
        assertEquals(Arrays.asList(false, 7L), ended("VungleProvider.onVungleAdEnd"));
        provider.showInterstitial();
        assertEquals(Arrays.asList(8L), ended("VungleProvider.onVungleAdEndInterstitial"));

        // Turning personalised ads on sets Vungle's consent to OPTED_IN.
        provider.setEnablePersonalizedAds(true);
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.consent);
        provider.shutdown();
        provider.showAd();
        assertNoEnd();
    }
}
