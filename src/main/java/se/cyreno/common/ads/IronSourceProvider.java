/*
 * Wraps the ironSource LevelPlay SDK for rewarded videos and interstitials and reports results to
 * the native engine through stored callback values. The constructor registers the object as a
 * lifecycle observer on the UI thread, so resume and pause reach the SDK. It also installs
 * listeners for impressions, interstitials and rewarded videos. setup stores the finish callbacks
 * and initializes the mediation and ad-quality SDKs; when initialization completes, the first
 * interstitial load starts. Interstitial state is tracked in local loading/loaded flags, while
 * rewarded readiness is asked of the SDK each time. Engine calls are posted to the GL thread and
 * skipped when their callback value is zero, and shutdown zeroes the main, interstitial and stats
 * values.
 */
package se.cyreno.common.ads;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import se.cyreno.common.MainActivity;

/**
 * Provider for IronSource ads support.
 */
public class IronSourceProvider implements LifecycleObserver {

    /**
     * Tells postOnAdsFinish which native finish callback to call.
     */
    enum AdType {
        INTERSTITIAL,
        REWARDED
    }

    boolean testMode = false;
    /**
     * Loading prevents a second loadInterstitial while one is in flight; loaded is set by
     * onAdReady and cleared by onAdLoadFailed.
     */
    boolean isInterstitialLoading = false;
    boolean isInterstitialLoaded = false;
    /**
     * Cleared before each rewarded show and set by onAdRewarded; its value at close decides the
     * reward.
     */
    boolean shouldReward = false;
    private String gameID;
    private String rewardedZone;
    private String interstitialZone;
    private MainActivity mainActivity;

    /**
     * Native callback to the engine.
     */
    long native_callback = 0;

    /**
     * Native callback stats to the engine.
     */
    long native_stats_callback;

    /**
     * Native interstitial callback to the engine.
     */
    long native_interstitial_callback;


    /**
     * Native rewarded available callback to the engine.
     */
    long native_rewarded_available_callback;

