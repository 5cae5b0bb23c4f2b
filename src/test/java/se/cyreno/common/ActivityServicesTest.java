/*
 * Tests the services MainActivity offers the engine. Alert buttons reach the engine on the GL
 * thread with their index. Other tests cover opening links and email, price, date, locale and
 * device queries, an orientation that persists, and the location-permission flow. Each test starts
 * from an empty EngineLog and a US default locale, so call counts and formatted strings are
 * predictable. Native calls are read back through Engine.await.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import engine.Engine;
import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {

    private MainActivity activity;

    @Before
    public void start() {
        EngineLog.clear();
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Dialogs are shown through the main looper, so it is idled first; otherwise getLatestDialog
     * could return the previous dialog or none.
     */
    private AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertButtonsReachTheEngineOnTheGlThread() {
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
        for (int i = 0; i < buttons.length; i++) {
            // Each round shows a fresh dialog with callback 77 and clicks one button. In this
            // order, positive, negative and neutral arrive at the engine as the shorts 0, 1 and 2,
            // followed by the callback.
            activity.showAlert(77, "Title", "Message", "Yes", "No", "Later");
            latestDialog().getButton(buttons[i]).performClick();
            // Calls are counted across rounds, so round i waits for the (i+1)-th onAlertClick
            // instead of reading the first one again.
            EngineLog.Call click = Engine.await("MainActivity.onAlertClick", i + 1);
            assertEquals(List.of((short) i, 77L), Arrays.asList(click.args));
            assertTrue(click.thread.startsWith("GLThread"));
        }

        // With callback 0 no engine call is made: after the GL thread is flushed, the count is
        // still the three from the loop.
        activity.showAlert(0, null, "No callback", "OK", null, null);
        AlertDialog dialog = latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.flush(activity);
        assertEquals(3, EngineLog.calls("MainActivity.onAlertClick").size());
    }

    @Test
    public void linksOpenAViewOrAMessageBox() {
        MainActivity.openURL(activity, "https://example.org/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/a"), view.getData());

        // openEmail reports whether it could open the mail; in this setup it is expected to fail.
        assertFalse(MainActivity.openEmail(activity, "a@example.org", "Subject", "Text"));

        // checkActivities(true) makes starting an intent that no activity resolves fail, so
        // openUrl falls back to a message box that names the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openUrl("https://example.org/b");
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("No browser found to open https://example.org/b", message.getText().toString());
    }

    @Test
    public void deviceAndLocaleInfo() {
        // The price is given in cents: 1999 in USD under the US locale formats as $19.99.
        assertEquals("$19.99", activity.localizePrice(1999, "USD"));
        assertEquals("Nov 14, 2023", activity.localizeDate(1699963200000L, "yMMMd"));
        assertEquals("en", activity.getLanguage());
        assertEquals("US", activity.getCountry());
        assertEquals(35, activity.getOSVersion());
        assertEquals("1", activity.getVersionCode());
        assertTrue(activity.isAppInstalled(activity.getPackageName()));
        assertFalse(activity.isAppInstalled("com.example.absent"));
        // An assets folder with no subfolders gives an empty array rather than null.
        assertEquals(0, activity.getDirectoriesInAssetsDirectory("fonts").length);

        activity.setupScreenMeasurement();
        // setupScreenMeasurement fills width, height and height_cm. isPad must agree with the rule
        // spelled out here: wider than tall, and more than 8 cm high.
        assertEquals(activity.width > activity.height && activity.height_cm > 8.0f, activity.isPad());

        activity.setScreenAlwaysOn(true);
        // The window flag is applied through the main looper, so the looper is idled before the
        // flags are read.
        ShadowLooper.idleMainLooper();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void orientationIsKeptForTheNextActivity() {
        // A fresh activity starts in automatic orientation. Activities built afterwards read the
        // last orientation set, so one activity's choice carries over to the next.
        assertEquals(MainActivity.ORIENTATION_AUTO, activity.getOrientation());
        activity.setOrientation(MainActivity.ORIENTATION_PORTRAIT);
        assertEquals(MainActivity.ORIENTATION_PORTRAIT, activity.getOrientation());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.ORIENTATION_PORTRAIT, next.getOrientation());
        next.setOrientation(MainActivity.ORIENTATION_LANDSCAPE);
        assertEquals(MainActivity.ORIENTATION_LANDSCAPE, Robolectric.buildActivity(MainActivity.class).setup().get().getOrientation());
    }

    @Test
    public void locationPermissionResultsReachTheEngine() {
        activity.checkLocationPermission();
        // Without location permissions, checkLocationPermission asks the engine for its rationale
        // popup and passes only the app handle.
        assertEquals(List.of(activity.native_app_instance), Arrays.asList(Engine.await("ApplicationJNI.showLocationRationalePopup").args));

        activity.requestLocationPermission();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The engine hears true only when both requested permissions are granted; one denial out
        // of two gives false.
        activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals(false, Engine.await("ApplicationJNI.onLocationPermissionResult", 1).args[1]);
        activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals(true, Engine.await("ApplicationJNI.onLocationPermissionResult", 2).args[1]);

        // Once both location permissions are granted, checkLocationPermission skips the request
        // and reports true to the engine with the app handle.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity.checkLocationPermission();
        assertEquals(List.of(activity.native_app_instance, true), Arrays.asList(Engine.await("ApplicationJNI.onLocationPermissionResult", 3).args));
    }
}
