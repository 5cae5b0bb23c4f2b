/*
 * Checks on completion whether the preferences singleton holds prefKey under a decoded name, and
 * when it does not, asks SegmentManager to retry the config for the owning task's manager.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.text.TextUtils;

final class ConfigCheckCallback implements CompletionListener {

    private ConfigTask outer;
    private String prefKey;

    ConfigCheckCallback(ConfigTask outer, String prefKey) {
        this.outer = outer;
        this.prefKey = prefKey;
    }

    @Override
    public final void onFinish() {
        if (!Preferences.getInstance().containsValue(decryptString("", TextUtils.indexOf("", "")).intern(), prefKey)) {
            SegmentManager.retryConfig(outer.manager);
        }
    }
    private static long key = -161996566569216844L;
    // The first four transformed characters act as a rolling key for the rest.
    private static String decryptString(String input, int seed) {
        // CipherKeys keeps its loop index and delta in shared static fields, so the lock keeps
        // concurrent decodes from overwriting each other.
        synchronized (CipherKeys.lock) {
            char[] combined = CipherKeys.transform(key, input != null ? input.toCharArray() : null, seed);
            CipherKeys.index = 4;
            while (CipherKeys.index < combined.length) {
                CipherKeys.delta = CipherKeys.index - 4;
                // The character is XORed with one of the four key characters, chosen by position
                // mod 4, and with its distance past the key times the key field, then narrowed to
                // a char.
                combined[CipherKeys.index] = (char) (combined[CipherKeys.index] ^ combined[CipherKeys.index % 4] ^ (CipherKeys.delta * key));
                CipherKeys.index++;
            }
            return new String(combined, 4, combined.length - 4);
        }
    }
}
