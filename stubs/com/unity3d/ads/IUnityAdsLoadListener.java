/*
 * Stand-in for the Unity Ads SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.UnityAdsProvider calls. Initialization, a load and a show each complete at
 * once; the listeners hear of them on the main thread.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
