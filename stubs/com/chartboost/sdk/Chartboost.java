/*
 * Stand-in for the Chartboost ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.ChartBoostProvider calls. A rewarded video caches at once and a show runs at
 * once, on the main thread, telling the delegate.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** Whether the user watches a video to its end, earning its reward; a test may make them skip. */
    public static boolean fullViews = true;
    /** Whether the activity is paused, as the SDK last heard. */
    public static boolean paused = false;
    private static final Set<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheRewardedVideo(String location) {
        new Handler(Looper.getMainLooper()).post(() -> cached.add(location));
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (!cached.remove(location)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fullViews) delegate.didCompleteRewardedVideo(location, 1);
            delegate.didDismissRewardedVideo(location);
        });
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onStop(Activity activity) {
    }
}
