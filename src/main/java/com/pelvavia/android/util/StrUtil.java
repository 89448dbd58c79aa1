/*
 * Gathers the SDK's string conventions in one place: tag lists, "&" joins, composite keys and UTC
 * timestamps. All methods are static. The pattern is compiled once and shared, while a new
 * SimpleDateFormat is built per call, so no formatter instance is shared between callers.
 */
package com.pelvavia.android.util;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * String helpers of the push SDK.
 *
 * Tag lists travel as one string joined with {@link #TAG_SEPARATOR} (","), which
 * getJsonArrayFromString splits again. Keys made by codeKey join their parts with
 * {@link #KEY_SEPARATOR} ("@"): codeKey(id, pkg) ends with pkg, and getKeyWithoutPackage(key, pkg) gives id back.
 */
public final class StrUtil {
    public static final String TAG_SEPARATOR = ",";
    public static final String KEY_SEPARATOR = "@";

    /**
     * The pattern is anchored at both ends and uses +, so every character must come from the set
     * and an empty string fails.
     */
    private static final Pattern LNCC = Pattern.compile("^[A-Za-z0-9._\\-]+$");

    private StrUtil() {}

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when the string is made only of letters, digits and ". - _" (and is not empty). */
    public static boolean valideStringOnlyHasLNCC(String str) {
        return str != null && LNCC.matcher(str).matches();
    }

    /**
     * An empty list gives an empty string, and an item that contains a comma splits apart again
     * when read back.
     */
    public static String getStringFromList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(TAG_SEPARATOR);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static JSONArray getJsonArrayFromString(String str) {
        JSONArray array = new JSONArray();
        // Each item is put as a string, so "a,,b" gives ["a","","b"].
        for (String item : spliteString(str, TAG_SEPARATOR)) {
            array.put(item);
        }
        return array;
    }

    /** Splits on the literal separator; an empty or null string gives an empty list. */
    public static List<String> spliteString(String str, String separator) {
        List<String> list = new ArrayList<String>();
        if (isEmpty(str)) {
            return list;
        }
        // Pattern.quote makes separators such as "." or "|" literal. String.split drops trailing
        // empty items, so "a,b," gives [a, b] while "a,,b" keeps the middle empty item.
        for (String item : str.split(Pattern.quote(separator))) {
            list.add(item);
        }
        return list;
    }

    /** Joins the items with "&". */
    public static String link(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append("&");
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /** Joins the parts into one key, e.g. codeKey("7", "com.app") = "7@com.app". */
    public static String codeKey(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(KEY_SEPARATOR);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** The key without its trailing package part: getKeyWithoutPackage(codeKey(id, pkg), pkg) = id. */
    public static String getKeyWithoutPackage(String key, String pkg) {
        int index = key.lastIndexOf(KEY_SEPARATOR + pkg);
        return index < 0 ? key : key.substring(0, index);
    }

    /** The first part of a key, e.g. the trigger id of codeKey(triggerId, fenceId, name). */
    public static String getFirstKeyPart(String key) {
        int index = key.indexOf(KEY_SEPARATOR);
        // A key without a separator is its own first part.
        return index < 0 ? key : key.substring(0, index);
    }

    /** The second part of a key, e.g. the fence id of codeKey(triggerId, fenceId, name). */
    public static String getSecondKeyPart(String key) {
        List<String> parts = spliteString(key, KEY_SEPARATOR);
        return parts.size() > 1 ? parts.get(1) : "";
    }

    /** ISO 8601 in UTC, e.g. "2014-03-01T08:30:00.000Z". */
    public static String getTimeStringISO8601(Date date) {
        // The literal 'Z' is correct only because the formatter's zone is set to UTC on the next
        // line. Locale.US keeps the digits ASCII on any device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getUTCTimeString() {
        return getTimeStringISO8601(new Date());
    }
}
