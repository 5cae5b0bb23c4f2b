/*
 * Each time this receiver gets a broadcast, it restarts the expansion-file download if one is
 * needed. It hands the context and intent to the downloader library, with OBBDownloaderService as
 * the service to start.
 */
package se.cyreno.common.apkexpansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the download service when its alarm fires; OBBDownloaderService names this class.
 */
public class OBBAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The library starts the named service only while the expansion files still need
            // downloading.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A NameNotFoundException is only printed, so the broadcast ends without a restart.
            e.printStackTrace();
        }
    }
}
