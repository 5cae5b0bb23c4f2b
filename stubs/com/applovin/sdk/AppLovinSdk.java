/*
 * Stand-in for the AppLovin ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.AppLovinProvider calls. An ad loads at once and a show runs to its end at
 * once; listeners hear of both on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
