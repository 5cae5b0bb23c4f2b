/*
 * Wraps Unity Ads for one rewarded and one interstitial placement. setup initializes the SDK, and
 * on success loads one ad of each kind. A loading/loaded flag pair per kind stops duplicate loads
 * and tells whether a show is possible. showAd and showInterstitialAd set the interstitial field
 * first, and the show listener and postOnUnityAdsFinish read that field to choose which flags to
 * reset and which native callback to call. On completion the ad is marked used, the same kind is
 * reloaded, and the result is posted to the GL thread; it is skipped when the callback value is
 * zero, as it is after shutdown.
 */
package se.cyreno.common.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import se.cyreno.common.MainActivity;

/**
 * Provider for UnityAds support.
 */
public class UnityAdsProvider {
    boolean testMode = false;
    boolean isRewardedLoading = false;
    boolean isRewardedLoaded = false;
    boolean isInterstitialLoading = false;
    boolean isInterstitialLoaded = false;
    /**
     * Read when a show completes, not when it starts, so starting another show before the first
     * completes changes what the first reports.
     */
    boolean interstitial = false;
    private String gameID;
    private String rewardedZone;
    private String interstitialZone;
    private MainActivity mainActivity;

    /**
     * Native callback to the engine.
     */
    long native_callback = 0;

    /**
     * Native interstitial callback to the engine.
     */
    long native_interstitial_callback;

    UnityAdsProvider(String gameID, String rewardedZone, String interstitialZone, MainActivity mainActivity) {
        this.gameID = gameID;
        this.rewardedZone = rewardedZone;
        this.interstitialZone = interstitialZone;
        this.mainActivity = mainActivity;
    }

    /**
     * Does nothing when there is no rewarded zone or a load is in flight; either listener callback
     * clears the loading flag.
     */
    private void loadNextRewardedAd() {
        if (!rewardedZone.isEmpty() && !isRewardedLoading) {
            isRewardedLoading = true;

            UnityAds.load(rewardedZone, new IUnityAdsLoadListener() {

                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    isRewardedLoaded = true;
                    isRewardedLoading = false;
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    isRewardedLoaded = false;
                    isRewardedLoading = false;
                }
            });
        }
    }

    private void loadNextInterstitialAd() {
        if (!interstitialZone.isEmpty() && !isInterstitialLoading) {
            isInterstitialLoading = true;

            UnityAds.load(interstitialZone, new IUnityAdsLoadListener() {

                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    isInterstitialLoaded = true;
                    isInterstitialLoading = false;
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    isInterstitialLoaded = false;
                    isInterstitialLoading = false;
                }
            });
        }
    }

    /**
     * Public UnityAds entry to initialize the provider.
     */
    public void setup(long native_callback, long native_interstitial_callback) {
        // On initialization failure nothing loads here, but later canShowAd and
        // canShowInterstitialAd calls still request loads.
        UnityAds.initialize(mainActivity, gameID, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadNextInterstitialAd();
                loadNextRewardedAd();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            }
        });
        // Stored after initialize is called; the init listener only starts loads, so this order
        // does not affect engine callbacks.
        this.native_callback = native_callback;
        this.native_interstitial_callback = native_interstitial_callback;
    }

    /**
     * Public UnityAds entry to de-initialize the provider.
     */
    public void shutdown() {
        native_callback = 0;
        native_interstitial_callback = 0;
    }

    /**
     * Public UnityAds entry to know if we can show an ad.
     */
    public boolean canShowAd() {
        // A load started here finishes later, so the call that starts it still returns false.
        if (!isRewardedLoaded) {
            loadNextRewardedAd();
        }
        return isRewardedLoaded;
    }

    public boolean canShowInterstitialAd() {
        if (!isInterstitialLoaded) {
            loadNextInterstitialAd();
        }
        return isInterstitialLoaded;
    }

    /**
     * Display an ad for the given zone if one is loaded.
     */
    private void showAd(String zid) {
        // A zone that matches neither field is shown without a readiness check.
        if (zid.equals(interstitialZone) && !canShowInterstitialAd()) {
            return;
        } else if (zid.equals(rewardedZone) && !canShowAd()) {
            return;
        }

        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        UnityAds.show(mainActivity, zid, showOptions, new IUnityAdsShowListener() {

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A show failure ends as a skipped view: no reward, the ad is dropped and the next
                // one loads.
                Log.e("UnityAds", "Error: " + placementId + " code: " + error + " msg: " + message);
                onUnityAdsShowComplete(placementId, UnityAds.UnityAdsShowCompletionState.SKIPPED);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {

            }

            @Override
            public void onUnityAdsShowClick(String placementId) {

            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // The shown ad is used up; reloads the same kind.
                if (interstitial) {
                    // Clears the loaded flag before reloading, so the same kind cannot be shown
                    // again until the new load finishes.
                    isInterstitialLoaded = false;
                    loadNextInterstitialAd();
                } else {
                    isRewardedLoaded = false;
                    loadNextRewardedAd();
                }
                // Only COMPLETED counts as a reward; SKIPPED, including the one forced by a show
                // failure, gives false.
                postOnUnityAdsFinish(state == UnityAds.UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }

    public void showAd() {
        // Set before the show so the listener and the finish post know which kind this show is.
        interstitial = false;
        showAd(rewardedZone);
    }

    public void showInterstitialAd() {
        interstitial = true;
        showAd(interstitialZone);
    }

    public void setEnablePersonalizedAds(boolean enable) {
        if (UnityAds.isInitialized()) {
            // Sets privacy mode "mixed" with user.nonbehavioral as the opposite of enable, e.g.
            // enable=false commits nonbehavioral=true.
            MetaData gdprConsentMetaData = new MetaData(mainActivity);
            gdprConsentMetaData.set("privacy.mode", "mixed");
            gdprConsentMetaData.set("user.nonbehavioral", !enable);
            gdprConsentMetaData.commit();
        } else {
            // Until the SDK reports itself initialized, the call re-posts itself on the main
            // looper every 100 ms with the same value, with no limit on retries.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEnablePersonalizedAds(enable);
                }
            }, 100);
        }
    }

    /**
     * Post a callback on the OpenGL thread for proper handling.
     */
    private void postOnUnityAdsFinish(final boolean rewardUser) {
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // interstitial is read when the GL task runs, not when this method is called.
                if (interstitial) {
                    if (native_interstitial_callback != 0) {
                        onUnityAdsFinishInterstitial(native_interstitial_callback);
                    }
                } else {
                    if (native_callback != 0) {
                        onUnityAdsFinish(rewardUser, native_callback);
                    }
                }
            }
        });
    }

    /**
     * Native callback when an ad has finished to the engine.
     */
    private native void onUnityAdsFinish(boolean rewardUser, long callback);

    private native void onUnityAdsFinishInterstitial(long native_interstitial_callback);

}
