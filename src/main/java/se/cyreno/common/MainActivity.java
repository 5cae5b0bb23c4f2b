/*
 * Hosts a native application inside an Android activity and serves as its bridge to the platform.
 * onCreate measures the screen, may delete the package's OBB folder, creates the native instance
 * through ApplicationJNI (directly or in a background AsyncTask), and stacks a GLESView and the
 * SystemTextInput view in one RelativeLayout. The other public methods answer native requests:
 * device and locale queries, dialogs, orientation, screen flags, location permission and asset
 * listing. UI work is posted with runOnUiThread, while results for native code are queued on the
 * GL thread through the view. Lifecycle callbacks are forwarded to registered EventListener
 * objects, and the protected configuration fields are read in onCreate, so they must be set before
 * it runs.
 */
package se.cyreno.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import se.cyreno.common.SystemText.Color;

public class MainActivity extends AppCompatActivity 
{
	public static final boolean DEBUG = false;
	private static final String TAG = "ILABS";

	/**
	 * Codes exchanged with callers of setOrientation and getOrientation; they are mapped to
	 * ActivityInfo constants, and it is the ActivityInfo value that gets stored in preferences.
	 */
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * Button codes passed to onAlertClick so native code learns which dialog button was pressed;
	 * -1 covers any button index that is not positive, negative or neutral.
	 */
	private static final short ALERT_POSITIVE = 0;
	private static final short ALERT_NEGATIVE = 1;
	private static final short ALERT_NEUTRAL = 2;
	private static final short ALERT_UNKNOWN = -1;
	
    /**
     * Appended to the external storage root and followed by the package name in
     * deleteOBBDirectory.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator +"obb"+ File.separator;

	private static int LOCATION_PERMISSION_REQUEST_CODE = 12354;

    /**
     * Handle returned by ApplicationJNI.create. It is volatile because CreateTask may write it on
     * a background thread while other threads read it; 0 means no instance yet, and onDestroy
     * skips destruction in that case.
     */
    public volatile long native_app_instance = 0;
    
    /**
     * Filled by setupScreenMeasurement: scale is the display density clamped to at least 1, ppc is
     * scaled units per centimetre, and width and height are in pixels.
     */
    public float scale;
    public float ppc;
    public float width;
    public float height;
    public float height_cm; // 1" = 2.54cm
    
    private GLESView view;
	private SystemTextInput textInput;

    RelativeLayout mainLayout; // Top container for GLES and SystemTextInput
	
	/**
	 * Created in onCreate, so adding or removing a listener before onCreate dereferences null.
	 */
	private ArrayList<EventListener> appEventListeners;

	/**
	 * Every callback is an empty default, so a listener overrides only the events it needs;
	 * MainActivity calls them after its own super call for each event.
	 */
	public static class EventListener {
		public void onStart() {}
		public void onPause() {}
		public void onResume() {}
		public void onStop() {}
		public void onDestroy() {}
		public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	}

	public void addEventListener(EventListener eventListener) {
		appEventListeners.add(eventListener);
	}

	public void removeEventListener(EventListener eventListener) {
		appEventListeners.remove(eventListener);
	}
	
	public RelativeLayout getMainLayout() {
		return mainLayout;
	}

	/**
	 * Convenience function to open a URL in an external app
	 */
	static public void openURL(MainActivity mainActivity, String url) {
		mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * Convenience function to open mail client with a pre-filled email by address
	 */
	static public boolean openEmail(MainActivity mainActivity, String email, String subject, String content) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		// resolveActivity returns null when no installed app handles mailto, and returning false
		// then avoids startActivity throwing for an unhandled intent.
		if (emailIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
			mainActivity.startActivity(emailIntent);
			return true;
		}
		return false;
	}

