/*
 * Checks that the expansion files listed in obbFiles exist with their expected sizes before
 * starting the game activity. If any file is missing, it starts OBBDownloaderService through the
 * downloader library and shows a progress layout. It talks to the service through a client stub
 * that connects in onResume and disconnects in onStop, and state changes and progress arrive
 * through the IDownloaderClient methods. On completion, or when no download is needed, launchGame
 * passes the file paths and sizes to the game activity and finishes. gameActivityClass and
 * obbFiles must be set before onCreate runs.
 */
package se.cyreno.common.apkexpansion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import java.util.ArrayList;
import java.util.List;

import se.cyreno.common.R;

public class OBBDownloaderActivity extends AppCompatActivity implements IDownloaderClient
{
	private static final String TAG = "OBBDownloaderActivity";

	private IStub downloaderClientStub;
	private IDownloaderService downloaderService;
	private TextView infoText;
	private TextView progressText;
	private TextView timeText;
	private Button resumeButton;
	private boolean downloading = false;
	private Class<?> gameActivityClass;

	/**
	 * Intent extra keys under which launchGame passes the parallel path and size arrays.
	 */
	public static final String APK_EXPANSION_FILES_KEY = "APK_EXPANSION_FILES";
	public static final String APK_EXPANSION_FILES_SIZES_KEY = "APK_EXPANSION_FILES_SIZES";
	/**
	 * OBBDownloaderService.getPublicKey returns this key, so it has to be set before the download
	 * service runs.
	 */
	public static String LVL_KEY;

	public static class OBBFile
	{
		public final long size;
		public final int version;
		public final boolean isMain;
		public final String fileName;
		public final String fullPath;

		public OBBFile(Context context, int version, long size, boolean isMain)
		{
			this.version = version;
			this.size = size;
			this.isMain = isMain;
			this.fileName = Helpers.getExpansionAPKFileName(context, isMain, version);
			this.fullPath = Helpers.generateSaveFileName(context, this.fileName);
		}
	}
	/**
	 * When this list is empty, every check passes and the game starts with empty arrays.
	 */
	protected List<OBBFile> obbFiles = new ArrayList<>();

	public void setGameActivityClass(Class<?> gameActivityClass)
	{
		this.gameActivityClass = gameActivityClass;
	}


	private boolean expansionFilesDelivered()
	{
		for (OBBFile f : obbFiles)
		{
			// A file counts only when it exists under its expected name with exactly the recorded
			// size.
			if (!Helpers.doesFileExist(this, f.fileName, f.size, true)) return false;
		}
		return true;
	}

	private void launchGame()
	{
		if (expansionFilesDelivered())
		{
			// Both arrays follow list order, so index i in paths and sizes describes the same
			// file.
			String[] fullPaths = new String[obbFiles.size()];
			long[] fileSizes = new long[obbFiles.size()];

			int i = 0;
			for (OBBFile f : obbFiles)
			{
				fullPaths[i] = f.fullPath;
				fileSizes[i] = f.size;
				i++;
			}

			Intent gameIntent = new Intent(this, gameActivityClass);

			gameIntent.putExtra(APK_EXPANSION_FILES_KEY, fullPaths);
			gameIntent.putExtra(APK_EXPANSION_FILES_SIZES_KEY, fileSizes);

			// With TASK_ON_HOME, leaving the game returns to the home screen, and finish removes
			// this activity from the back stack.
			gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			startActivity(gameIntent);
			finish();
		}
		else
		{
			// Clears the library's download records, so that the next launch checks and downloads
			// again instead of relying on stale state.
			DownloadsDB.getDB(this).erase(this);

			new AlertDialog.Builder(this)
					.setTitle(R.string.obb_failed_title)
					.setMessage(R.string.obb_failed_msg)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}
	}


