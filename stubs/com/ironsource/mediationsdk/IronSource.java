/*
 * Stand-in for the ironSource ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization, loads and shows complete at once;
 * the listeners hear of them on the main thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all its state in static fields that outlive any activity, whereas the real SDK loads ads
 * from its servers.
 */
public class IronSource {
    /** Whether the user watches a rewarded video to its end, earning its reward; a test may make them skip. */
    public static boolean fullViews = true;
    /** Placements whose cap is reached; a test may cap one. */
    public static final Set<String> cappedPlacements = new HashSet<>();
    public static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    public static final Map<String, String> metaData = new HashMap<>();
    public static boolean consent = false;
    public static boolean paused = false;
    public static int interstitialLoads = 0;

    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static boolean initialized = false;
    private static boolean rewardedAvailable = false;
    private static boolean interstitialReady = false;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    /**
     * Initializes, and loads a rewarded video.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        // The activity and app key are ignored here; the real SDK needs the key to identify the
        // app.
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
            rewardedAvailable = true;
            rewardedListener.onAdAvailable(new AdInfo());
        });
    }

    public static void loadInterstitial() {
        interstitialLoads++;
        post(() -> {
            interstitialReady = initialized;
            if (initialized) interstitialListener.onAdReady(new AdInfo());
            else interstitialListener.onAdLoadFailed(new IronSourceError(IronSourceError.ERROR_NOT_INITIALIZED, "not initialized"));
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    /**
     * A cap here is only membership in cappedPlacements, one set shared with interstitials; the
     * real SDK takes caps from placement settings on its servers.
     */
    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return cappedPlacements.contains(placementName);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return cappedPlacements.contains(placementName);
    }

    private static void impression(String adUnit, String placementName) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            // Every impression names ironSource as the network and reports a fixed revenue of
            // 0.01, unlike the real SDK, which reports the serving network and its revenue.
            listener.onImpressionSuccess(new ImpressionData("ironSource", adUnit, placementName, 0.01));
        }
    }

    /**
     * Plays the video; the next one loads at once after it.
     */
    public static void showRewardedVideo(String placementName) {
        post(() -> {
            AdInfo info = new AdInfo();
            if (!rewardedAvailable || isRewardedVideoPlacementCapped(placementName)) {
                rewardedListener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_AD, "no video"), info);
                return;
            }
            rewardedAvailable = false;
            rewardedListener.onAdUnavailable();
            rewardedListener.onAdOpened(info);
            impression("rewarded_video", placementName);
            if (fullViews) rewardedListener.onAdRewarded(new Placement(placementName), info);
            rewardedListener.onAdClosed(info);
            rewardedAvailable = true;
            rewardedListener.onAdAvailable(info);
        });
    }

    public static void showInterstitial(String placementName) {
        post(() -> {
            AdInfo info = new AdInfo();
            if (!interstitialReady || isInterstitialPlacementCapped(placementName)) {
                interstitialListener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_AD, "no interstitial"), info);
                return;
            }
            interstitialReady = false;
            interstitialListener.onAdOpened(info);
            interstitialListener.onAdShowSucceeded(info);
            impression("interstitial", placementName);
            interstitialListener.onAdClosed(info);
        });
    }
}