	public void openUrl(String url) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		} catch(Exception e) {
			showMessageBox("No browser found to open "+ url);
		}
	}

	public void showMessageBox(final String msg) {
		// Posted to the UI thread so the method can be called from the GL thread or any other
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
					.setMessage(msg)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			}
		});
	}

	// Implemented in native code
	public native void onAlertClick(short type, long native_callback);

	/**
	 * Builds a non-cancelable dialog with title, message and buttons added only for non-null,
	 * non-empty texts. Every button shares one listener that forwards the press to native code
	 * with native_callback; for example a press on the negative button gives which =
	 * BUTTON_NEGATIVE and is reported as ALERT_NEGATIVE (1).
	 */
	public void showAlert(final long native_callback, final String title, final String message, final String positiveBtnText, final String negativeBtnText, final String neutralBtnText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
					.setCancelable(false)
				    .setIcon(android.R.drawable.ic_dialog_info);

					if (title != null && !title.isEmpty()) {
						builder.setTitle(title);
					}
					
					if (message != null && !message.isEmpty()) {
						builder.setMessage(message);
					}
				   
					DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A callback of 0 means the caller wants no notification, so the click
							// only closes the dialog.
							if (native_callback != 0) {
								// The click arrives on the UI thread; queueing it on the GL thread
								// delivers it on the same thread as the view's other queued
								// events.
								runOnGLThread(new Runnable() {
									@Override
									public void run() {
										switch (which) {
											case AlertDialog.BUTTON_POSITIVE:
												onAlertClick(ALERT_POSITIVE, native_callback);
												break;
											case AlertDialog.BUTTON_NEGATIVE:
												onAlertClick(ALERT_NEGATIVE, native_callback);
												break;
											case AlertDialog.BUTTON_NEUTRAL:
												onAlertClick(ALERT_NEUTRAL, native_callback);
												break;
											default:
												onAlertClick(ALERT_UNKNOWN, native_callback);
										}
									}
								});
							}
						}
					};


					if (positiveBtnText != null && !positiveBtnText.isEmpty()) {
						builder.setPositiveButton(positiveBtnText, alertClickListener);
					}

					if (negativeBtnText != null && !negativeBtnText.isEmpty()) {
						builder.setNegativeButton(negativeBtnText, alertClickListener);
					}

					if (neutralBtnText != null && !neutralBtnText.isEmpty()) {
						builder.setNeutralButton(neutralBtnText, alertClickListener);
					}

					builder.show();
			}
		});
	}

	/**
	 * view is assigned late in onCreate, after the native instance is created, so calling this
	 * before then dereferences null.
	 */
	public void runOnGLThread(Runnable runnable) {
		view.queueEvent(runnable);
	}
	
	public String getDeviceModel() {
	    return Build.DEVICE +" "+ Build.MODEL;
	}

	public int getOSVersion() {
	    return Build.VERSION.SDK_INT;
	}

	/**
	 * Yields "0" when the package's own info cannot be found.
	 */
	public String getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return Integer.toString(versionCode);
	}

	public String getAndroidBuild() {
	    return Build.VERSION.INCREMENTAL;
	}

	public String getAndroidRelease() {
	    return Build.VERSION.RELEASE;
	}

	public String localizeDate(long date_ms, String skeletonString) {
		Locale locale = Locale.getDefault();
	    // The skeleton lists wanted fields and the platform orders them for the locale; for
	    // example "yMMMd" becomes "MMM d, y" in en-US.
	    String dateFormat = android.text.format.DateFormat.getBestDateTimePattern(locale, skeletonString);
	    return new SimpleDateFormat(dateFormat).format(new Date(date_ms));
	}

	/**
	 * Example: 1999 cents with "USD" in en-US gives 19.99 and formats as "$19.99". An unknown
	 * currency code makes Currency.getInstance throw IllegalArgumentException.
	 */
	public String localizePrice(long priceInCents, String currencyCode) {
		Locale locale = Locale.getDefault();
	    NumberFormat format = NumberFormat.getCurrencyInstance(locale);
	    format.setCurrency(java.util.Currency.getInstance(currencyCode));
		return format.format(priceInCents / 100.0);
	}
	
	public String getLanguage() {
		Locale locale = Locale.getDefault();
	    return locale.getLanguage();
	}
	
	public String getScript() {
		// Locale.getScript exists only from API 21, so older systems get an empty string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Locale locale = Locale.getDefault();
			return locale.getScript();
		}
		return ""; // Not available / unknown
	}

	public String getCountry() {
		Locale locale = Locale.getDefault();
	    return locale.getCountry();
	}

	public String getNetworkCountry() {
	    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM country is used first; the network country is consulted only when the SIM gives
		// null on a CDMA phone.
		String country = tm.getSimCountryIso();
		if (country == null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			country = tm.getNetworkCountryIso(); // Fall back to the network country on CDMA phones
			if (country == null) {
				return "";
			}
		}
		
	    return country;
	}
	
	/**
	 * Example: 2560x1600 pixels with ydpi 320 gives 1600 / (320 / 2.54) = 12.7 cm, which counts as
	 * a pad.
	 */
	public boolean isPad() {
		return width > height && height_cm > 8.0f; // Landscape with a height above 8 cm counts as a pad
	}
	
	public void setupScreenMeasurement() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.scale = dm.density;
		if (this.scale < 1.0f) {
			this.scale = 1.0f;
		}
	
		// xdpi / 2.54 is physical pixels per centimetre, and dividing by scale converts it to
		// density-independent units; for example xdpi 320 at density 2 gives 320 / 5.08 ≈ 63 units
		// per cm.
		this.ppc = dm.xdpi / (this.scale * 2.54f);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		// Pixel height divided by vertical pixels per centimetre.
		this.height_cm = this.height / (dm.ydpi / 2.54f);
	}

	/**
	 * This flag keeps the screen turned on while the app is active.
	 */
	public void setScreenAlwaysOn(final boolean screenAlwaysOn) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (screenAlwaysOn) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * UNSPECIFIED acts as a marker for "not yet known"; getOrientation then loads the stored value
	 * once.
	 */
	private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	public void setOrientation(int orientation) {
		// Any code other than the three ORIENTATION constants falls back to SENSOR.
		int newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
		switch (orientation) {
			case ORIENTATION_AUTO: newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR; break;
			case ORIENTATION_LANDSCAPE: newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
			case ORIENTATION_PORTRAIT: newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
		}
		
		// Store orientation preference
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("orientation", newOrientation);
		// commit writes synchronously, so the value is on disk before the orientation is applied.
		editor.commit();
		
		setRequestedOrientation(newOrientation);
		requestedOrientation = newOrientation;
	}
	
	public int getOrientation() {
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			// Not set manually - fetch from preferences, which hold the ActivityInfo constant
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			requestedOrientation = preferences.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Any stored value other than PORTRAIT or LANDSCAPE, including SENSOR, is reported as
		// ORIENTATION_AUTO.
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return ORIENTATION_PORTRAIT;
		} else
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return ORIENTATION_LANDSCAPE;
		}
		
		return ORIENTATION_AUTO;
	}
	
	
	/** 
	 * Returns the ANDROID_ID of the device
	 */
	public String getUniqueDeviceID() {
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, "getUniqueDeviceID: "+ android_id);
		return android_id;
	}

	/**
	 * Returns a hardware identifier built from the device and hardware names.
	 */
	public String getHardwareID() {
		return Build.DEVICE +"__"+ Build.HARDWARE;
	}
	
	public SystemTextInput getTextInput() {
		return textInput;
	}
	

	public long getLastUpdateTime() {
		long packageLastUpdateTime;
		try {
			packageLastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
			// Long.MAX_VALUE compares later than any real timestamp when the lookup fails.
			packageLastUpdateTime = Long.MAX_VALUE;
		}
		
		return packageLastUpdateTime;
	}


	public long getFirstInstallTime() {
		long installTime;
		try {
			installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
			// Return year 1970 i.e. start of epoch
			installTime = 0;
		}
		
		return installTime;
	}
	
	
	/**
	 * Function to list all directories in an asset directory
	 * @param path The directory to scan for subdirectories
	 * @return The subdirectories as an Object array, such as dir/subdir.
	 */
	public Object[] getDirectoriesInAssetsDirectory(String path) {
		AssetManager am = getResources().getAssets();
		String[] entries;
		try {
			entries = am.list(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (!path.isEmpty()) {
			path += "/";
		}
		ArrayList<String> directories = new ArrayList<String>();
		for (int i=0, l=entries.length; i < l; i++) {
		    String entry = path + entries[i];
		    try {
		        am.open(entry).close();
		    } catch (IOException e) {
		    	// Entries that cannot be opened as files are directories
		    	directories.add(entry);
			}
		}
		return directories.toArray();
	}

	/**
	 * Both coarse and fine location must already be granted to report true to native code on the
	 * GL thread; otherwise native code is asked to show its rationale popup and decides what
	 * follows.
	 */
	public void checkLocationPermission() {
		MainActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Permission already granted
					MainActivity.this.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							ApplicationJNI.onLocationPermissionResult(native_app_instance, true);
						}
					});
				} else {
					MainActivity.this.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							ApplicationJNI.showLocationRationalePopup(native_app_instance);
						}
					});
				}
			}
		});
	}

	/**
	 * The answer arrives in onRequestPermissionsResult under the same request code.
	 */
	public void requestLocationPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				LOCATION_PERMISSION_REQUEST_CODE);
	}

	/**
	 * grantResults is parallel to grantedPermissions.
	 */
	private boolean permissionGranted(String[] grantedPermissions, int[] grantResults, String permissionCode) {
		for (int i = 0; i < grantedPermissions.length; i++) {
			if (grantedPermissions[i].equals(permissionCode) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Other request codes are ignored. An empty grantResults, as when the request is
		// interrupted, is reported as denied, and both fine and coarse must be granted for true.
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0
					&& permissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)
					&& permissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						ApplicationJNI.onLocationPermissionResult(native_app_instance, true);
					}
				});
			} else {
				// permission denied.
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						ApplicationJNI.onLocationPermissionResult(native_app_instance, false);
					}
				});
			}
		}
	}

	public boolean isAppInstalled(String bundleID) {
		 PackageManager pm = this.getPackageManager();
		 boolean app_installed = false;
		 try {
		       // getApplicationInfo throws NameNotFoundException when no package has that name,
		       // which is the not-installed case.
		       pm.getApplicationInfo(bundleID, 0);
		       app_installed = true;
		 } catch (PackageManager.NameNotFoundException e) {
		       app_installed = false;
		 }
		 return app_installed;
	}

	/**
	 * Hands the notification to the UI thread, where onGameLoaded is an empty hook for subclasses
	 * to override.
	 */
	public void triggerOnGameLoaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onGameLoaded();
			}
		});
	}
	public void onGameLoaded() {}

	/**
	 * Read in onCreate: asyncAppCreate picks background creation, expansionFilesRequired keeps the
	 * OBB folder, and the last two are passed to GLESView.
	 */
	protected boolean asyncAppCreate = false;
	protected boolean expansionFilesRequired = false;
	protected int gles_context_version = 3;
	protected Color clearColor = null;

	/**
	 * Deletes children depth first and then the directory itself, returning only the result of
	 * that last delete. A path that does not exist returns true, and a null listing skips straight
	 * to deleting the path.
	 */
	public boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files != null) {
				for(int i=0; i<files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}
			return( path.delete() );
		}
		return true;
	}

	public void deleteOBBDirectory() {
		// Resolves to the external storage Android/obb/ folder for this package, and it is deleted
		// on every onCreate unless expansionFilesRequired is set.
		String expPath = Environment.getExternalStorageDirectory().toString() + EXP_PATH + getPackageName();
		deleteDirectory(new File(expPath));
	}

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

		appEventListeners = new ArrayList<EventListener>();
		assetManager = getResources().getAssets();
        
		// Measurements are taken before the native instance is created, so scale, width and height
		// are already set when native code starts.
		setupScreenMeasurement();

		if (!expansionFilesRequired) {
			deleteOBBDirectory();
		}
    	
		// With async creation native_app_instance stays 0 until the background task finishes,
		// while the view is built right away; both paths pass no project file.
		if (asyncAppCreate) {
			new CreateTask().execute((String[])null); // Create application async
		} else {
			this.native_app_instance = ApplicationJNI.create(this, getClassLoader(), null);
		}

		mainLayout = new RelativeLayout(this);
		
		textInput = new SystemTextInput(this);
		
        // The text input view is added after the GLES view, so it is drawn on top of it.
        this.view = new GLESView(this, this.clearColor, this.gles_context_version);
		mainLayout.addView(view);
		mainLayout.addView(textInput.getView());
		setContentView(mainLayout);
    }

    @Override
    protected void onDestroy () 
    {
		super.onDestroy();
    	
		// Listeners are notified before the native instance is destroyed; if async creation never
		// finished, the handle is still 0 and destruction is skipped.
		for (EventListener eventListener : appEventListeners) { eventListener.onDestroy(); } // Call all systems listening for onDestroy

    	if (native_app_instance != 0) {
			ApplicationJNI.destroy(native_app_instance);
    	}
    }
    
    @Override
    protected void onStart () 
    {
        super.onStart();
		for (EventListener eventListener : appEventListeners) { eventListener.onStart(); } // Call all systems listening for onStart
    }

    @Override
    protected void onPause () 
    {
        super.onPause();
        if (this.view != null) {
			this.view.onPause();
        }

		for (EventListener eventListener : appEventListeners) { eventListener.onPause(); } // Call all systems listening for onPause
    }

    @Override
    protected void onResume () 
    {
        super.onResume();
        if (this.view != null) {
			this.view.onResume();
        }
    	
		for (EventListener eventListener : appEventListeners) { eventListener.onResume(); } // Call all systems listening for onResume
    }

    @Override
    protected void onStop () 
    {
        super.onStop(); 

        for (EventListener eventListener : appEventListeners) { eventListener.onStop(); } // Call all systems listening for onStop
    }
    
    @Override
	public void onBackPressed() {
        // The press goes only to the view, and super is not called, so the activity does not
        // finish by default.
        view.onBackPressed();
    }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every listener receives every result whatever the request code, so each must check the
		// code itself.
		for (EventListener eventListener : appEventListeners) {
			eventListener.onActivityResult(requestCode, resultCode, data);
		}
	}

    public AssetManager assetManager;
    
	/**
	 * Runs ApplicationJNI.create on a background thread and stores the handle in the volatile
	 * field for other threads to see.
	 */
	private class CreateTask extends AsyncTask<String, Integer, Object> {
		protected Object doInBackground(String... projectFile) {
			native_app_instance = ApplicationJNI.create(MainActivity.this, getClassLoader(), projectFile);
			return null;
		}
	}
}
