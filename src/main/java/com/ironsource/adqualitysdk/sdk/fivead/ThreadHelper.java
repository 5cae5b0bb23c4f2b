/*
 * Holds one main-thread Handler, made when the class loads, and one background HandlerThread
 * started on first use, with helpers that run a task at once or post it to either thread. The run
 * helpers compare the current Looper with the main Looper to choose between running inline and
 * posting. The static block sets the seed before anything else, because the worker thread's name
 * is decoded with it.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

public class ThreadHelper {

    private static Handler mainHandler;
    private static Handler workerHandler;

    static {
        initSeed();
        mainHandler = new Handler(Looper.getMainLooper());
    }
    public static Handler getMainHandler() {
        return mainHandler;
    }
    public static void runOnMainThread(Runnable runnable) {
        // Off the main thread, the runnable is queued and runs later, so callers cannot rely on
        // its effects once this returns.
        if (!isMainThread()) {
            postToMainThread(runnable);
        } else {
            runnable.run();
        }
    }
    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postToMainThreadDelayed(ThreadTask task, long delayMillis) {
        // Handler.postDelayed takes a Runnable, so the ThreadTask is queued as one.
        getMainHandler().postDelayed(task, delayMillis);
    }
    // Runs directly when already off the main thread, otherwise hands off to the worker thread.
    public static void runOnWorker(Runnable runnable) {
        if (!isMainThread()) {
            runnable.run();
        } else {
            getWorkerHandler().post(runnable);
        }
    }

    public static void postToWorker(Runnable runnable) {
        getWorkerHandler().post(runnable);
    }

    public static void postToWorkerDelayed(Runnable runnable, long delayMillis) {
        getWorkerHandler().postDelayed(runnable, delayMillis);
    }
    // Lazily starts the worker thread on first use.
    public static Handler getWorkerHandler() {
        // Locking on the class lets only one caller create the thread, so concurrent first calls
        // share one Handler.
        synchronized (ThreadHelper.class) {
            if (workerHandler == null) {
                HandlerThread thread = new HandlerThread(decryptString("",
                        TextUtils.getCapsMode("", 0, 0) + 33679).intern());
                thread.start();
                // getLooper waits until the started thread has its Looper ready, which is why
                // start comes first.
                workerHandler = new Handler(thread.getLooper());
            }
            return workerHandler;
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    private static long seed;
    // XORs each character with its position times the key and the seed.
    private static String decryptString(String encoded, int key) {
        // CipherState keeps its position and factor in shared static fields, so the lock keeps
        // concurrent decodes apart.
        synchronized (CipherState.lock) {
            CipherState.factor = key;
            char[] chars = encoded.toCharArray();
            char[] plain = new char[chars.length];
            for (CipherState.pos = 0; CipherState.pos < chars.length; CipherState.pos++) {
                // The XOR with the long seed is narrowed back to char, so only the seed's low 16
                // bits affect each result character.
                plain[CipherState.pos] = (char) (chars[CipherState.pos] ^ (CipherState.pos * CipherState.factor) ^ seed);
            }
            return new String(plain);
        }
    }
    static void initSeed() {
        seed = -2317657859747599110L;
    }
}