	void downloadIfNeededThenLaunch()
	{
		if (!expansionFilesDelivered())
		{
			// The pending intent is handed to the service so that it can bring this activity back,
			// clearing any activities above it.
			Intent launchIntent = new Intent(this, getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			int result = 0;

			try
			{
				result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, OBBDownloaderService.class);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				finishAffinity();
			}
			// Any result other than NO_DOWNLOAD_REQUIRED means the service is fetching files, so
			// the progress layout is shown instead of launching.
			if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				downloading = true;
				setContentView(R.layout.activity_obbdownloader);

				progressText = findViewById(R.id.progressText);
				resumeButton = findViewById(R.id.resumeButton);
				infoText = findViewById(R.id.infoText);
				timeText = findViewById(R.id.timeText);

				// Stays hidden until a pause-type state or a declined prompt shows it.
				resumeButton.setVisibility(View.GONE);
				resumeButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						downloaderService.requestContinueDownload();
					}
				});

				// The stub connects only in onResume, which follows onCreate, so service messages
				// start arriving then.
				downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, OBBDownloaderService.class);
				return;
			}
		}
		launchGame();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		downloadIfNeededThenLaunch();
	}

	@Override
	protected void onResume()
	{
		if (this.downloaderClientStub != null)
		{
			this.downloaderClientStub.connect(this);
		}

		// While a download runs, resuming only reconnects; otherwise the files are checked again,
		// which can launch the game once they appear.
		if (!downloading) downloadIfNeededThenLaunch();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		if (this.downloaderClientStub != null)
		{
			// Disconnecting here and reconnecting in onResume limits service callbacks to the time
			// the activity is visible.
			this.downloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	public void onServiceConnected(Messenger m)
	{
		// Registering the stub's messenger makes the service send state and progress updates to
		// this activity.
		this.downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		this.downloaderService.onClientUpdated(this.downloaderClientStub.getMessenger());
	}

	private void showMessageBox(final int msgId)
	{
		// Posted to the UI thread so that it can be called from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(OBBDownloaderActivity.this).setMessage(getString(msgId)).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}

	private void showContinueDownloadMessageBox(int msgId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgId);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Yes allows downloads over mobile data and resumes the download; No leaves the
				// resume button visible for later.
				downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				downloaderService.requestContinueDownload();
				resumeButton.setVisibility(View.GONE);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				resumeButton.setVisibility(View.VISIBLE);
			}
		});
		builder.show();
	}

	// newState is one of the downloader client state codes
	@Override
	public void onDownloadStateChanged(int newState)
	{
		String statusText = getString(Helpers.getDownloaderStringResourceIDFromState(newState));
		Log.e(TAG, "onDownloadStateChanged: " + statusText);

		// STATE_COMPLETED is the only state that launches the game, and it ends the downloading phase.
		// States not listed here are only logged.
		if (newState == IDownloaderClient.STATE_COMPLETED)
		{
			// Cleared first so that a later onResume does not treat the finished download as still
			// running.
			downloading = false;
			launchGame();
		}
		else if (newState == 6)
		{
			// These branches show a message chosen by state code and reveal the resume button;
			// codes 8, 9 and 12 instead ask whether to continue.
			showMessageBox(R.string.no_network);
			resumeButton.setVisibility(View.VISIBLE);
		}
		else if (newState == 8 || newState == 9)
		{
			showContinueDownloadMessageBox(R.string.no_wifi);
			resumeButton.setVisibility(View.VISIBLE);
		}
		else if (newState == 14 || newState == 17)
		{
			showMessageBox(R.string.no_space_extstorage);
			resumeButton.setVisibility(View.VISIBLE);
		}
		else if (newState == 12)
		{
			showContinueDownloadMessageBox(R.string.roaming);
			resumeButton.setVisibility(View.VISIBLE);
		}
		else if (newState == IDownloaderClient.STATE_FAILED_UNLICENSED || newState == 18 || newState == 16 || newState == 19)
		{
			// Failure states only update infoText; for example, state 18 shows the failed text
			// followed by (18).
			statusText = getString(R.string.failed) + " (" + newState + ")";
			infoText.setText(statusText);
		}
	}

	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Remaining time and overall progress come from the service's progress report.
		timeText.setText(Helpers.getTimeRemaining(progress.mTimeRemaining));
		progressText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}
}
