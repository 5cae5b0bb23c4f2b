/*
 * Stand-in for the APK expansion downloader library, which no registry here serves: only the
 * members that se.cyreno.common.apkexpansion calls. Its licence server always refuses, so a
 * download that is needed ends unlicensed; its strings are in stubs/res.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

/**
 * The download records, kept in memory: the last state of the download.
 */
public class DownloadsDB {
    private static DownloadsDB db;
    public int status = 0;

    public static synchronized DownloadsDB getDB(Context context) {
        if (db == null) db = new DownloadsDB();
        return db;
    }

    public void erase(Context context) {
        status = 0;
    }
}
