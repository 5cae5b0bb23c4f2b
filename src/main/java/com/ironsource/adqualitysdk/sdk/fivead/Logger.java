/*
 * Routes the SDK's log calls to android.util.Log at error, warning, info, debug and verbose
 * priority. Each public method funnels into a private gate that reads two settings from
 * SegmentManager. When logging is forced, the message always prints under the first tag. Otherwise
 * it prints under the fallback tag only if the gate's level check is enabled and the current level
 * admits that priority. Every printed tag gets a prefix built by xorDecode.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;

public final class Logger {
    // Packed character table and key read by xorDecode.
    private static char[] encodedChars = {};
    private static long decodeKey = -1824991615592579264L;

    /**
     * Both settings are read from the SegmentManager singleton on each log call, so a change takes
     * effect from the next message.
     */
    private static ISAdQualityLogLevel getLogLevel() {
        return SegmentManager.getInstance().getLogLevel();
    }

    private static boolean isLogForced() {
        return SegmentManager.getInstance().isLogForced();
    }

    public static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        logErrorTagged(tag, tag, message, throwable, true);
    }

    public static void logInfo(String tag, String message) {
        logInfo(tag, message, null);
    }

    /**
     * Uses the same Log.e gate as logError but with level checks off, so it prints only when
     * logging is forced.
     */
    public static void logInfo(String tag, String message, Throwable throwable) {
        logErrorTagged(tag, tag, message, throwable, false);
    }

    public static void logDebug(String tag, String message, boolean useLogLevel) {
        logDebugTagged(tag, tag, message, useLogLevel);
    }

    /**
     * tag is used when logging is forced; fallbackTag is used when the message instead passes the
     * level check.
     */
    public static void logDebugTagged(String tag, String fallbackTag, String message, boolean useLogLevel) {
        logErrorTagged(tag, fallbackTag, message, null, useLogLevel);
    }

    public static void logError(String tag, String message, Throwable throwable, boolean useLogLevel) {
        logErrorTagged(tag, tag, message, throwable, useLogLevel);
    }

    private static void logErrorTagged(String tag, String fallbackTag, String message, Throwable throwable, boolean useLogLevel) {
        // Forced logging wins over the level. With useLogLevel false nothing prints unless forced,
        // whatever the level.
        if (isLogForced()) {
            Log.e(tagWithPrefix(tag), message, throwable);
        } else if (useLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.ERROR)) {
            Log.e(tagWithPrefix(fallbackTag), message, throwable);
        }
    }

    public static void logWarning(String tag, String message) {
        warnIfEnabled(tag, message);
    }

    /**
     * Warnings have no level path and print only while logging is forced.
     */
    private static void warnIfEnabled(String tag, String message) {
        if (isLogForced()) {
            Log.w(tagWithPrefix(tag), message);
        }
    }

    /**
     * Prints through Log.i and the INFO level gate, with level checks on.
     */
    public static void logDebug(String tag, String message) {
        logInfoTagged(tag, tag, message, true);
    }

    /**
     * Level checks are off, so this prints only when logging is forced.
     */
    public static void logInfoIfEnabled(String tag, String message) {
        logInfoTagged(tag, tag, message, false);
    }

    private static void logInfoTagged(String tag, String fallbackTag, String message, boolean useLogLevel) {
        if (isLogForced()) {
            Log.i(tagWithPrefix(tag), message);
        } else if (useLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.INFO)) {
            Log.i(tagWithPrefix(fallbackTag), message);
        }
    }

    public static void logTrace(String tag, String message) {
        logValueTagged(tag, tag, message, null);
    }

    public static void logValue(String tag, String message, Object value) {
        logValueTagged(tag, tag, message, value);
    }

    private static void logValueTagged(String tag, String fallbackTag, String message, Object value) {
        logValueChecked(tag, fallbackTag, message, value, true);
    }

    /**
     * Sends to the debug gate with level checks off, so like logObject it prints only when forced.
     */
    public static void logAssert(String tag, String message) {
        logObject(tag, message, null);
    }

    public static void logObject(String tag, String message, Object value) {
        logValueChecked(tag, tag, message, value, false);
    }

    public static void logValueChecked(String tag, String fallbackTag, String message, Object value, boolean useLogLevel) {
        // A non-null value is appended via toString after a string from xorDecode; a null value
        // leaves the message unchanged.
        if (value != null) {
            message = message + xorDecode(Color.argb(0, 0, 0, 0) + 1, (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 3099), android.os.Process.getGidForName("") + 1).intern() + value.toString();
        }
        if (isLogForced()) {
            Log.d(tagWithPrefix(tag), message);
        } else if (useLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.DEBUG)) {
            Log.d(tagWithPrefix(fallbackTag), message);
        }
    }

    public static void logVerbose(String tag, String message) {
        logVerboseTagged(tag, tag, message);
    }

    /**
     * This gate has no useLogLevel switch, so unforced verbose messages depend only on the VERBOSE
     * level check.
     */
    private static void logVerboseTagged(String tag, String fallbackTag, String message) {
        if (isLogForced()) {
            Log.v(tagWithPrefix(tag), message);
        } else if (getLogLevel().shouldPrintLog(ISAdQualityLogLevel.VERBOSE)) {
            Log.v(tagWithPrefix(fallbackTag), message);
        }
    }

    private static String tagWithPrefix(String tag) {
        // The prefix is rebuilt by xorDecode on every call and interned before the tag is
        // concatenated.
        return xorDecode(22 - Color.blue(0), (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 14676), 1 - (android.os.Process.myPid() >> 22)).intern() + tag;
    }

    // Rebuilds a string by XOR-ing table characters with a position-based key and a mask.
    private static String xorDecode(int length, char mask, int offset) {
        String result;
        // The lock guards the shared XorDecodeState.index counter, so concurrent calls cannot
        // interleave their loops.
        synchronized (XorDecodeState.lock) {
            char[] chars = new char[length];
            XorDecodeState.index = 0;
            while (XorDecodeState.index < length) {
                // Each output char is table[index + offset] XOR index*decodeKey XOR mask,
                // truncated to 16 bits; offset + length must stay within encodedChars.
                chars[XorDecodeState.index] = (char) (int) (encodedChars[XorDecodeState.index + offset] ^ XorDecodeState.index * decodeKey ^ mask);
                XorDecodeState.index++;
            }
            result = new String(chars);
        }
        return result;
    }
}
