package com.ironsource.adqualitysdk.sdk.fivead;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.io.UnsupportedEncodingException;

final class NetworkRequestTask extends ThreadTask {

    final SegmentManager manager;
    final String source;
    final boolean includeSource;
    final boolean retry;

    private static boolean useKeyA = true;
    private static boolean useKeyB = true;
    private static int mask = 127;
    private static char[] table = {};

    NetworkRequestTask(SegmentManager manager, boolean includeSource, String source, boolean retry) {
        this.manager = manager;
        this.includeSource = includeSource;
        this.source = source;
        this.retry = retry;
    }
    @Override
    public final void execute() throws UnsupportedEncodingException {
        SegmentManager.getRequester(manager).send(decryptString((android.os.Process.myPid() >> 22) + 127, null, null, "").intern(), new Events.Callback() {
            private static char pairStep = '\u0004';
            private static char[] pairTable = {};
            private NetworkRequestTask outer = NetworkRequestTask.this;

            @Override
            public final void onResult(String result) {
                boolean empty = TextUtils.isEmpty(result);
                if (empty) {
                    SegmentManager.getRequester(outer.manager).sendMessage(
                            decodePairs(14 - Drawable.resolveOpacity(0, 0), "",
                                    (byte) (20 - (KeyEvent.getMaxKeyCode() >> 16))).intern(),
                            decodePairs(5 - Color.green(0), "",
                                    (byte) (29 - TextUtils.lastIndexOf("", '0', 0, 0))).intern(),
                            null);
                }

                Dispatcher dispatcher = SegmentManager.getDispatcher(outer.manager);
                String eventName = decodePairs(7 - (ViewConfiguration.getScrollDefaultDelay() >> 16), "",
                        (byte) (16 - Gravity.getAbsoluteGravity(0, 0))).intern();
                String attr = null;
                if (outer.includeSource) {
                    attr = (outer.source != null)
                            ? outer.source
                            : decodePairs(4 - TextUtils.getOffsetBefore("", 0), "",
                                    (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 73)).intern();
                }
                String data = RequestFactory.create(
                        attr,
                        SegmentManager.getEndpoint(outer.manager),
                        new ConfigProvider(
                                SegmentManager.getConfig(outer.manager)
                        ),
                        SegmentManager.getConfig(outer.manager),
                        empty,
                        SegmentManager.isSecure(outer.manager)
                );
                dispatcher.dispatch(eventName, data);
                if (outer.retry) {
                    SegmentManager.getDispatcher(outer.manager).flush();
                }
            }

            // Decodes character pairs through the pair table; an odd trailing character is only shifted.
            private static String decodePairs(int len, String data, byte offset) {
                char[] input = data != null ? data.toCharArray() : null;
                synchronized (CipherTable.lock) {
                    char[] keys = pairTable;
                    char step = pairStep;
                    char[] output = new char[len];
                    if (len % 2 != 0) {
                        len--;
                        output[len] = (char) (input[len] - offset);
                    }
                    if (len > 1) {
                        CipherTable.index = 0;
                        while (CipherTable.index < len) {
                            CipherTable.charOne = input[CipherTable.index];
                            CipherTable.charTwo = input[CipherTable.index + 1];
                            if (CipherTable.charOne == CipherTable.charTwo) {
                                output[CipherTable.index] = (char) (CipherTable.charOne - offset);
                                output[CipherTable.index + 1] = (char) (CipherTable.charTwo - offset);
                            } else {
                                CipherTable.row1 = CipherTable.charOne / step;
                                CipherTable.col1 = CipherTable.charOne % step;
                                CipherTable.row2 = CipherTable.charTwo / step;
                                CipherTable.col2 = CipherTable.charTwo % step;
                                if (CipherTable.col1 == CipherTable.col2) {
                                    CipherTable.row1 = (CipherTable.row1 + step - 1) % step;
                                    CipherTable.row2 = (CipherTable.row2 + step - 1) % step;
                                    int idx1 = CipherTable.row1 * step + CipherTable.col1;
                                    int idx2 = CipherTable.row2 * step + CipherTable.col2;
                                    output[CipherTable.index] = keys[idx1];
                                    output[CipherTable.index + 1] = keys[idx2];
                                } else if (CipherTable.row1 == CipherTable.row2) {
                                    CipherTable.col1 = (CipherTable.col1 + step - 1) % step;
                                    CipherTable.col2 = (CipherTable.col2 + step - 1) % step;
                                    int idx1 = CipherTable.row1 * step + CipherTable.col1;
                                    int idx2 = CipherTable.row2 * step + CipherTable.col2;
                                    output[CipherTable.index] = keys[idx1];
                                    output[CipherTable.index + 1] = keys[idx2];
                                } else {
                                    int idx1 = CipherTable.row1 * step + CipherTable.col2;
                                    int idx2 = CipherTable.row2 * step + CipherTable.col1;
                                    output[CipherTable.index] = keys[idx1];
                                    output[CipherTable.index + 1] = keys[idx2];
                                }
                            }
                            CipherTable.index += 2;
                        }
                    }
                    return new String(output);
                }
            }
        });
    }

    // Maps each source element, read back to front, through the table and subtracts the mask.
    private static String decryptString(int key, String data, int[] offset, String mode) throws UnsupportedEncodingException {
        byte[] sourceBytes = null;
        if (mode != null) {
            sourceBytes = mode.getBytes("");
        }
        char[] charData = null;
        if (data != null) {
            charData = data.toCharArray();
        }
        synchronized (ByteCipherState.lock) {
            char[] table = NetworkRequestTask.table;
            int mask = NetworkRequestTask.mask;

            char[] r = null;

            if (useKeyB) {
                r = new char[ByteCipherState.length = sourceBytes.length];
                for (ByteCipherState.index = 0; ByteCipherState.index < ByteCipherState.length; ByteCipherState.index++) {
                    r[ByteCipherState.index] = (char) (table[(sourceBytes[ByteCipherState.length - 1 - ByteCipherState.index]) + key] - mask);
                }
                return new String(r);
            } else {
                if (useKeyA) {
                    r = new char[ByteCipherState.length = charData.length];
                    for (ByteCipherState.index = 0; ByteCipherState.index < ByteCipherState.length; ByteCipherState.index++) {
                        r[ByteCipherState.index] = (char) (table[charData[ByteCipherState.length - 1 - ByteCipherState.index] - key] - mask);
                    }
                    return new String(r);
                } else {
                    r = new char[ByteCipherState.length = offset.length];
                    for (ByteCipherState.index = 0; ByteCipherState.index < ByteCipherState.length; ByteCipherState.index++) {
                        r[ByteCipherState.index] = (char) (table[offset[ByteCipherState.length - 1 - ByteCipherState.index] - key] - mask);
                    }
                    return new String(r);
                }
            }
        }
    }
}
