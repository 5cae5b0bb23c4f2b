/*
 * Stand-in for the ironSource ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization, loads and shows complete at once;
 * the listeners hear of them on the main thread.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NO_AD = 2;
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
