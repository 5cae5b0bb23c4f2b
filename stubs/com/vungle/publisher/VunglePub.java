/*
 * Stand-in for the Vungle ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.VungleProvider calls. An ad is playable at once after init and plays to its
 * end at once; the listeners hear of it on the main thread.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private static final int AD_MILLIS = 15000;
    /** Whether the user watches an ad to its end; a test may make them skip. */
    public static boolean fullViews = true;
    /** Whether the activity is paused, as the SDK last heard. */
    public boolean paused = false;
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean initialized = false;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        initialized = true;
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return initialized;
    }

    public void playAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                if (!initialized) {
                    listener.onAdUnavailable("not initialized");
                    continue;
                }
                listener.onAdStart();
                listener.onVideoView(fullViews, fullViews ? AD_MILLIS : AD_MILLIS / 3, AD_MILLIS);
                listener.onAdEnd(fullViews, false);
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
