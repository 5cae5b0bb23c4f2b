/*
 * Stand-in for the ironSource ad quality SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization succeeds at once, on the main thread.
 */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();
    /** The app key it was initialized with. */
    public String appKey;

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
        if (config.initListener != null) new Handler(Looper.getMainLooper()).post(config.initListener::adQualitySdkInitSuccess);
    }
}
