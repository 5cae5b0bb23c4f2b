/*
 * Exposes a fixed set of FiveAd SDK classes and calls to the ApiBridge base class, each looked up
 * by a name. findClass maps a requested name to a Class. getFunctions builds a name-to-Handler2
 * map whose handlers cast positional arguments and pass them to small static wrappers that call
 * the FiveAd API directly. getSdkVersion reports the SDK's semantic version. Every lookup name is
 * produced at runtime by one of two private decoders, which keep their working state in static
 * fields of DecryptCursor or DecryptShiftState and hold a lock while they run, so concurrent
 * decodes are serialized.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: apart from the constructor, every member is an override or a private
 * static helper, and the decoding keys and offset live in static fields.
 */
public final class FiveAdBridge extends ApiBridge {
    /**
     * The SDK name is handed unchanged to ApiBridge.
     */
    public FiveAdBridge(String sdkName) {
        super(sdkName);
    }

    /**
     * Matches on the hash first, so only a candidate name gets decrypted and compared.
     */
    @Override
    final Class findClass(String className) {
        // Each hashCode case is confirmed with equals, so a different name that happens to share a
        // hash never returns the wrong class; an unmatched hash or a failed equals test falls
        // through to the null return.
        switch (className.hashCode()) {

            case 2104624789:
                if (className.equals(decryptString("", 5 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    return FiveAd.class;
                }
                break;

            case -6611420:
                if (className.equals(decryptString("", (ViewConfiguration.getTouchSlop() >> 8) + 15).intern())) {
                    return FiveAdInterface.class;
                }
                break;

            case -853874964:
                if (className.equals(decryptStringWithShift(false, "", 277 - TextUtils.indexOf("", ""),
                        TextUtils.getOffsetBefore("", 0) + 6, 12 - TextUtils.getTrimmedLength("")).intern())) {
                    return FiveAdFormat.class;
                }
                break;

            case -939888073:
                if (className.equals(decryptString("",
                        Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 11).intern())) {
                    return FiveAdConfig.class;
                }
                break;

            case -624329424:
                if (className.equals(decryptString("", ImageFormat.getBitsPerPixel(0) + 19).intern())) {
                    return FiveAdCustomLayout.class;
                }
                break;

            // A second name under a different hash also resolves to FiveAdCustomLayout, so either
            // name yields the same class.
            case 890103511:
                if (className.equals(decryptString("", MotionEvent.axisFromString("") + 36).intern())) {
                    return FiveAdCustomLayout.class;
                }
                break;

            case -189625759:
                if (className.equals(decryptString("", 18 - TextUtils.indexOf("", "", 0)).intern())) {
                    return FiveAdInterstitial.class;
                }
                break;

            case 1252059573:
                if (className.equals(decryptString("", (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 17).intern())) {
                    return FiveAdVideoReward.class;
                }
                break;

            case 1508614908:
                if (className.equals(decryptString("",
                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 11).intern())) {
                    return FiveAdState.class;
                }
                break;

            case 1942443945:
                if (className.equals(decryptString("",
                        Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 11).intern())) {
                    return CreativeType.class;
                }
                break;

            case 636996201:
                if (className.equals(decryptStringWithShift(false, "", android.os.Process.getGidForName("") + 279,
                        3 - (android.os.Process.myPid() >> 22), 13 - ImageFormat.getBitsPerPixel(0)).intern())) {
                    return FiveAdListener.class;
                }
                break;

            case -962125644:
                if (className.equals(decryptString("", 23 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                    return FiveAdViewEventListener.class;
                }
                break;

            case 1835584239:
                if (className.equals(decryptString("", 18 - TextUtils.indexOf("", "")).intern())) {
                    return FiveAdLoadListener.class;
                }
                break;
            default:
                break;
        }
        // Null is the result for any name not matched above, so callers of findClass have to check
        // it before use.
        return null;
    }

    @Override
    final Map<String, Handler2> getFunctions() {

        // A new HashMap with new handler instances is built on every call, so each caller gets its
        // own mutable map keyed by interned decoded names.
        Map<String, Handler2> functions = new HashMap<>();

        // Handlers read arguments by position and cast them; a list that is too short throws
        // IndexOutOfBoundsException and a wrong type throws ClassCastException, neither caught
        // here, and no handler uses the CallContext argument.
        functions.put(decryptString("", 20 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getAppId((FiveAdConfig) objects.get(0));
            }
        });

        // The three-way sign of the maximum volume (1, 0 or -1) is subtracted from 25 to form the
        // length argument, so the key depends on this runtime value.
        float maxVolume = AudioTrack.getMaxVolume();
        functions.put(decryptString("", 25 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getSlotId((FiveAdInterface) objects.get(0));
            }
        });

        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The sign of the scroll friction, as 1, 0 or -1, is added to 276 to give the shift offset
        // for this key.
        functions.put(decryptStringWithShift(true, "", (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 276,
                View.combineMeasuredStates(0, 0) + 4, MotionEvent.axisFromString("") + 22).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getFiveAdTag((FiveAdInterface) objects.get(0));
            }
        });

        float currentScrollFriction = ViewConfiguration.getScrollFriction();
        // The friction is read again here rather than reusing the earlier local, and its sign is
        // added to 278 for this key's offset.
        functions.put(decryptStringWithShift(false, "",
                (currentScrollFriction > 0.0F ? 1 : currentScrollFriction == 0.0F ? 0 : -1) + 278,
                Long.signum(SystemClock.uptimeMillis()) + 3,
                ExpandableListView.getPackedPositionType(0L) + 30).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getCreativeType((FiveAdInterface) objects.get(0));
            }
        });

        functions.put(decryptStringWithShift(false, "", Drawable.resolveOpacity(0, 0) + 278,
                Long.compare(SystemClock.currentThreadTimeMillis(), -1L) + 23, 29 - Color.alpha(0)).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getAdParameter((FiveAdInterface) objects.get(0));
            }
        });

        functions.put(decryptStringWithShift(false, "", KeyEvent.normalizeMetaState(0) + 280, 8 - KeyEvent.normalizeMetaState(0),
                27 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L)).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getListener((FiveAdInterface) objects.get(0));
            }
        });

        functions.put(decryptStringWithShift(true, "", (ViewConfiguration.getJumpTapTimeout() >> 16) + 280,
                5 - TextUtils.indexOf("", '0'), 26 - Drawable.resolveOpacity(0, 0)).intern(), new Handler2() {
            // Setter handlers take the target at index 0 and the listener at index 1, and return
            // null because the wrapped call is void.
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                setListener((FiveAdInterface) objects.get(0), (FiveAdListener) objects.get(1));
                return null;
            }
        });

        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // The sign of the fraction, as 1, 0 or -1, is subtracted from 280 to give this key's shift
        // offset.
        functions.put(decryptStringWithShift(true, "", 280 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                TextUtils.getTrimmedLength("") + 4, Color.blue(0) + 18).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                // This handler never reads objects, so any list, even an empty one, is accepted.
                return getSingleton();
            }
        });

        functions.put(decryptStringWithShift(true, "", 281 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                (ViewConfiguration.getTapTimeout() >> 16) + 9,
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 35).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                return getAdvertiserName((FiveAdCustomLayout) objects.get(0));
            }
        });

        functions.put(decryptString("", Color.red(0) + 15).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                setLoadListener((FiveAdInterface) objects.get(0), (FiveAdLoadListener) objects.get(1));
                return null;
            }
        });

        functions.put(decryptString("", 20 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), new Handler2() {
            @Override
            public final Object handle(List<Object> objects, CallContext sdkCallback) {
                setViewEventListener((FiveAdInterface) objects.get(0), (FiveAdViewEventListener) objects.get(1));
                return null;
            }
        });

        return functions;
    }

    private static String getAppId(FiveAdConfig fiveAdConfig) {
        // Reads the public appId field directly; FiveAdConfig is the only type here accessed
        // through a field rather than a method.
        return fiveAdConfig.appId;
    }

    private static String getSlotId(FiveAdInterface fiveAdInterface) {
        return fiveAdInterface.getSlotId();
    }

    private static String getFiveAdTag(FiveAdInterface fiveAdInterface) {
        return fiveAdInterface.getFiveAdTag();
    }

    private static CreativeType getCreativeType(FiveAdInterface fiveAdInterface) {
        return fiveAdInterface.getCreativeType();
    }

    private static String getAdParameter(FiveAdInterface fiveAdInterface) {
        return fiveAdInterface.getAdParameter();
    }

    /**
     * Together with setListener this lets a caller read the current FiveAdListener and replace it
     * through the same interface.
     */
    private static FiveAdListener getListener(FiveAdInterface fiveAdInterface) {
        return fiveAdInterface.getListener();
    }

    private static void setListener(FiveAdInterface fiveAdInterface, FiveAdListener listener) {
        fiveAdInterface.setListener(listener);
    }

    private static FiveAd getSingleton() {
        return FiveAd.getSingleton();
    }

    /**
     * Unlike the other accessors this is a public override and needs no ad instance, calling the
     * static FiveAd method.
     */
    @Override
    public final String getSdkVersion() {
        return FiveAd.getSdkSemanticVersion();
    }

    private static String getAdvertiserName(FiveAdCustomLayout fiveAdCustomLayout) {
        return fiveAdCustomLayout.getAdvertiserName();
    }

    private static void setViewEventListener(FiveAdInterface fiveAdInterface, FiveAdViewEventListener listener) {
        fiveAdInterface.setViewEventListener(listener);
    }

    private static void setLoadListener(FiveAdInterface fiveAdInterface, FiveAdLoadListener listener) {
        fiveAdInterface.setLoadListener(listener);
    }

    /**
     * Keys used by decryptString: key0 and key1 feed the step that updates the second char of each
     * pair, key2 and key3 the step that updates the first; charOffset is used only by
     * decryptStringWithShift.
     */
    private static char key0 = '\ubf5a';
    private static char key3 = '\ud5e8';
    private static char key1 = '\uc83a';
    private static char key2 = '\u474f';
    private static int charOffset = 179;

    /**
     * Decrypts an obfuscated string pairwise with 16 TEA-style rounds and keeps its first {@code length} chars.
     */
    private static String decryptString(String encrypted, int length) {
        char[] buff = encrypted != null ? encrypted.toCharArray() : null;
        // The lock guards the shared static DecryptCursor.index; without it two threads decoding
        // at once would move each other's cursor and mix their outputs.
        synchronized (DecryptCursor.lock) {
            char[] retVal = new char[buff.length];
            DecryptCursor.index = 0;
            char[] cElements = new char[2];
            int j;
            // Input is consumed two chars at a time, so the encrypted text must have even length
            // or buff[index + 1] runs past the end.
            while (DecryptCursor.index < buff.length) {
                cElements[0] = buff[DecryptCursor.index];
                cElements[1] = buff[DecryptCursor.index + 1];
                j = 0;
                // delta falls by 40503 per round, e.g. 58224, then 17721, then -22782; only its
                // low 16 bits survive, since each compound assignment narrows the int result back
                // to a char.
                int delta = 58224;
                while (j < 16) {
                    // The second char is undone first using the first, then the first using the
                    // updated second, the reverse of a TEA encryption round's order; swapping
                    // these two steps yields different output.
                    cElements[1] -= (cElements[0] + delta) ^
                            ((cElements[0] << 4) + key0) ^
                            ((cElements[0] >>> 5) + key1);
                    cElements[0] -= (cElements[1] + delta) ^
                            ((cElements[1] << 4) + key2) ^
                            ((cElements[1] >>> 5) + key3);
                    j++;
                    delta -= 40503;
                }
                retVal[DecryptCursor.index] = cElements[0];
                retVal[DecryptCursor.index + 1] = cElements[1];
                DecryptCursor.index += 2;
            }
            // length chooses how many decoded chars are kept and must not exceed the input length,
            // or the String constructor throws StringIndexOutOfBoundsException.
            return new String(retVal, 0, length);
        }
    }

    /**
     * Decodes an obfuscated string by shifting each char, rotating left by {@code rotation} and optionally reversing it.
     */
    private static String decryptStringWithShift(boolean reverse, String encrypted, int offset, int rotation, int length) {
        char[] buff = encrypted != null ? encrypted.toCharArray() : null;
        // Same reason as in decryptString: DecryptShiftState's index, current and shift are static
        // and shared, so the lock keeps concurrent decodes apart.
        synchronized (DecryptShiftState.lock) {
            // The result is sized by length rather than by the input, so the encrypted text must
            // hold at least length chars.
            char[] result = new char[length];
            DecryptShiftState.index = 0;
            while (DecryptShiftState.index < length) {
                DecryptShiftState.current = buff[DecryptShiftState.index];
                // Each char gains offset minus charOffset with wraparound at 65536; for example
                // offset 280 nets +101, turning 'A' (65) into 166.
                result[DecryptShiftState.index] = (char) (DecryptShiftState.current + offset);
                result[DecryptShiftState.index] = (char) (result[DecryptShiftState.index] - charOffset);
                DecryptShiftState.index++;
            }
            // A left rotation by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab", since "ab" is copied to index 3 and "cde" to index 0. rotation must not
            // exceed length or arraycopy throws, and zero or negative skips the step.
            if (rotation > 0) {
                DecryptShiftState.shift = rotation;
                char[] tmp = new char[length];
                System.arraycopy(result, 0, tmp, 0, length);
                System.arraycopy(tmp, 0, result, length - DecryptShiftState.shift, DecryptShiftState.shift);
                System.arraycopy(tmp, DecryptShiftState.shift, result, 0, length - DecryptShiftState.shift);
            }
            // Reversal is applied after rotation, so "cdeab" from the example above ends as
            // "baedc"; doing these in the other order gives a different string.
            if (reverse) {
                char[] swap = new char[length];
                DecryptShiftState.index = 0;
                while (DecryptShiftState.index < length) {
                    swap[DecryptShiftState.index] = result[length - DecryptShiftState.index - 1];
                    DecryptShiftState.index++;
                }
                result = swap;
            }
            return new String(result);
        }
    }
}
