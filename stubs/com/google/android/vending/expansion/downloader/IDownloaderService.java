/*
 * Stand-in for the APK expansion downloader library, which no registry here serves: only the
 * members that se.cyreno.common.apkexpansion calls. Its licence server always refuses, so a
 * download that is needed ends unlicensed; its strings are in stubs/res.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
