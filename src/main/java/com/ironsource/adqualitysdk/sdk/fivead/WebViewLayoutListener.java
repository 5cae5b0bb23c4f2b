/*
 * Passes each layout change of a view it is attached to into the owning WebViewTracker's
 * trackView, ignoring the coordinate arguments. Any Throwable raised there is reported through
 * ErrorLogger with two strings rebuilt at run time by decodeInts. The listener keeps no per-view
 * state beyond its tracker, so one instance can serve many views, and WebViewTracker attaches a
 * single instance to every view it observes.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.view.View;
import android.view.ViewConfiguration;

final class WebViewLayoutListener implements View.OnLayoutChangeListener
{
    /**
     * counterD and counterE are static, so every listener instance shares them and advances them
     * on each callback.
     */
    private static int counterD = 1;
    private static int counterE = 0;

    private static int[] keyWords = {};

    @Override
    public final void onLayoutChange(View candidate, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb)
    {
        int s = counterD + 39;
        counterE = s % 128;
        boolean y;
        if (s % 2 != 0) {
            y = true;
        } else {
            y = false;
        }
        try {
            if (y) {
                this.tracker.trackView(candidate);
                throw null;
            }
            this.tracker.trackView(candidate);
        } catch (Throwable e) {
            // The error is logged and the callback returns normally, so a tracking failure does
            // not propagate out of the layout pass.
            ErrorLogger.logError(decodeInts(new int[]{}, (ViewConfiguration.getWindowTouchSlop() >> 8) + 14).intern(), decodeInts(new int[]{}, 23 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern(), e, false);
            return;
        }
        s = counterE + 27;
        counterD = s % 128;
        if (s % 2 == 0) {
            throw null;
        }
    }

    // Блочная расшифровка строки из массива целых чисел
    private static String decodeInts(int[] input, int length) {
        // Each pair of ints is split into four 16-bit chars and rejoined as two 32-bit halves,
        // then run through 16 rounds that XOR in a key word and a mix of the other half and swap.
        // A final swap and XORs with tmp[16] and tmp[17] follow, and the halves are written back
        // as four chars. input must have even length, and length must not exceed twice
        // input.length.
        String result;
        // index, left and right are shared static fields of BlockDecoder, so the whole decode
        // holds its lock.
        synchronized (BlockDecoder.lock) {
            char[] chunk = new char[4];
            char[] out = new char[input.length << 1];
            // expandKey works on this clone, never on the static keyWords array itself.
            int[] tmp = (int[]) keyWords.clone();
            BlockDecoder.index = 0;
            while (BlockDecoder.index < input.length) {
                chunk[0] = (char) (input[BlockDecoder.index] >> 16);
                chunk[1] = (char) input[BlockDecoder.index];
                chunk[2] = (char) (input[BlockDecoder.index + 1] >> 16);
                chunk[3] = (char) input[BlockDecoder.index + 1];
                BlockDecoder.left = (chunk[0] << 16) + chunk[1];
                BlockDecoder.right = (chunk[2] << 16) + chunk[3];
                BlockDecoder.expandKey(tmp);
                for (int i = 0; i < 16; i++) {
                    BlockDecoder.left ^= tmp[i];
                    BlockDecoder.right ^= BlockDecoder.mix(BlockDecoder.left);
                    BlockDecoder.left ^= BlockDecoder.right;
                    BlockDecoder.right ^= BlockDecoder.left;
                    BlockDecoder.left ^= BlockDecoder.right;
                }
                BlockDecoder.right ^= BlockDecoder.left;
                BlockDecoder.left ^= BlockDecoder.right;
                BlockDecoder.right ^= BlockDecoder.left;
                BlockDecoder.right ^= tmp[16];
                BlockDecoder.left ^= tmp[17];
                int tmpLeft = BlockDecoder.left;
                int tmpRight = BlockDecoder.right;
                chunk[0] = (char) (BlockDecoder.left >>> 16);
                chunk[1] = (char) BlockDecoder.left;
                chunk[2] = (char) (BlockDecoder.right >>> 16);
                chunk[3] = (char) BlockDecoder.right;
                BlockDecoder.expandKey(tmp);
                out[BlockDecoder.index << 1] = chunk[0];
                out[(BlockDecoder.index << 1) + 1] = chunk[1];
                out[(BlockDecoder.index << 1) + 2] = chunk[2];
                out[(BlockDecoder.index << 1) + 3] = chunk[3];
                BlockDecoder.index += 2;
            }
            result = new String(out, 0, length);
        }
        return result;
    }

    /**
     * Set once in the constructor; every layout callback goes to this tracker.
     */
    private WebViewTracker tracker;

    WebViewLayoutListener(WebViewTracker tracker) { 
        this.tracker = tracker;
 }
}
