/*
 * Stand-in for the ironSource ad quality SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization succeeds at once, on the main thread.
 */
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final ISAdQualityLogLevel logLevel;
    final ISAdQualityInitListener initListener;

    ISAdQualityConfig(ISAdQualityLogLevel logLevel, ISAdQualityInitListener initListener) {
        this.logLevel = logLevel;
        this.initListener = initListener;
    }

    public static class Builder {
        private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.INFO;
        private ISAdQualityInitListener initListener;

        public Builder setLogLevel(ISAdQualityLogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(logLevel, initListener);
        }
    }
}
