/*
 * Plays Vungle ads and tells native code when one ends and whether the view counted as successful.
 * The constructor registers for lifecycle events. Then, on the UI thread, it initializes the SDK
 * with app_id and installs vungleListener in place of any earlier listeners. Pause, resume and
 * destroy are forwarded to the SDK on the UI thread, and destroy removes the listeners.
 */
package se.cyreno.common.ads;

import com.vungle.publisher.VunglePub;

import se.cyreno.common.MainActivity;

public class VungleProvider extends MainActivity.EventListener {
	/**
	 * Handle passed back unchanged in onVungleAdEnd; 0 until setup is called.
	 */
	long native_callback = 0;
	
	public VungleProvider(final String app_id, final MainActivity activity) {
		this.mainActivity = activity;
		// Registers for lifecycle events so the SDK hears pause and resume, and destroy clears its
		// listeners.
		activity.addEventListener(this);
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				vunglePub.init(mainActivity, app_id);
				// Clearing first leaves this provider's listener as the only one on the instance.
				vunglePub.clearEventListeners();
				vunglePub.setEventListeners(vungleListener);
			}
		});
	}
	
	public void setup(long _native_callback) {
		this.native_callback = _native_callback;
	}

	private native void onVungleAdEnd(boolean wasSuccessfulView, long native_callback);
	
	/**
	 * Assigned before the constructor body posts the init runnable, so that runnable can use it.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();
	private final com.vungle.publisher.EventListener vungleListener = 
			new com.vungle.publisher.EventListener() {

		public void onVideoView(final boolean wasCallToActionClicked, final int timeWatchedInMillis, final int totalAdDurationInMillis) {} // we don't need this
		
		public void onAdEnd(final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
			onVungleAdEnd(wasSuccessfulView, native_callback); // report whether the view counted as successful
		}
		
		public void onAdStart() {}
		public void onAdUnavailable(final String reason) {}
		public void onAdPlayableChanged(final boolean isAdPlayable) {}
	};
	
    public boolean canShowAd() {
		// Asks the SDK directly; no caching request is made here.
		return vunglePub.isAdPlayable();
	}

	public void showAd() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                vunglePub.playAd();
            }
        });
    }

	MainActivity mainActivity;

	@Override public void onPause() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                vunglePub.onPause();
            }
        }); 
    }

	@Override public void onResume() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                vunglePub.onResume();
            }
        }); 
    }

	@Override public void onDestroy() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                vunglePub.clearEventListeners();
            }
        }); 
    }
}
