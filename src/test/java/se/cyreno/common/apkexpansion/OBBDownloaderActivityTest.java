/*
 * Robolectric tests for the expansion-file download screen. When files of the expected size are
 * already on disk, the screen starts the game activity with their paths and sizes and then
 * finishes. When a file is missing, the screen starts OBBDownloaderService and shows the download
 * states the service reports. The helpers set the game class and the expected files before
 * create(), because the first test expects the game to have been started as soon as create
 * returns. downloading() binds the started service back to the screen so that state changes and
 * dialog clicks pass between them.
 */
package se.cyreno.common.apkexpansion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import se.cyreno.common.MainActivity;
import se.cyreno.common.R;

@RunWith(RobolectricTestRunner.class)
public class OBBDownloaderActivityTest {

    /**
     * The Robolectric application, used as the context for expansion files, started services and
     * the downloads database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by downloading(), so the cellular test can read the download flags the dialog click
     * gave the service.
     */
    private OBBDownloaderService service;

    /**
     * The expansion files go to an obb folder in Robolectric's own temporary storage.
     */
    @Before
    public void eraseRecords() {
        ShadowEnvironment.addExternalDir("storage");
        // Erasing the database keeps a status or download record from an earlier test out of this
        // one; the completion test expects status 0.
        DownloadsDB.getDB(app).erase(app);
    }

    /**
     * Creates the file at its full path with exactly the expected length and writes no content, so
     * the screen finds it present at the right size.
     */
    private static OBBDownloaderActivity.OBBFile present(OBBDownloaderActivity.OBBFile file) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file.fullPath, "rw")) {
            out.setLength(file.size);
        }
        return file;
    }

    /**
     * The screen as Android starts it, with the game activity and the expected files set before
     * onCreate.
     */
    private ActivityController<OBBDownloaderActivity> screen(OBBDownloaderActivity.OBBFile... files) {
        // The controller is built but not created yet, so the game class and expected files are in
        // place before onCreate runs.
        ActivityController<OBBDownloaderActivity> controller = Robolectric.buildActivity(OBBDownloaderActivity.class);
        controller.get().setGameActivityClass(MainActivity.class);
        controller.get().obbFiles.addAll(Arrays.asList(files));
        // Returning the created controller lets callers either read the result of create alone or
        // go on to start and resume.
        return controller.create();
    }

    /**
     * A screen whose files are missing, connected to the download service that it started.
     */
    private OBBDownloaderActivity downloading() {
        // The file is never written, so it is missing. The arguments are version 9 and size 1000,
        // and the first test shows that false instead of true gives a patch file name.
        ActivityController<OBBDownloaderActivity> controller = screen(new OBBDownloaderActivity.OBBFile(app, 9, 1000, true));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent the screen sent, so it runs the same start
        // command the screen asked for.
        service = Robolectric.buildService(OBBDownloaderService.class, start).create().startCommand(0, 1).get();
        // Registers this service's binder, so the screen's bindService during start and resume
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OBBDownloaderService.class), service.onBind(start));
        controller.start().resume();
        // Runs the queued connection and state callbacks before the caller makes its assertions.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static String text(OBBDownloaderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void presentFilesLaunchTheGameWithTheirPathsAndSizes() throws IOException {
        OBBDownloaderActivity.OBBFile main = present(new OBBDownloaderActivity.OBBFile(app, 3, 1000, true));
        OBBDownloaderActivity.OBBFile patch = present(new OBBDownloaderActivity.OBBFile(app, 4, 10, false));
        // The version argument goes into the name: version 4 with the false flag gives
        // patch.4.<package>.obb.
        assertEquals("patch.4." + app.getPackageName() + ".obb", patch.fileName);

        // create alone is enough to launch the game, without start or resume.
        OBBDownloaderActivity screen = screen(main, patch).get();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        // Paths and sizes keep the order the files were given, main first, then patch.
        assertArrayEquals(new String[] { main.fullPath, patch.fullPath }, game.getStringArrayExtra(OBBDownloaderActivity.APK_EXPANSION_FILES_KEY));
        assertArrayEquals(new long[] { 1000, 10 }, game.getLongArrayExtra(OBBDownloaderActivity.APK_EXPANSION_FILES_SIZES_KEY));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingFilesAreDownloadedAndTheRefusedLicenceIsShown() {
        OBBDownloaderActivity screen = downloading();
        assertEquals(View.GONE, screen.findViewById(R.id.resumeButton).getVisibility());
        // The service's run leaves the failed text with 15 in brackets, and the test expects this
        // while LVL_KEY is null.
        assertEquals(screen.getString(R.string.failed) + " (15)", text(screen, R.id.infoText));
        assertNull(OBBDownloaderActivity.LVL_KEY);

        // An alarm with an empty intent starts the download service again.
        new OBBAlarmReceiver().onReceive(app, new Intent());
        assertEquals(OBBDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aStateNeedingCellularAsksBeforeTheDownloadContinues() {
        OBBDownloaderActivity screen = downloading();
        // State code 8 brings the resume button back and opens a dialog with the no_wifi message.
        screen.onDownloadStateChanged(8);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resumeButton).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_wifi), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((TextView) screen.findViewById(R.id.infoText)).setText("");
        // Confirming sets the service's flags to download over cellular and hides the resume
        // button again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.downloadFlags);
        assertEquals(View.GONE, screen.findViewById(R.id.resumeButton).getVisibility());
        // The info text was cleared just before the click, so the failed text seen here was
        // written anew after it.
        assertEquals(screen.getString(R.string.failed) + " (15)", text(screen, R.id.infoText));
    }

    @Test
    public void theFailedDialogAppearsWhenTheFilesAreStillMissingAtLaunch() {
        OBBDownloaderActivity screen = downloading();
        // Reporting completion while the file is still missing opens the obb_failed_msg dialog
        // instead of launching the game.
        screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.obb_failed_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, DownloadsDB.getDB(app).status);

        // Confirming the failed dialog finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
