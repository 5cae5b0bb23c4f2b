/*
 * Stand-in for the ironSource ad quality SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization succeeds at once, on the main thread.
 */
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError { INIT_FAILED }