    /**
     * An empty interstitialZone turns off every interstitial load this class would start.
     */
    IronSourceProvider(String gameID, String rewardedZone, String interstitialZone, MainActivity mainActivity) {
        this.gameID = gameID;
        this.rewardedZone = rewardedZone;
        this.interstitialZone = interstitialZone;
        this.mainActivity = mainActivity;

        // Observe application lifecycle events
        mainActivity.runOnUiThread(() -> IronSourceProvider.this.mainActivity.getLifecycle().addObserver(IronSourceProvider.this));

        // An impression is forwarded only when revenue, network, unit and instance name are all
        // present, with the source fixed as "ironSource" and the currency as "USD".
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(final ImpressionData impressionData) {
                if (impressionData != null) {
                    Double revenue = impressionData.getRevenue();
                    String adNetwork = impressionData.getAdNetwork();
                    String adUnit = impressionData.getAdUnit();
                    String instanceName = impressionData.getInstanceName();
                    if (revenue != null && adNetwork != null && adUnit != null && instanceName != null) {
                        mainActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the GL thread when the task runs, so a stats value
                                // zeroed before then drops the event.
                                if (native_stats_callback != 0) {
                                    onImpressionStats(native_stats_callback, "ironSource", impressionData.getAdNetwork(), impressionData.getAdUnit(), impressionData.getInstanceName(), "USD", impressionData.getRevenue());
                                }
                            }
                        });
                    }
                }
            }
        });


        // Both a failed show and a close report a finish and start the next interstitial load.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                isInterstitialLoading = false;
                isInterstitialLoaded = true;
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                isInterstitialLoading = false;
                isInterstitialLoaded = false;
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // Reports adShowed false for the interstitial.
                postOnAdsFinish(AdType.INTERSTITIAL, false);
                loadNextInterstitialAd();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                // Do nothing
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                postOnAdsFinish(AdType.INTERSTITIAL, true);
                loadNextInterstitialAd();
            }
        });

        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.d("ironSource", "onAdAvailable");
                // The availability callback value is read again when the GL task runs, not
                // captured at post time.
                if (native_rewarded_available_callback != 0) {
                    mainActivity.runOnGLThread(() -> {
                        onRewardedAvailable(native_rewarded_available_callback, true);
                    });
                }
            }

            @Override
            public void onAdUnavailable() {
                Log.d("ironSource", "onAdUnavailable");
                if (native_rewarded_available_callback != 0) {
                    mainActivity.runOnGLThread(() -> {
                        onRewardedAvailable(native_rewarded_available_callback, false);
                    });
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                // Do nothing
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // The reward depends on whether onAdRewarded arrived before the close; if it did
                // not, false is reported.
                postOnAdsFinish(AdType.REWARDED, true, shouldReward);
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // A failed show reports neither a view nor a reward.
                postOnAdsFinish(AdType.REWARDED, false, false);
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                // Do nothing
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                shouldReward = true;
            }

        });
    }

    /**
     * Forwards lifecycle changes to the SDK, as the SDK requires.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        IronSource.onResume(mainActivity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        IronSource.onPause(mainActivity);
    }

    /**
     * Does nothing when there is no interstitial zone or a load is in flight; the listener's ready
     * or failed callback clears the loading flag.
     */
    private void loadNextInterstitialAd() {
        if (!interstitialZone.isEmpty() && !isInterstitialLoading) {
            isInterstitialLoading = true;
            IronSource.loadInterstitial();
        }
    }

    /**
     * Public ironSource entry to initialize the provider.
     */
    public void setup(long native_callback, long native_interstitial_callback) {
        // setEnablePersonalizedAds calls setup again with the stored values, so setup must
        // tolerate running more than once; each run sets the metadata and initializes both SDKs
        // again.
        this.native_callback = native_callback;
        this.native_interstitial_callback = native_interstitial_callback;
        // The sale opt-out metadata is set on every setup, before the SDK is initialized.
        IronSource.setMetaData("do_not_sell", "true");

        InitializationListener initializationListener = new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.d("ironSource", "Init complete");
                if (!interstitialZone.isEmpty()) {
                    loadNextInterstitialAd();
                }
            }
        };
        IronSource.init(mainActivity, gameID, initializationListener);
        // The ad-quality SDK uses the same app key and logs only at WARNING; its init listener
        // only writes to the log.
        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
        builder.setLogLevel(ISAdQualityLogLevel.WARNING);
        builder.setAdQualityInitListener(new ISAdQualityInitListener() {
            @Override
            public void adQualitySdkInitSuccess() {
                Log.d("AdQualityInitListener", "adQualitySdkInitSuccess");

            }

            @Override
            public void adQualitySdkInitFailed(ISAdQualityInitError initError, String message) {
                Log.d("AdQualityInitListener", "adQualitySdkInitFailed " + initError + " message: " + message);
            }
        });
        ISAdQualityConfig adQualityConfig = builder.build();
        IronSourceAdQuality.getInstance().initialize(mainActivity, gameID, adQualityConfig);
    }

    /**
     * A zero value stops impression stats from reaching the engine.
     */
    public void setImpressionStatsCB(long native_stats_callback) {
        this.native_stats_callback = native_stats_callback;
    }

    /**
     * A zero value stops availability changes from reaching the engine.
     */
    public void setRewardedAvailableCB(long native_rewarded_available_callback) {
        this.native_rewarded_available_callback = native_rewarded_available_callback;
    }

    /**
     * Public ironSource entry to de-initialize the provider.
     */
    public void shutdown() {
        native_callback = 0;
        native_interstitial_callback = 0;
        native_stats_callback = 0;
        // Removed on the UI thread, as the constructor added it.
        mainActivity.runOnUiThread(() -> IronSourceProvider.this.mainActivity.getLifecycle().removeObserver(IronSourceProvider.this));
    }

    /**
     * Public ironSource entry to know if we can show an ad.
     */
    public boolean canShowAd() {
        // Uses the SDK's own readiness rather than local flags; a capped placement counts as not
        // showable.
        return IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(rewardedZone);
    }

    public boolean canShowInterstitialAd() {
        // A load may be requested twice in one call, but loadNextInterstitialAd ignores the second
        // while the first is in flight. For example, with both flags false the first request sets
        // loading, the SDK reports not ready, and the second request does nothing.
        if (!isInterstitialLoaded) {
            loadNextInterstitialAd();
        }
        boolean canShow = IronSource.isInterstitialReady() && !IronSource.isInterstitialPlacementCapped(interstitialZone);
        if (!canShow) {
            loadNextInterstitialAd();
        }
        return canShow;
    }


    /**
     * Public ironSource entry to display an ad.
     */
    public void showAd() {
        if (canShowAd()) {
            // Cleared right before showing so a reward from an earlier video is not carried into
            // this one.
            shouldReward = false;
            IronSource.showRewardedVideo(rewardedZone);
        }
    }

    public void showInterstitialAd() {
        // When no interstitial can be shown nothing is displayed and no finish callback is sent,
        // which is also true of showAd.
        if (canShowInterstitialAd()) {
            IronSource.showInterstitial(interstitialZone);
        }
    }

    /**
     * Public ironSource entry to set personalized ads consent; re-initializes the provider.
     */
    public void setEnablePersonalizedAds(boolean enable) {
        // Consent is set first, then the whole setup is repeated with the stored callback values.
        IronSource.setConsent(enable);
        setup(native_callback, native_interstitial_callback);
    }

    /**
     * Post a callback on the OpenGL thread for proper handling.
     */
    private void postOnAdsFinish(AdType type, boolean adShowed) {
        // The two-argument form always sends rewardUser false.
        postOnAdsFinish(type, adShowed, false);
    }

    private void postOnAdsFinish(AdType type, boolean adShowed, boolean rewardUser) {
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The interstitial callback takes only its callback value; adShowed and rewardUser
                // reach the engine only for rewarded ads.
                if (type == AdType.INTERSTITIAL) {
                    if (native_interstitial_callback != 0) {
                        onIronSourceFinishInterstitial(native_interstitial_callback);
                    }
                } else {
                    if (native_callback != 0) {
                        onIronSourceFinish(adShowed, rewardUser, native_callback);
                    }
                }
            }
        });
    }

    /**
     * Native callback when an ad has finished to the engine.
     */
    private native void onIronSourceFinish(boolean adShowed, boolean rewardUser, long callback);

    private native void onImpressionStats(long native_stats_callback, String source, String adNetwork, String adUnit, String instanceName, String currency, double revenue);

    private native void onIronSourceFinishInterstitial(long native_interstitial_callback);

    private native void onRewardedAvailable(long native_rewarded_available_callback, boolean available);
}
