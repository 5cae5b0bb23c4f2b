/*
 * Stand-in for the Vungle ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.VungleProvider calls. An ad is playable at once after init and plays to its
 * end at once; the listeners hear of it on the main thread.
 */
package com.vungle.publisher;

public interface EventListener {
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
