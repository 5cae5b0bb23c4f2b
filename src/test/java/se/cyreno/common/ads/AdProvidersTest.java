/*
 * Tests the ad providers against the SDK classes found on the test classpath. Their public static
 * fields let each test choose whether a video counts as fully watched, and let it read back what
 * the provider asked the SDK to do. The checks cover setup, availability, showing ads, the result
 * calls into the engine and the thread they arrive on, and pause and resume forwarding. They also
 * cover consent settings, shutdown and zero callbacks, a failed show, and repeated loads.
 */
package se.cyreno.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import engine.Engine;
import engine.EngineLog;
import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        EngineLog.clear();
        // These SDK classes keep static state from one test to the next, so every flag and
        // collection is reset before the activity is built.
        Chartboost.fullViews = true;
        VunglePub.fullViews = true;
        IronSource.fullViews = true;
        UnityAds.fullViews = true;
        IronSource.impressionDataListeners.clear();
        IronSource.cappedPlacements.clear();
        UnityAds.loadRequests.clear();
        MetaData.committed.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static List<Object> args(String name, int count) {
        return Arrays.asList(Engine.await(name, count).args);
    }

    @Test
    public void appLovinShowsInterstitialsAndReportsTheirEnd() {
        AppLovinProvider appLovin = new AppLovinProvider("key", "zone", activity);
        appLovin.setup(61, 62);
        // setup marks the user as age-restricted in the privacy settings.
        assertTrue(AppLovinPrivacySettings.ageRestrictedUser);
        // The provider has no rewarded ad to show, and its interstitial becomes available only
        // after the main looper delivers the load.
        assertFalse(appLovin.canShowAd());
        ShadowLooper.idleMainLooper();
        assertTrue(appLovin.canShowInterstitial());

        appLovin.showInterstitial();
        // The end of an interstitial reaches the engine on the GL thread, carrying only the
        // interstitial callback 62.
        EngineLog.Call end = Engine.await("AppLovinProvider.onApplovinAdEndInterstitial");
        assertEquals(List.of(62L), Arrays.asList(end.args));
        assertTrue(end.thread.startsWith("GLThread"));
        ShadowLooper.idleMainLooper();
        // After the show, an interstitial is available again once the looper has run.
        assertTrue(appLovin.canShowInterstitial());

        appLovin.setEnablePersonalizedAds(true);
        assertTrue(AppLovinPrivacySettings.userConsent);
    }

    @Test
    public void chartboostRewardsAWatchedVideoAndHearsTheLifecycle() {
        ChartBoostProvider chartboost = new ChartBoostProvider("app", "signature", activity);
        chartboost.setup(71);
        ShadowLooper.idleMainLooper();
        assertTrue(chartboost.canShowAd());
        chartboost.showAd();
        // A fully watched video reports true with callback 71; after that no ad is ready until
        // another one loads.
        assertEquals(List.of(true, 71L), args("ChartBoostProvider.onChartBoostAdEnd", 1));
        assertFalse(chartboost.canShowAd());

        // The activity's pause and resume are forwarded to the SDK.
        controller.pause();
        assertTrue(Chartboost.paused);
        controller.resume();
        assertFalse(Chartboost.paused);
    }

    @Test
    public void vunglePlaysAnAdAndHearsTheLifecycle() {
        VungleProvider vungle = new VungleProvider("app", activity);
        vungle.setup(81);
        assertTrue(vungle.canShowAd());
        vungle.showAd();
        assertEquals(List.of(true, 81L), args("VungleProvider.onVungleAdEnd", 1));

        controller.pause();
        assertTrue(VunglePub.getInstance().paused);
        controller.resume();
        assertFalse(VunglePub.getInstance().paused);

        // After the activity is destroyed, showAd produces no second end call.
        controller.pause().stop().destroy();
        vungle.showAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, EngineLog.calls("VungleProvider.onVungleAdEnd").size());
    }

    @Test
    public void ironSourceShowsRewardedAndInterstitialAdsWithStats() {
        IronSourceProvider ironSource = new IronSourceProvider("game", "rewarded", "inter", activity);
        ironSource.setImpressionStatsCB(91);
        ironSource.setRewardedAvailableCB(92);
        ironSource.setup(93, 94);
        // The availability callback fires with true during setup, and setup also commits the
        // do-not-sell metadata as "true".
        assertEquals(List.of(92L, true), args("IronSourceProvider.onRewardedAvailable", 1));
        assertEquals("true", IronSource.metaData.get("do_not_sell"));

        assertTrue(ironSource.canShowAd());
        ironSource.showAd();
        EngineLog.Call finish = Engine.await("IronSourceProvider.onIronSourceFinish");
        // The finish call carries two booleans and callback 93 and arrives on the GL thread; with
        // a full view both booleans are true.
        assertEquals(List.of(true, true, 93L), Arrays.asList(finish.args));
        assertTrue(finish.thread.startsWith("GLThread"));
        // Showing the rewarded ad also sends one impression record to the stats callback 91.
        assertEquals(List.of(91L, "ironSource", "ironSource", "rewarded_video", "rewarded", "USD", 0.01), args("IronSourceProvider.onImpressionStats", 1));
        // Showing switches availability off and back on, which gives the second and third
        // availability calls.
        assertEquals(List.of(92L, false), args("IronSourceProvider.onRewardedAvailable", 2));
        assertEquals(List.of(92L, true), args("IronSourceProvider.onRewardedAvailable", 3));

        assertTrue(ironSource.canShowInterstitialAd());
        ironSource.showInterstitialAd();
        assertEquals(List.of(94L), args("IronSourceProvider.onIronSourceFinishInterstitial", 1));

        ironSource.setEnablePersonalizedAds(true);
        assertTrue(IronSource.consent);
        controller.pause();
        assertTrue(IronSource.paused);
    }

    @Test
    public void unityAdsShowsRewardedAndInterstitialAds() {
        UnityAdsProvider unity = new UnityAdsProvider("game", "rewarded", "inter", activity);
        unity.setup(101, 102);
        ShadowLooper.idleMainLooper();
        assertTrue(unity.canShowAd());
        unity.showAd();
        assertEquals(List.of(true, 101L), args("UnityAdsProvider.onUnityAdsFinish", 1));

        assertTrue(unity.canShowInterstitialAd());
        unity.showInterstitialAd();
        assertEquals(List.of(102L), args("UnityAdsProvider.onUnityAdsFinishInterstitial", 1));

        unity.setEnablePersonalizedAds(false);
        // Turning personalized ads off commits a mixed privacy mode and a nonbehavioral-user flag
        // as metadata.
        assertEquals(Map.of("privacy.mode", "mixed", "user.nonbehavioral", true), MetaData.committed);
    }

    @Test
    public void onlyAWatchedVideoIsRewarded() {
        ChartBoostProvider chartboost = new ChartBoostProvider("app", "signature", activity);
        IronSourceProvider ironSource = new IronSourceProvider("game", "rewarded", "", activity);
        UnityAdsProvider unity = new UnityAdsProvider("game", "rewarded", "", activity);
        VungleProvider vungle = new VungleProvider("app", activity);
        chartboost.setup(71);
        ironSource.setup(93, 0);
        unity.setup(101, 0);
        vungle.setup(81);
        ShadowLooper.idleMainLooper();
        // With full views switched off, each provider reports a video not fully watched, so its
        // reward flag is false.
        Chartboost.fullViews = IronSource.fullViews = UnityAds.fullViews = VunglePub.fullViews = false;
        chartboost.showAd();
        ironSource.showAd();
        unity.showAd();
        vungle.showAd();
        assertEquals(List.of(false, 71L), args("ChartBoostProvider.onChartBoostAdEnd", 1));
        // Only the second value follows fullViews; the first stays true.
        assertEquals(List.of(true, false, 93L), args("IronSourceProvider.onIronSourceFinish", 1));
        assertEquals(List.of(false, 101L), args("UnityAdsProvider.onUnityAdsFinish", 1));
        assertEquals(List.of(false, 81L), args("VungleProvider.onVungleAdEnd", 1));
    }

    @Test
    public void shutdownAndZeroCallbacksSilenceTheEngine() {
        AppLovinProvider appLovin = new AppLovinProvider("key", "zone", activity);
        IronSourceProvider ironSource = new IronSourceProvider("game", "rewarded", "inter", activity);
        UnityAdsProvider unity = new UnityAdsProvider("game", "rewarded", "inter", activity);
        // Zero callbacks mean the engine is not called for these events.
        appLovin.setup(0, 0);
        ironSource.setImpressionStatsCB(91);
        ironSource.setup(93, 94);
        unity.setup(101, 102);
        ShadowLooper.idleMainLooper();
        // On the GL thread, as the engine calls them.
        activity.runOnGLThread(() -> {
            ironSource.shutdown();
            unity.shutdown();
        });
        // Flushing makes sure both shutdowns have run before any ad is shown.
        Engine.flush(activity);
        appLovin.showInterstitial();
        ironSource.showAd();
        ironSource.showInterstitialAd();
        unity.showAd();
        // Two flushes let results passed from the main looper to the GL thread drain before the
        // log is checked.
        Engine.flush(activity);
        Engine.flush(activity);
        // The pause flag is cleared by hand, so the assertion shows that the shut-down provider no
        // longer forwards the pause.
        IronSource.paused = false;
        controller.pause();
        assertFalse(IronSource.paused);
        assertEquals(List.of(), EngineLog.calls("AppLovinProvider.onApplovinAdEndInterstitial"));
        assertEquals(List.of(), EngineLog.calls("IronSourceProvider.onIronSourceFinish"));
        assertEquals(List.of(), EngineLog.calls("IronSourceProvider.onIronSourceFinishInterstitial"));
        assertEquals(List.of(), EngineLog.calls("IronSourceProvider.onRewardedAvailable"));
        assertEquals(List.of(), EngineLog.calls("IronSourceProvider.onImpressionStats"));
        assertEquals(List.of(), EngineLog.calls("UnityAdsProvider.onUnityAdsFinish"));
    }

    @Test
    public void aFailedUnityShowDropsTheAdAndLoadsTheNext() {
        UnityAdsProvider first = new UnityAdsProvider("game", "rewarded", "", activity);
        UnityAdsProvider second = new UnityAdsProvider("game", "rewarded", "", activity);
        first.setup(101, 0);
        second.setup(103, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(first.canShowAd() && second.canShowAd());
        first.showAd();
        second.showAd(); // the placement's one ad is gone by then
        // Running the two queued tasks one at a time lets the test check availability before the
        // next load runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(second.canShowAd());
        // The failed show reports false with the second provider's callback 103 and drops its ad;
        // idling afterwards loads the next one.
        assertEquals(List.of(false, 103L), args("UnityAdsProvider.onUnityAdsFinish", 2));
        ShadowLooper.idleMainLooper();
        assertTrue(second.canShowAd());
    }

    @Test
    public void loadsAreNotDoubled() {
        UnityAdsProvider unity = new UnityAdsProvider("game", "rewarded", "inter", activity);
        // Two checks before any load completes issue a single load request for the rewarded
        // placement.
        unity.canShowAd();
        unity.canShowAd();
        assertEquals(List.of("rewarded"), UnityAds.loadRequests);

        IronSourceProvider ironSource = new IronSourceProvider("game", "rewarded", "inter", activity);
        // A capped placement is not available, and checking it twice still requests only one
        // interstitial load.
        IronSource.cappedPlacements.add("inter");
        int loads = IronSource.interstitialLoads;
        assertFalse(ironSource.canShowInterstitialAd());
        assertFalse(ironSource.canShowInterstitialAd());
        assertEquals(loads + 1, IronSource.interstitialLoads);
    }
}
