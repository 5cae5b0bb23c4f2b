/*
 * Stand-in for the ironSource ad SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.IronSourceProvider calls. Initialization, loads and shows complete at once;
 * the listeners hear of them on the main thread.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
