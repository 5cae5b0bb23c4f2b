/*
 * Shows Chartboost rewarded videos at the "Default" location and tells native code, on dismissal,
 * whether to reward. The constructor registers for lifecycle events, then on the UI thread caches
 * a video and installs the delegate. showAd clears rewardUser, a completion sets it from the
 * reward, and the dismissal passes it to onChartBoostAdEnd. It goes with the handle stored by
 * setup.
 */
package se.cyreno.common.ads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import se.cyreno.common.MainActivity;

public class ChartBoostProvider extends MainActivity.EventListener {

	/**
	 * Handle given back to native code unchanged; 0 until setup is called.
	 */
	long native_callback = 0;
    boolean rewardUser = false;
    
	public ChartBoostProvider(String app_id, String app_signature, final MainActivity activity) {
		this.mainActivity = activity;
		// Registers for lifecycle events so the SDK hears pause, resume and stop.
		activity.addEventListener(this);
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Chartboost.cacheRewardedVideo("Default");
                // listener is initialized before the constructor body runs, so the delegate set
                // here is not null.
                Chartboost.setDelegate(listener);
            }
        });
		Log.i("ChartBoost", "Constructor");
	}

	public void setup(long _native_callback) {
		this.native_callback = _native_callback;
	}

	private native void onChartBoostAdEnd(boolean rewardUser, long native_callback);
    
	private ChartboostDelegate listener = new ChartboostDelegate() {
	    public void didDismissRewardedVideo(String location) {
	    	Log.i("ChartBoost", "didDismissRewardedVideo");
	    	onChartBoostAdEnd(rewardUser, native_callback);
	    }
	    
	    public void didCompleteRewardedVideo(String location, int reward) {
	    	Log.i("ChartBoost", "didCompleteRewardedVideo");
	    	rewardUser = reward != 0;
	    }
	};
	
	/**
	 * Reports whether a video is cached now; when none is, requests one so a later call can
	 * succeed.
	 */
	public boolean canShowAd() {
		boolean isCached = Chartboost.hasRewardedVideo("Default");
		if(!isCached)
            Chartboost.cacheRewardedVideo("Default"); // if not cached, make extra caching request
		return isCached; 
	}

	public void showAd() {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				rewardUser = false;
				Chartboost.showRewardedVideo("Default");
			}
		});
	}

	MainActivity mainActivity;

	@Override public void onResume() {
		super.onResume();
		Chartboost.onResume(mainActivity);
	}

	@Override public void onPause() {
		super.onPause();
		Chartboost.onPause(mainActivity);
	}

	@Override public void onStop() {
		super.onStop();
		Chartboost.onStop(mainActivity);
	}

}
