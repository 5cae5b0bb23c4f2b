/*
 * Shows AppLovin interstitial ads and reports their end back to native code. The constructor
 * initializes the SDK and an interstitial dialog whose listeners record whether a video was fully
 * viewed. Once an ad is hidden, the listeners preload the next ad and post the result to the GL
 * thread. setup stores the native callback addresses and starts the first load, and shutdown
 * clears them so that later ad endings call no native code. Rewarded ads are stubbed: canShowAd
 * always returns false and showAd only resets state.
 */
package se.cyreno.common.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import se.cyreno.common.MainActivity;

public class AppLovinProvider {
	static final String LOG_TAG = "ApplovinProvider.java";

	private MainActivity mainActivity;
	private Context context;

	private final String interstitialZone;
	/**
	 * Written by the video playback listener and reset to false before each show; it stays false
	 * for ads that report no playback end.
	 */
	private static boolean fullyWatched;

	private AppLovinInterstitialAdDialog interstitialAdDialog;
	private AppLovinAd interstitialAd;
	/**
	 * Set when an ad is shown and read when it ends, to pick which native callback fires.
	 */
	private boolean interstitial = false;

	// Pointer to C++ callback
	private long native_callback = 0;
	/**
	 * A value of 0 means there is no receiver, and the matching native call is skipped.
	 */
	private long native_interstitial_callback = 0;

	public AppLovinProvider(String apiKey, String interstitialZone, MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.context = this.mainActivity;
		this.interstitialZone = interstitialZone;
		initSDK();
	}

	private void initSDK() {
		AppLovinSdk.initializeSdk(context);
		interstitialAdDialog=AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context),context);
		interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd appLovinAd) {
				Log.d(LOG_TAG,"adDisplayed");
			}

			@Override
			public void adHidden(AppLovinAd appLovinAd) {
				Log.d(LOG_TAG,"adHidden");
				// Only an interstitial discards its used ad and preloads another, so
				// canShowInterstitial has one ready next time.
				if (interstitial) {
					interstitialAd = null;
					loadNextInterstitial();
				}
				postOnApplovinAdEnd(fullyWatched);
			}
		});
		interstitialAdDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
			@Override
			public void videoPlaybackBegan(AppLovinAd appLovinAd) {
				Log.d(LOG_TAG,"videoPlaybackBegan");
			}

			@Override
			public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyViewed) {
				Log.d(LOG_TAG,"videoPlaybackEnded");
				fullyWatched=fullyViewed;
			}
		});
		interstitialAdDialog.setAdLoadListener(new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				interstitialAd = appLovinAd;
			}

			@Override
			public void failedToReceiveAd(int error_code) {
				Log.e(LOG_TAG, "Failed load ad, error_code:" + error_code);
			}
		});
	}

	public void setup(long callback_address, long interstitial_callback_address) {
		// Flags the user as age restricted on every setup, before any ad is requested.
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
		native_callback = callback_address;
		native_interstitial_callback = interstitial_callback_address;
		loadNextInterstitial();
	}

	public void shutdown() {
		native_interstitial_callback = 0;
		native_callback = 0;
	}

	private void loadNextInterstitial()
	{
		// The result lands in interstitialAd asynchronously; failures are only logged and leave it
		// null.
		AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(interstitialZone, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd appLovinAd)
			{
				interstitialAd = appLovinAd;
			}

			@Override
			public void failedToReceiveAd(int error_code) {
				Log.e(LOG_TAG, "Failed load ad, error_code:" + error_code);
			}
		});
	}

	public boolean canShowAd()
	{
		Log.e(LOG_TAG, "Rewarded ads not implemented.");
		return false;
	}

	public boolean canShowInterstitial()
	{
		// With nothing cached, a load is started and false is returned, so callers must ask again
		// later.
		if (interstitialAd == null)
		{
			loadNextInterstitial();
			return false;
		}
		return true;
	}

	public void showAd()
	{
		fullyWatched=false;
		interstitial = false;
		Log.e(LOG_TAG, "Rewarded ads not implemented.");
	}

	public void showInterstitial()
	{
		if (canShowInterstitial()) {
			fullyWatched=false;
			interstitial = true;

			// The shown ad stays in interstitialAd until adHidden clears it.
			interstitialAdDialog.showAndRender(interstitialAd);
		}
	}

	public void setEnablePersonalizedAds(boolean personalize) {
		AppLovinPrivacySettings.setHasUserConsent(personalize,context);
	}

	private void postOnApplovinAdEnd(final boolean finishedWatching){

		// The callback runs on the GL thread and reads interstitial and the callback addresses
		// when it runs, not when the ad ended; fullyWatched is captured when the task is posted.
		mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (interstitial) {
					if (native_interstitial_callback != 0)
						onApplovinAdEndInterstitial(native_interstitial_callback);
				}
				else {
					if (native_callback != 0)
						onApplovinAdEnd(finishedWatching, native_callback);
				}
			}
		});
	}

	private native void onApplovinAdEnd(boolean finished_watching, long callback_address);
	private native void onApplovinAdEndInterstitial(long callback_address);
}
