/*
 * Stand-in for the Chartboost ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.ChartBoostProvider calls. A rewarded video caches at once and a show runs at
 * once, on the main thread, telling the delegate.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didDismissRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }
}
