/*
 * Stand-in for the APK expansion downloader library, which no registry here serves: only the
 * members that se.cyreno.common.apkexpansion calls. Its licence server always refuses, so a
 * download that is needed ends unlicensed; its strings are in stubs/res.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
