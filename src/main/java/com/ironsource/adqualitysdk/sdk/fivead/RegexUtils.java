/*
 * Regex and string helpers: a numeric version comparator, match collection over one pattern or a
 * JSON array of patterns, suffix trimming, and length and format checks. The pattern helpers all
 * go through collectMatches, which yields whole matches for group-less patterns and captured
 * groups otherwise; the first-match variants stop after one entry. Fixed pattern pieces used by
 * compareVersions, isMatchingFormat and wrapWithDelimiters come from decodeString, which
 * serializes use of a shared index through a lock.
 */
package com.ironsource.adqualitysdk.sdk.fivead;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class RegexUtils {
    // Packed character table read by decodeString.
    private static char[] encodedChars = {};

    /**
     * Cleans both strings with one regex and splits them with another, then skips the common
     * prefix of equal parts. The first differing parts are compared as integers; if one list is a
     * prefix of the other, the longer list is greater. The result is always -1, 0 or 1.
     */
    public static int compareVersions(String versionFirst, String versionSecond) {
        String[] versionParts1 = versionFirst.replaceAll(decodeString("", false, new int[]{}).intern(), "").split(decodeString(null, true, new int[]{}).intern());
        String[] versionParts2 = versionSecond.replaceAll(decodeString("", false, new int[]{}).intern(), "").split(decodeString(null, true, new int[]{}).intern());
        int index = 0;
        while (index < versionParts1.length && index < versionParts2.length && versionParts1[index].equals(versionParts2[index])) {
            index++;
        }
        if (index < versionParts1.length && index < versionParts2.length) {
            // Example: parts [1,2,10] vs [1,2,9] stop at index 2 and give 1, while [1,2] vs
            // [1,2,0] fall through and give -1. A non-numeric differing part makes Integer.valueOf
            // throw NumberFormatException.
            return Integer.signum(Integer.valueOf(versionParts1[index]).compareTo(Integer.valueOf(versionParts2[index])));
        }
        return Integer.signum(versionParts1.length - versionParts2.length);
    }

    public static List<String> findAllMatches(String content, String pattern) {
        return collectMatches(content, pattern, false);
    }

    /**
     * Matches of earlier patterns come first, and duplicates across patterns are kept.
     */
    public static List<String> findAllInArray(String content, JSONArray patterns) {
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < patterns.length(); i++) {
            resultList.addAll(collectMatches(content, patterns.optString(i), false));
        }
        return resultList;
    }

    /**
     * Patterns are tried in array order, and the first non-null first match is returned. A pattern
     * whose group 1 did not take part in the match yields null here, so the next pattern is tried.
     */
    public static String findFirstInArray(String content, JSONArray patterns, boolean wrapDelimiters) {
        for (int i = 0; i < patterns.length(); i++) {
            String result = findFirstMatch(content, patterns.optString(i), wrapDelimiters);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static String findFirstMatch(String content, String patternStr, boolean wrapDelimiters) {
        if (wrapDelimiters) {
            patternStr = wrapWithDelimiters(patternStr);
        }
        List<String> matches = collectMatches(content, patternStr, true);
        // The first entry may itself be null when the pattern's group 1 did not take part in the
        // match.
        if (matches.size() > 0) {
            return matches.get(0);
        }
        return null;
    }

    private static List<String> collectMatches(String inputText, String patternStr, boolean firstOnly) {
        List<String> result = new ArrayList<>();
        // A malformed pattern makes Pattern.compile throw PatternSyntaxException, which reaches
        // every public caller.
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputText);
        while (matcher.find()) {
            // Group-less patterns contribute the whole match; otherwise only groups 1..n are
            // added, never group 0. For example, pattern (a)(b)? on "a" adds "a" then null.
            if (matcher.groupCount() == 0) {
                result.add(matcher.group());
                if (firstOnly) {
                    // firstOnly stops after the single first entry, both here and inside the group
                    // loop.
                    break;
                }
            } else {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    result.add(matcher.group(i));
                    if (firstOnly) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public static String removeSuffix(String inputText, String removeText) {
        // Drops the last removeText.length() characters whatever they are: ("abc.js", ".js") gives
        // "abc". A removeText longer than inputText makes substring throw.
        String substring = inputText.substring(0, inputText.length() - removeText.length());
        return substring;
    }

    public static boolean isMatchingFormat(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.matches(decodeString("", false, new int[]{}).intern());
    }

    public static boolean isLengthWithin(String value, int maxLength) {
        // True only for lengths 1..maxLength, so a maxLength below 1 always gives false.
        if (TextUtils.isEmpty(value) || value.length() <= 0 || value.length() > maxLength) {
            return false;
        }
        return true;
    }

    private static String wrapWithDelimiters(String pattern) {
        // Null or empty patterns come back unchanged.
        if (TextUtils.isEmpty(pattern)) {
            return pattern;
        }
        // The prefix is added only when missing. The suffix is appended unless the pattern already
        // ends with the string decoded with reverse off.
        if (!pattern.startsWith(decodeString("", true, new int[]{}).intern())) {
            pattern = decodeString("", true, new int[]{}).intern() + pattern;
        }
        if (!pattern.endsWith(decodeString("", false, new int[]{}).intern())) {
            return pattern + decodeString("", true, new int[]{}).intern();
        }
        return pattern;
    }

    // Rebuilds a string from the packed character table: optional bit-driven
    // differencing, rotation, reversal and a constant shift.
    private static String decodeString(String bitKey, boolean reverse, int[] params) {
        // params holds offset, length, shift and rotation into encodedChars, in that order. The
        // steps run as differencing, rotation, reversal and shift, and the order matters because
        // each step reads the previous one's output.
        try {
            byte[] bits = bitKey != null ? bitKey.getBytes("") : null;
            String result;
            synchronized (CharDecodeState.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = encodedChars;
                char[] chars = new char[length];
                System.arraycopy(source, offset, chars, 0, length);
                if (bits != null) {
                    char[] decoded = new char[length];
                    CharDecodeState.index = 0;
                    char previous = '\0';
                    while (CharDecodeState.index < length) {
                        // Each char becomes 2*c + bit - previous decoded char, and only a byte
                        // equal to 1 counts as a set bit; for example c=50, bit 1, previous 40
                        // gives 61.
                        if (bits[CharDecodeState.index] == 1) {
                            decoded[CharDecodeState.index] = (char) ((chars[CharDecodeState.index] << 1) + 1 - previous);
                        } else {
                            decoded[CharDecodeState.index] = (char) ((chars[CharDecodeState.index] << 1) - previous);
                        }
                        previous = decoded[CharDecodeState.index];
                        CharDecodeState.index++;
                    }
                    chars = decoded;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // Left rotation moves the first rotation chars to the end, so "abcde" with
                    // rotation 2 becomes "cdeab".
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    CharDecodeState.index = 0;
                    while (CharDecodeState.index < length) {
                        reversed[CharDecodeState.index] = chars[length - CharDecodeState.index - 1];
                        CharDecodeState.index++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    CharDecodeState.index = 0;
                    while (CharDecodeState.index < length) {
                        // Subtracts params[2], the same value as shift, from every char.
                        chars[CharDecodeState.index] = (char) (chars[CharDecodeState.index] - params[2]);
                        CharDecodeState.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions from getBytes, is rethrown unchanged and
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable propagates as-is;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }
}
