/*
 * Reports an ad quality segment to the manager's callback as a thread task. execute first checks
 * that the manager is ready, and if it is not, logs an error built from two decoded strings and
 * stops. When the manager is ready, the segment goes to the callback only if one is set. The
 * private decoder rebuilds text from character pairs using the class's key table and grid width,
 * under a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualitySegment;

final class SegmentTask extends ThreadTask {

    private ISAdQualitySegment segment;
    private SegmentManager manager;
    private static char[] keyTable = {};
    private static char keyStep = 5;

    SegmentTask(SegmentManager manager, ISAdQualitySegment segment) {
        this.manager = manager;
        this.segment = segment;
    }
    @Override
    public final void execute() {
        if (!SegmentManager.isReady(manager)) {
            Logger.logError(decryptString(Color.alpha(0) + 12, "", (byte) (5 - Color.green(0))).intern(),
                    decryptString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 55, "",
                            (byte) (52 - (KeyEvent.getMaxKeyCode() >> 16))).intern());
            // A manager that is not ready never reaches the callback, so this run reports nothing.
            return;
        }
        // With no callback set, the segment is dropped without any log.
        if (SegmentManager.getCallback(manager) != null) {
            SegmentManager.getCallback(manager).report(segment);
        }
    }
    // Decodes character pairs through the key table; an odd trailing character is only shifted.
    private static String decryptString(int len, String data, byte offset) {
        // CipherTable keeps its index, character and row/column values in shared static fields, so
        // every step runs under its lock.
        synchronized (CipherTable.lock) {
            char[] input = data != null ? data.toCharArray() : null;
            char[] table = keyTable;
            char step = keyStep;
            // The output has exactly len characters, so the input must hold at least len
            // characters.
            char[] output = new char[len];

            // For an odd length, the last character is only shifted by offset, and the pair loop
            // then covers the even remainder; with len 5, output[4] is set here and pairs 0-1 and
            // 2-3 are decoded below.
            if (len % 2 != 0) {
                len--;
                output[len] = (char) (input[len] - offset);
            }

            if (len > 1) {
                CipherTable.index = 0;
                while (CipherTable.index < len) {
                    CipherTable.charOne = input[CipherTable.index];
                    CipherTable.charTwo = input[CipherTable.index + 1];

                    // A pair of equal characters skips the table; both are just shifted down by
                    // offset.
                    if (CipherTable.charOne == CipherTable.charTwo) {
                        output[CipherTable.index] = (char) (CipherTable.charOne - offset);
                        output[CipherTable.index + 1] = (char) (CipherTable.charTwo - offset);
                    } else {
                        // Each character is placed on a grid step columns wide; with step 5, char
                        // 12 sits at row 2, column 2.
                        CipherTable.row1 = CipherTable.charOne / step;
                        CipherTable.col1 = CipherTable.charOne % step;
                        CipherTable.row2 = CipherTable.charTwo / step;
                        CipherTable.col2 = CipherTable.charTwo % step;

                        // Same column: both rows move back one, wrapping by step, so with step 5,
                        // row 0 becomes row 4.
                        if (CipherTable.col1 == CipherTable.col2) {
                            CipherTable.row1 = (CipherTable.row1 + step - 1) % step;
                            CipherTable.row2 = (CipherTable.row2 + step - 1) % step;

                            int idx1 = CipherTable.row1 * step + CipherTable.col1;
                            int idx2 = CipherTable.row2 * step + CipherTable.col2;

                            output[CipherTable.index] = table[idx1];
                            output[CipherTable.index + 1] = table[idx2];
                        } else if (CipherTable.row1 == CipherTable.row2) {
                            // Same row: both columns move back one with the same wrap.
                            CipherTable.col1 = (CipherTable.col1 + step - 1) % step;
                            CipherTable.col2 = (CipherTable.col2 + step - 1) % step;

                            int idx1 = CipherTable.row1 * step + CipherTable.col1;
                            int idx2 = CipherTable.row2 * step + CipherTable.col2;

                            output[CipherTable.index] = table[idx1];
                            output[CipherTable.index + 1] = table[idx2];
                        } else {
                            // Otherwise the two characters swap columns, taking the other corners
                            // of their rectangle.
                            int idx1 = CipherTable.row1 * step + CipherTable.col2;
                            int idx2 = CipherTable.row2 * step + CipherTable.col1;

                            output[CipherTable.index] = table[idx1];
                            output[CipherTable.index + 1] = table[idx2];
                        }
                    }

                    CipherTable.index += 2;
                }
            }

            return new String(output);
        }
    }
}
