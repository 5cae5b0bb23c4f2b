/*
 * Stand-in for the APK expansion downloader library, which no registry here serves: only the
 * members that se.cyreno.common.apkexpansion calls. Its licence server always refuses, so a
 * download that is needed ends unlicensed; its strings are in stubs/res.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Checks the app's licence before it would download the expansion files. The licence server of
 * this stand-in always refuses, so the download ends in STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {
    public int downloadFlags = 0;
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        if (message.what == DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD) requestContinueDownload();
        else if (message.what == DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS) setDownloadFlags(message.arg1);
        else if (message.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) onClientUpdated(message.replyTo);
        return true;
    }));

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state) {
        DownloadsDB.getDB(this).status = state;
        onClientUpdated(client);
    }

    public void requestContinueDownload() {
        checkLicence();
    }

    public void setDownloadFlags(int flags) {
        downloadFlags = flags;
    }

    /**
     * Remembers the client and sends it the current state.
     */
    public void onClientUpdated(Messenger clientMessenger) {
        client = clientMessenger;
        if (client == null) return;
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, DownloadsDB.getDB(this).status, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
