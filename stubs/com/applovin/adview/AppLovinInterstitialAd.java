/*
 * Stand-in for the AppLovin ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.AppLovinProvider calls. An ad loads at once and a show runs to its end at
 * once; listeners hear of both on the main thread.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
