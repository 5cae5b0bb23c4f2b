/*
 * Watches views as they are laid out and attaches an EventSession to each qualifying WebView found
 * inside them, using settings read from JSON into WebViewConfig. The constructor parses the config
 * and then registers a ViewLayoutObserver with LayoutObserverRegistry. That observer gives one
 * shared WebViewLayoutListener to each attached view, and layout changes come back into trackView,
 * which checks the current activity and the activity-class exclusions before posting a
 * ViewScanTask to a worker thread. processView applies package and ViewFilter checks, then scans
 * for WebViews and configures, calls back and attaches one session per new WebView. Weak-keyed
 * maps record which views already have a session or the listener, and release removes the
 * listeners again.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

// Класс-трекер для WebView
public final class WebViewTracker extends BaseViewTracker
{
    /**
     * seqA and seqB are static and shared by every tracker; many methods advance one from the
     * other modulo 128 as a side effect.
     */
    static int seqA = 1;
    static int seqB = 0;
    /**
     * Mask used by decodeString; after the cast to char only its low 16 bits reach the output.
     */
    private static long xorKey = 8527617380417887814L;
    @Override
    protected final String describeTarget(Object config) {
        // The result is exactly what placeholderText returns.
        int s = seqB + 125;
        seqA = s % 128;
        int secondOrFallback = (s % 2 == 0) ? 36 : 0;
        if (secondOrFallback != 0) {
            placeholderText();
            throw null;
        }

        String tu = placeholderText();

        return tu;
    }

    // Внутренние структуры данных для WebView
    private final Map<WebView, WebViewHandle> webViewHandles = new WeakHashMap<>();
    /**
     * viewTrackers marks views already handled, with this tracker as the value. processView checks
     * it so a WebView gets only one session, and so that in debug mode the first sighting of a
     * view is treated differently. Keys are weak, so entries do not keep detached views alive.
     */
    private final Map<View, WebViewTracker> viewTrackers = new WeakHashMap<>();
    /**
     * Holds each view the observer gave the listener to, so release can still reach and detach
     * them after the observer is unregistered.
     */
    private final Map<View, View.OnLayoutChangeListener> layoutListeners = new WeakHashMap<>();

    // Конфигурация трекера WebView
    WebViewConfig config = new WebViewConfig();
    /**
     * A single listener instance per tracker is attached to every observed view; the add and
     * remove calls all use this same reference.
     */
    private View.OnLayoutChangeListener layoutListener;
    /**
     * Kept so release can unregister the exact observer that was registered.
     */
    private ViewLayoutObserver layoutObserver;
    /**
     * Loaded lazily from config.targetClass the first time trackView runs, then reused.
     */
    Class activityClass;
    /**
     * May be null, in which case isEligible takes a separate path.
     */
    private ViewFilter viewFilter;
    final List<View> pendingViews = new ArrayList<>();

    // Конфигурация элементов WebView
    public static final class WebViewConfig
    {
        /**
         * counterB and counterC are static, so the setters of all configs advance the same pair.
         */
        static int counterB = 1;
        static int counterC = 0;
        /**
         * Side length of the square table used by decodeLetters. Lookups use row * tableSize +
         * col, so tableChars is read as tableSize * tableSize entries.
         */
        private static char tableSize = 6;
        private static char[] tableChars = {};

        /**
         * Subtracted from every character in decodeShift after shift1 is added.
         */
        private static int shiftAmount = 192;
        private boolean debugMode, logEvents;
        /**
         * processView passes trackLoads to ViewScanner.scanView in the argument position that
         * collectWebViews uses for traverse.
         */
        boolean trackClicks;
        boolean trackLoads;
        /**
         * Written by setTrackScroll and passed to EventSession.configure as its last argument.
         */
        private boolean trackTouch;
        private boolean includeNested;
        private boolean sendData;
        private boolean enabled;
        private String activityName;
        private String eventName;
        private String eventId;
        private String targetClass;

        /**
         * Activity class names that exclude a container in trackView; stays empty when the JSON
         * has no such list.
         */
        private List<String> classNames = new ArrayList<>();
        /**
         * typeCodes and urlFilters go to ViewScanner.scanView as the filter and tag lists when
         * searching for WebViews.
         */
        List<Integer> typeCodes      = new ArrayList<>();
        List<String>  urlFilters     = new ArrayList<>();
        /**
         * Compared by matchesPackage against the view's package name; an absent list keeps this
         * empty.
         */
        private List<String> packagePrefixes = new ArrayList<>();

        public WebViewConfig() {}

        /**
         * Reads each setting by key from jsonSpec, each key string being rebuilt at run time by
         * decodeLetters or decodeShift. A missing string key gives an empty string from optString,
         * and a missing boolean key gives false, except sendData and trackClicks, whose explicit
         * default is true. Missing arrays come back null from optJSONArray, and the list setters
         * then keep their empty defaults.
         */
        public WebViewConfig(JSONObject jsonSpec)
        {
            this.setTargetClass(jsonSpec.optString(decodeLetters(15 - ExpandableListView.getPackedPositionGroup(0L), "",(byte) (84 + android.os.Process.getGidForName(""))).intern()));
            this.setEventName(jsonSpec.optString(decodeLetters(13 - (ViewConfiguration.getPressedStateDuration() >> 16), "",(byte) (117 + View.resolveSizeAndState(0, 0, 0))).intern()));
            this.setActivityName(jsonSpec.optString(decodeShift(true, (294 + View.MeasureSpec.getMode(0)), (10 + TextUtils.getOffsetBefore("", 0)),(10 + View.MeasureSpec.makeMeasureSpec(0, 0)), "").intern()));
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            this.setEnabled(jsonSpec.optBoolean(decodeLetters((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 16,"",(byte) (37 - (ViewConfiguration.getScrollBarSize() >> 8))).intern()));
            jsonSpec.optBoolean(decodeLetters(18 + View.combineMeasuredStates(0, 0),"",(byte) (75 - (ViewConfiguration.getJumpTapTimeout() >> 16))).intern());
            float length = PointF.length(0.0F, 0.0F);
            this.setEventId(jsonSpec.optString(decodeShift(true, (298 + ((ViewConfiguration.getJumpTapTimeout()) >> 16)), (8 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),(9 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)), "").intern()));

            long uptime = SystemClock.uptimeMillis();
            this.setDebugMode(jsonSpec.optBoolean(decodeShift(false, 292 - (ViewConfiguration.getScrollDefaultDelay() >> 16), (10 + (ViewConfiguration.getLongPressTimeout() >> 16)),((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 9), "").intern()));
            long uptimeAgain = SystemClock.uptimeMillis();
            this.setLogEvents(jsonSpec.optBoolean(decodeLetters((uptimeAgain < 0L ? -1 : uptimeAgain == 0L ? 0 : 1) + 17,"", (byte) (31 + Color.blue(0))).intern()));
            this.setTrackLoads(jsonSpec.optBoolean(decodeShift(false, 301 + Color.blue(0), (9 + ((ViewConfiguration.getDoubleTapTimeout()) >> 16)),(9 + ExpandableListView.getPackedPositionGroup(0L)), "").intern()));
            this.setSendData(jsonSpec.optBoolean(decodeLetters(13 + View.MeasureSpec.getMode(0),"", (byte) (22 - Gravity.getAbsoluteGravity(0, 0))).intern(), true));
            this.setTrackScroll(jsonSpec.optBoolean(decodeShift(false, 296 + ((byte) (KeyEvent.getModifierMetaStateMask())), 5 + KeyEvent.normalizeMetaState(0),(11 + TextUtils.lastIndexOf("",(char) 48)), "").intern()));
            float lengthAgain = PointF.length(0.0F, 0.0F);
            this.setIncludeNested(jsonSpec.optBoolean(decodeShift(true, 295 + ((ViewConfiguration.getTouchSlop()) >> 8), 14 + Color.argb(0, 0, 0, 0),(27 - (lengthAgain > 0.0F ? 1 : lengthAgain == 0.0F ? 0 : -1)), "").intern()));
            this.setTrackClicks(jsonSpec.optBoolean(decodeShift(true, 295 + TextUtils.indexOf("", '0', 0),21 - KeyEvent.keyCodeFromString(""),  24 + (ViewConfiguration.getKeyRepeatDelay() >> 16), "").intern(),true));

            // Each parsed list goes straight to a setter that ignores a null result.
            this.setTypeCodes(JsonArrayParser.parse(jsonSpec.optJSONArray(decodeLetters(7 - KeyEvent.keyCodeFromString(""), "",(byte) (125 - Color.red(0))).intern())));
            this.setClassNames(JsonArrayParser.parse(jsonSpec.optJSONArray(decodeLetters(18 - KeyEvent.getDeadChar(0, 0), "",(byte) (19 + ((ViewConfiguration.getKeyRepeatDelay()) >> 16))).intern())));
            this.setUrlFilters(JsonArrayParser.parse(jsonSpec.optJSONArray(decodeLetters(13 - Color.green(0), "",(byte) (24 - (ViewConfiguration.getJumpTapTimeout() >> 16))).intern())));
            long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
            this.setPackagePrefixes(JsonArrayParser.parse(jsonSpec.optJSONArray(decodeShift(false, 294 + TextUtils.indexOf("","", 0), (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 10, (13 - (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1)), "").intern())));
        }

        /**
         * Each setter stores one value, moves counterB and counterC on, and returns this.
         */
        private WebViewConfig setActivityName(String name) { int s = counterC + 57; int secondOrFallback = s % 128; counterB = secondOrFallback; int first = (s % 2 == 0) ? 78 : 17; if (first != 78) { this.activityName = name; } else { this.activityName = name; int f = 71/0; } secondOrFallback += 89; counterC = secondOrFallback % 128; int second = secondOrFallback % 2; return this; }

        /**
         * eventName is later used as a class-name prefix in processView; the empty default from
         * optString makes every WebView class match.
         */
        private WebViewConfig setEventName(String name) { int s = counterB + 97; counterC = s % 128; boolean y = false; if (s % 2 != 0) { y = true; }if (y) { eventName = name; int x = 83/0; } else { eventName = name; } return this; }

        private WebViewConfig setTargetClass(String clazz) { int s = counterC; int secondOrFallback = s + 35; counterB = secondOrFallback % 128; int second = secondOrFallback % 2; this.targetClass = clazz; int next = s + 81; counterB = next % 128; int b = next % 2; if (b != 1) { int x = 96/0; } return this; }

        /**
         * processView splits eventId into a list; an empty value becomes a null list there
         * instead.
         */
        private WebViewConfig setEventId(String id) { int s = counterB + 117; int secondOrFallback = s % 128; counterC = secondOrFallback; int first = s % 2; eventId = id; int next = secondOrFallback + 1; counterB = next % 128; return this; }
        private WebViewConfig setEnabled(boolean enable) { int s = counterC + 39; int secondOrFallback = s % 128; counterB = secondOrFallback; int first = (s % 2 == 0) ? 76 : 10; if (first != 10) { enabled = enable; throw null; } enabled = enable; secondOrFallback += 55; counterC = secondOrFallback % 128; int b = secondOrFallback % 2; return this; }
        private WebViewConfig setDebugMode(boolean debug) { int s = counterB + 79; counterC = s % 128; boolean y = false; if (s % 2 != 0) { y = true; } if (y) { debugMode = debug; throw null; } debugMode = debug; return this; }

        private WebViewConfig setLogEvents(boolean log) { int s = counterC; int secondOrFallback = s + 57; counterB = secondOrFallback % 128; int x = (secondOrFallback % 2 == 0) ? 99 : 15; if (x != 15) { logEvents = log; throw null; } logEvents = log; int next = s + 99; counterB = next % 128; int second = next % 2; return this; }

        private WebViewConfig setTrackLoads(boolean load) { int s = counterC + 125; counterB = s % 128; boolean y = false; if (s % 2 == 0) { y = true; } if (y) { trackLoads = load; throw null; } trackLoads = load; return this; }

        private WebViewConfig setSendData(boolean send) { int s = counterC; int secondOrFallback = s + 47; counterB = secondOrFallback % 128; int x = (secondOrFallback % 2 == 0) ? 39 : 73; if (x != 39) { sendData = send; } else { sendData = send; int var = 37/0; } s += 99; counterB = s % 128; int y = (s % 2 == 0) ? 33 : 69; if (y == 33) { throw null; } return this; }

        private WebViewConfig setTrackScroll(boolean scroll) { int s = counterC + 95; int secondOrFallback = s % 128; counterB = secondOrFallback; int x = (s % 2 == 0) ? 77 : 24; if (x != 24) { trackTouch = scroll; int y = 23/0; } else { trackTouch = scroll; } secondOrFallback += 37; counterC = secondOrFallback % 128; int second = secondOrFallback % 2; return this; }

        private WebViewConfig setIncludeNested(boolean include) { int s = counterC + 41; counterB = s % 128; boolean y = false; if (s % 2 == 0) { y = true; } if (!y) { includeNested = include; } else { includeNested = include; int x = 48/0; } return this; }

        private WebViewConfig setTrackClicks(boolean tracks) { int s = counterB + 101; int secondOrFallback = s % 128; counterC = secondOrFallback; int first = s % 2; trackClicks = tracks; int next = secondOrFallback + 65; counterB = next % 128; int b = next % 2; if (b == 0) { throw null; } return this; }

        /**
         * A null codes list leaves typeCodes at its empty default, so scanView receives a non-null
         * list.
         */
        private WebViewConfig setTypeCodes(List<Integer> codes) { if (codes != null) { int s = counterC + 49; counterB = s % 128; int b = s % 2; typeCodes = codes; } int s = counterC + 41; counterB = s % 128; int x; if (s % 2 != 0) { x = 1; } else { x = 0; } if (x != 1) { throw null; } return this; }

        private WebViewConfig setClassNames(List<String> names) { if (names != null) { int s = counterB; int secondOrFallback = s + 85; counterC = secondOrFallback % 128; int b = secondOrFallback % 2; classNames = names; int next = s + 23; counterC = next % 128; int g = next % 2; } return this; }

        private WebViewConfig setUrlFilters(List<String> filters) { if (filters != null) { int s = counterB + 17; counterC = s % 128; boolean y = s % 2 != 0; urlFilters = filters; if (y) { throw null; } } int s = counterC + 3; counterB = s % 128; if (s % 2 == 0) { throw null; } return this; }

        /**
         * Returns early on null, so packagePrefixes keeps its empty list and matchesPackage then
         * passes every view.
         */
        private WebViewConfig setPackagePrefixes(List<String> prefixes) { int s = counterB + 39; int secondOrFallback = s % 128; counterC = secondOrFallback; if (s % 2 == 0) { if (prefixes == null) { return this; } } else { int var = 67/0; if (prefixes == null) { return this; } } packagePrefixes = prefixes; secondOrFallback += 99; counterB = secondOrFallback % 128; int first = secondOrFallback % 2; return this; }

        // Расшифровка строки по таблице символов (попарная подстановка)
        private static String decodeLetters(int count, String s, byte shift) {
            // A character c sits at row c / size and column c % size of the table, so every input
            // character must be below size * size, and s must hold at least count characters.
            // Example with size 6: codes 7 and 20 give (1,1) and (3,2); rows and columns both
            // differ, so the output is table[8] and table[19].
            char[] chars = (char[]) (s != null ? s.toCharArray() : s);
            String result;
            // CipherTable's index and cell fields are shared statics, so the whole decode runs
            // under its lock.
            synchronized (CipherTable.tableLock) {
                char[] table = tableChars;
                int size = tableSize;
                char[] out = new char[count];
                // For an odd count, --count is evaluated before chars[count] is read, so the last
                // character is lowered on its own and the pair loop below sees only whole pairs.
                if (count % 2 != 0) {
                    out[--count] = (char) (chars[count] - shift);
                }
                if (count > 1) {
                    CipherTable.index = 0;
                    while (CipherTable.index < count) {
                        CipherTable.charA = chars[CipherTable.index];
                        CipherTable.charB = chars[CipherTable.index + 1];
                        // Equal characters bypass the table and are both lowered by shift.
                        if (CipherTable.charA == CipherTable.charB) {
                            out[CipherTable.index]     = (char) (CipherTable.charA - shift);
                            out[CipherTable.index + 1] = (char) (CipherTable.charB - shift);
                        } else {
                            CipherTable.rowA = CipherTable.charA / size;
                            CipherTable.colA = CipherTable.charA % size;
                            CipherTable.rowB = CipherTable.charB / size;
                            CipherTable.colB = CipherTable.charB % size;
                            // Same column: each moves up one row. Adding size - 1 before the
                            // modulo keeps the value non-negative, so with size 6 row 0 becomes
                            // row 5.
                            if (CipherTable.colA == CipherTable.colB) {
                                CipherTable.rowA = (CipherTable.rowA + size - 1) % size;
                                CipherTable.rowB = (CipherTable.rowB + size - 1) % size;
                                out[CipherTable.index]     = table[CipherTable.rowA * size + CipherTable.colA];
                                out[CipherTable.index + 1] = table[CipherTable.rowB * size + CipherTable.colB];
                            } else {
                                // Same row: each moves one column left, with the same wrap.
                                if (CipherTable.rowA == CipherTable.rowB) {
                                    CipherTable.colA = (CipherTable.colA + size - 1) % size;
                                    CipherTable.colB = (CipherTable.colB + size - 1) % size;
                                    out[CipherTable.index]     = table[CipherTable.rowA * size + CipherTable.colA];
                                    out[CipherTable.index + 1] = table[CipherTable.rowB * size + CipherTable.colB];
                                } else {
                                    // Otherwise the two characters trade columns and keep their
                                    // rows.
                                    out[CipherTable.index]     = table[CipherTable.rowA * size + CipherTable.colB];
                                    out[CipherTable.index + 1] = table[CipherTable.rowB * size + CipherTable.colA];
                                }
                            }
                        }
                        CipherTable.index += 2;
                    }
                }
                result = new String(out);
            }
            return result;
        }

        // Расшифровка строки сдвигом символов, циклическим поворотом и, при необходимости, разворотом
        private static String decodeShift(boolean condition, int shift1, int shiftLeft, int length, String s) {
            // Three steps run in order on the first length characters: each is raised by shift1
            // and lowered by shiftAmount, the array is rotated left by shiftLeft, and it is then
            // reversed when condition is true. Example with length 5 and shiftLeft 2: abcde
            // becomes cdeab, and with condition set, baedc. s must hold at least length
            // characters, and shiftLeft must not exceed length.
            char[] chars = (char[]) (s != null ? s.toCharArray() : s);
            String result;
            // DecryptShiftState's index, current and shift are shared statics, so the decode holds
            // its lock.
            synchronized (DecryptShiftState.lock) {
                char[] tmp = new char[length];
                DecryptShiftState.index = 0;
                while (DecryptShiftState.index < length) {
                    DecryptShiftState.current = chars[DecryptShiftState.index];
                    tmp[DecryptShiftState.index] = (char) (DecryptShiftState.current + shift1);
                    // The compound assignment casts back to char, so the value wraps modulo 65536
                    // instead of going negative.
                    tmp[DecryptShiftState.index] -= shiftAmount;
                    DecryptShiftState.index++;
                }
                if (shiftLeft > 0) {
                    DecryptShiftState.shift = shiftLeft;
                    char[] rotated = new char[length];
                    System.arraycopy(tmp, 0, rotated, 0, length);
                    // The first shiftLeft characters move to the end, and the next line moves the
                    // rest to the front.
                    System.arraycopy(rotated, 0, tmp, length - DecryptShiftState.shift, DecryptShiftState.shift);
                    System.arraycopy(rotated, DecryptShiftState.shift, tmp, 0, length - DecryptShiftState.shift);
                }
                if (condition) {
                    char[] reversed = new char[length];
                    DecryptShiftState.index = 0;
                    while (DecryptShiftState.index < length) {
                        reversed[DecryptShiftState.index] = tmp[length - DecryptShiftState.index - 1];
                        DecryptShiftState.index++;
                    }
                    tmp = reversed;
                }
                result = new String(tmp);
            }
            return result;
        }
    }

    /**
     * The config must be applied before the listener is installed, because layout callbacks reach
     * trackView, which reads config and viewFilter.
     */
    WebViewTracker(JSONObject json, ViewFilter filter) { this.applyConfig(json, filter); this.installLayoutListener(); }

    /**
     * Replaces the whole config object, so any setting whose key is missing from json falls back
     * to its default.
     */
    final void applyConfig(JSONObject json, ViewFilter filter) { this.config = new WebViewConfig(json); this.viewFilter = filter; 
        int s = seqB + 33; seqA = s % 128; int b = s % 2; }

    /**
     * The observer adds the shared listener when a view attaches and removes it when the view
     * detaches, keeping layoutListeners in step with those calls.
     */
    private void installLayoutListener() { this.layoutListener = new WebViewLayoutListener(this); final WebViewTracker tracker = this; this.layoutObserver = new ViewLayoutObserver() { @Override public final void onViewAttached(View view) { view.addOnLayoutChangeListener(tracker.layoutListener); tracker.layoutListeners.put(view, tracker.layoutListener); } @Override public final void onViewDetached(View view) { view.removeOnLayoutChangeListener(tracker.layoutListener); tracker.layoutListeners.remove(view); } }; LayoutObserverRegistry.getInstance().register(this.layoutObserver); 
        int s = seqA + 33; seqB = s % 128;
        if (s % 2 != 0) { throw null; } }

    /**
     * The observer is unregistered before the views are walked, so no new attach can add the
     * listener during release. The keys are copied into a HashSet before the map is cleared, so
     * the loop can still reach each view to remove the listener.
     */
    final void release() { this.removeListeners(null); LayoutObserverRegistry.getInstance().unregister(this.layoutObserver); Set<View> set = new HashSet<>(this.layoutListeners.keySet()); this.layoutListeners.clear(); Iterator iterator = set.iterator(); while (iterator.hasNext()) { int s = seqA + 119; seqB = s % 128; if (s % 2 != 0) { ((View) iterator.next()).removeOnLayoutChangeListener(this.layoutListener); throw null; } ((View) iterator.next()).removeOnLayoutChangeListener(this.layoutListener); } int s = seqA + 15; seqB = s % 128; int b = s % 2; }

    private static String placeholderText() {
        int s = seqB + 57;
        int secondOrFallback = s % 128;
        seqA = secondOrFallback;

        if ((s % 2 == 0)) {
            throw null;
        }
        secondOrFallback += 31;
        seqB = secondOrFallback % 128;

        if ((secondOrFallback % 2 != 0)) {
            int x = 27 / 0;
        }
        return null;
    }

    // Основной метод для отслеживания элементов WebView
    public final void trackView(View container) {
        int s = seqB + 75; seqA = s % 128; int b = s % 2;
        // Any Throwable, including a failed Class.forName for targetClass, is logged at info level
        // with the class name and message, and the view is skipped.
        try {
            // Resolved once; later calls reuse the cached Class.
            if (this.activityClass == null) { this.activityClass = Class.forName(this.config.targetClass); }
            Activity act = ActivityTracker.getInstance().getCurrentActivity();
            // Nothing is tracked while no current activity is known.
            if (act == null) return;
            boolean excluded = false;
            if (!this.config.classNames.isEmpty()) {
                s = seqB + 49; seqA = s % 128; b = s % 2;
                if (b == 0) {
                    ViewScanner.findActivity(container);
                    throw null;
                }
                // Exclusion uses the activity the container belongs to, as found by ViewScanner,
                // while the posted task gets the current activity; a container whose activity is
                // not found is never excluded.
                Activity a = ViewScanner.findActivity(container);
                excluded = a != null && this.config.classNames.contains(a.getClass().getName());
            }
            // The scan itself runs on a worker thread through ViewScanTask; this method only
            // decides whether to post it.
            if (!excluded) { ThreadHelper.postToWorker(new ViewScanTask(this, act, container)); return; }
        } catch (Throwable e) {
            AdQualityLogger.logInfo(decodeString("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 22691).intern(), decodeString("", (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 42433).intern() + this.config.targetClass + decodeString("", KeyEvent.getDeadChar(0, 0) + 45119).intern() + e.getLocalizedMessage());
            return;
        }
        // Activity этого представления исключена из отслеживания
        s = seqA + 17; seqB = s % 128;
        if (s % 2 != 0) { int var = 72/0; } }

    private void trackViews(List<View> views) { 
        int s = seqB + 91;
        seqA = s % 128;
        int b = s % 2;

        // Hands each view to processView in list order, using the current config.
        for (int counter = 0; counter < views.size(); counter++) { 
            
            s = seqA + 103;
            seqB = s % 128;
            b = s % 2;
            this.processView(views.get(counter), this.config); } }

    // Поиск представлений заданного типа внутри view или, если view нет, во всей activity
    static <E extends View> void collectWebViews(Activity act, View candidate, Class<E> type, boolean traverse, List<Integer> filters, List<String> tags, List<E> result) {
        int s = seqB; int s2 = s + 121; seqA = s2 % 128;
        if (s2 % 2 == 0) { int var = 81/0; }
        // With a candidate, only that view is handed to ViewScanner.scanView and the method
        // returns; without one, the whole activity is scanned. Matches are appended to result,
        // which the caller supplies.
        if (candidate != null) { s2 = s + 1; seqA = s2 % 128; int b = s2 % 2; ViewScanner.scanView(candidate, type, false, traverse, filters, tags, result); return; }
        ViewScanner.scanActivity(act, type, traverse, filters, tags, result); 
        s2 = seqA + 17; seqB = s2 % 128;
        if (s2 % 2 != 0) { throw null; } }

    /**
     * Ineligible views are skipped. In debug mode a view seen for the first time is registered in
     * viewTrackers and gets an empty JSON event, and later sightings send again only when
     * logEvents is set. Otherwise the WebViews under the candidate, plus the candidate itself when
     * it is a WebView, are collected, and each new match gets one EventSession.
     */
    private void processView(View candidate, WebViewConfig config) {
        if (!this.isEligible(candidate)) { return; }
        int s = seqA + 27;
        seqB = s % 128;
        int b = s % 2;
        if (config.debugMode) {
            if (this.viewTrackers.get(candidate) == null) { this.viewTrackers.put(candidate, this); dispatchEvent(new JSONObject(), candidate, null); return; }
            if (config.logEvents) { this.dispatchEvent(new JSONObject(), candidate, null); }
            return;
        }
        List<WebView> webViews = new ArrayList<>();
        // A WebView listed twice causes no harm, because once its session exists, viewTrackers
        // holds it and the check below skips it.
        ViewScanner.scanView(candidate, WebView.class, false, config.trackLoads, config.typeCodes, config.urlFilters, webViews); if (candidate instanceof WebView) { webViews.add((WebView) candidate);
        }
        for (WebView webView : webViews) {
            // The class name must start with eventName; an empty eventName matches any WebView
            // class.
            if (this.viewTrackers.get(webView) == null && webView.getClass().getName().startsWith(config.eventName)) {
                EventSession handle = new EventSession();
                // Stored before configuration, keyed weakly by the WebView.
                this.webViewHandles.put(webView, handle);
                String activityName = config.activityName;
                List<String> eventIds;
                // A missing eventId gives a null list; otherwise eventId is split on a separator
                // string with String.split's regular-expression rules.
                if (TextUtils.isEmpty(config.eventId)) {
                    s = seqA + 109; seqB = s % 128;
                    if (s % 2 != 0) { throw null; }
                    eventIds = null;
                } else {
                    eventIds = Arrays.asList(config.eventId.split(decodeString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 57881).intern()));
                }
                handle.configure(activityName, eventIds, config.sendData, config.includeNested, config.enabled, config.trackTouch);
                // The session id is the WebView's hash code in hex, so 255 gives ff. viewTrackers
                // is updated last, after the session has been attached.
                handle.setCallback(createCallback()); handle.attach(webView); handle.setId(Integer.toHexString(webView.hashCode())); this.viewTrackers.put(webView, this);
            }
            s = seqA + 95; seqB = s % 128; b = s % 2;
        }
    }

    private WebViewActivityPair<WebView, Activity> createCallback() {
        // Each callback forwards its arguments unchanged to this tracker. Both touch variants go
        // to dispatchEvent, while clicks, loads, scrolls and sends each have their own handler.
        final WebViewTracker tracker = this;
        JsonEventDispatcher.EventCallback<WebView, Activity> callback = new JsonEventDispatcher.EventCallback<WebView, Activity>() {
            @Override
            public final void onClick(JSONObject json, WebView rootView, Activity activity) {

                tracker.handleClick(json, rootView, activity);
            }
            @Override
            public final void onClick(JSONObject json, WebView target, Object extra, Activity activity) {

                tracker.handleClick(json, target, extra, activity);
            }
            @Override
            public final void onLoad(JSONObject json, WebView webView, Activity activity) {

                tracker.handleLoad(json, webView, activity);
            }
            @Override
            public final void onTouch(JSONObject json, WebView webView, Activity activity) {

                tracker.dispatchEvent(json, webView, activity);
            }
            @Override
            public final void onTouch(JSONObject json, WebView webView, Object extra, Activity activity) {

                tracker.dispatchEvent(json, webView, extra, activity);
            }
            @Override
            public final void onScroll(JSONObject json, WebView webView, Activity activity) {

                tracker.handleScroll(json, webView, activity);
            }
            @Override
            public final void onScroll(JSONObject json, WebView webView, Object extra, Activity activity) {

                tracker.handleScroll(json, webView, extra, activity);
            }
            @Override
            public final void onSend(JSONObject json, WebView webView, Activity activity) {

                tracker.handleSend(json, webView, activity);
            }
        };
        int s = seqA + 33;
        seqB = s % 128;
        int b = s % 2;
        return callback;
    }

    private boolean isEligible(View view) {  
        int s = seqA + 13;
        int secondOrFallback = s % 128;
        seqB = secondOrFallback;
        if (s % 2 != 0) {
            throw null;
        }

        if (this.viewFilter == null) {
            secondOrFallback += 23;
            seqA = secondOrFallback % 128;
            return secondOrFallback % 2 != 0;
        }

        // Both checks must pass; because && short-circuits, accepts is only called after the
        // package check succeeds.
        if (matchesPackage(view, config.packagePrefixes) && this.viewFilter.accepts(view)) {
            int s2 = seqA + 79;
            int secondOrFallback2 = s2 % 128;
            seqB = secondOrFallback2;
            boolean result = (s2 % 2) == 0;
            secondOrFallback2 += 75;
            seqA = secondOrFallback2 % 128;
            if ((secondOrFallback2 % 2) == 0) {
                throw null;
            }
            return result;
        }

        // A failed package or filter check rejects the view.
        return false;
    }

    // Проверяет, начинается ли пакет класса view с одного из префиксов (пустой список пропускает всё)
    private static boolean matchesPackage(View view, List<String> list) {
        int s;
        int b;

        // A null list also lets every view through. Each prefix is first cut to at most three
        // parts, an empty or null result is skipped, and the first prefix the package name starts
        // with returns true.
        if (list != null) {
            s = seqA + 119;
            seqB = s % 128;
            b = s % 2;
            if (!list.isEmpty()) {
                String packageName = view.getClass().getPackage().getName();
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    s = seqA + 95;
                    seqB = s % 128;
                    b = s % 2;

                    String prefix = firstThreeParts(iterator.next());
                    if (!TextUtils.isEmpty(prefix)) {
                        s = seqB + 25;
                        seqA = s % 128;
                        if (s % 2 != 0) {
                            if (!packageName.startsWith(prefix)) {
                                continue;
                            }
                        } else {
                            boolean startsWith = packageName.startsWith(prefix);
                            int var = 84 / 0;
                            if (!startsWith) {
                                continue;
                            }
                        }
                        return true;
                    }
                }

                s = seqA + 49;
                seqB = s % 128;
                if (s % 2 != 0) {
                    int var = 63 / 0;
                }
                // No prefix matched the package name.
                return false;
            }
        }

        return true;
    }

    // Оставляет не более трёх первых частей имени пакета
    private static String firstThreeParts(String input) {
        int s;
        // Input with more than three parts comes back as its first three rejoined, so p1, p2, p3,
        // p4 gives p1, p2, p3 joined by the join separator. Three or fewer parts return the input
        // unchanged, and empty or null input returns null.
        if (!TextUtils.isEmpty(input)) {
            s = seqB + 41;
            seqA = s % 128;
            long startMs = SystemClock.currentThreadTimeMillis();
            List<String> parts = Arrays.asList(
                input.split(decodeString("", 14282 - (startMs < -1L ? -1 : ((startMs == -1L) ? 0 : 1))).intern())
            );

            if (parts.size() > 3) {
                return TextUtils.join(
                    decodeString("", 65267 - TextUtils.indexOf("", "")).intern(),
                    parts.subList(0, 3)
                );
            }

            s = seqB + 119;
            seqA = s % 128;
            if (s % 2 == 0) {
                int var = 95 / 0;
            }
            return input;
        }

        s = seqB + 17;
        seqA = s % 128;
        if (s % 2 == 0) {
            throw null;
        }
        return null;
    }

    // Расшифровка строки операцией XOR с ключом
    private static String decodeString(String input, int salt) {
        // Each output char is the input char XOR index * salt XOR xorKey, cut to 16 bits. At index
        // 0 the product is 0, so the first character depends only on xorKey. The mask at each
        // position does not depend on the data, so running the output through again with the same
        // salt restores the input.
        char[] data = input != null ? input.toCharArray() : null;
        // CipherState's key and index are shared statics, so the loop holds its lock.
        synchronized (CipherState.lock) {
            CipherState.key = salt;
            char[] out = new char[data.length];
            for (CipherState.index = 0; CipherState.index < data.length; CipherState.index++) {
                out[CipherState.index] = (char) (data[CipherState.index] ^ CipherState.index * CipherState.key ^ xorKey);
            }
            return new String(out);
        }
    }
}
