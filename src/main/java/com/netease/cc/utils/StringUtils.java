package com.netease.cc.utils;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern IP_ADDRESS = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
    private static final int VERSION_PART_WIDTH = 10;

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /** A value the server filled: not empty and not the text "null". */
    public static boolean isValid(String str) {
        return isNotBlank(str) && !"null".equalsIgnoreCase(str.trim());
    }

    public static boolean isValidString(String str) {
        return isValid(str);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** True for a non-empty string of decimal digits. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIpAddress(String str) {
        return str != null && IP_ADDRESS.matcher(str.trim()).matches();
    }

    public static boolean isEmailAddress(String str) {
        return str != null && EMAIL_ADDRESS.matcher(str.trim()).matches();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_NUMBER.matcher(str.trim()).matches();
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defaultValue) {
        if (isBlank(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toIntOrDefault(String str, int defaultValue) {
        return toInt(str, defaultValue);
    }

    public static int parseInt(String str) {
        return toInt(str, 0);
    }

    public static int parseInt(String str, int defaultValue) {
        return toInt(str, defaultValue);
    }

    /** The colour of "#rrggbb" / "#aarrggbb", or 0 when the text is no colour. */
    public static int parseColor(String str) {
        try {
            return Color.parseColor(str);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The parsed object, or null when the text is empty or no JSON object. */
    public static JSONObject parseJsonObject(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /** The parsed object, or an empty one when the text is empty or no JSON object. */
    public static JSONObject toJsonObject(String str) {
        JSONObject json = parseJsonObject(str);
        return json != null ? json : new JSONObject();
    }

    /** The parts one after the other; a null part counts as empty. */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    /** The length {@link #concat} of the same parts would have. */
    public static int totalLength(String... parts) {
        int length = 0;
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    length += part.length();
                }
            }
        }
        return length;
    }

    /** The parts joined as they are; callers put the separators in the array. */
    public static String buildParams(String[] parts) {
        return concat(parts);
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }

    /** The first {@code maxLength} characters followed by an ellipsis when the text is longer. */
    public static String truncate(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + "…";
    }

    /** 13812341234 → 138****1234; other text is returned as it is. */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    public static String nullToEmpty(String str) {
        return safeString(str);
    }

    /**
     * Each dotted part left-padded with zeros to one width, so that two normalized versions
     * compare with {@link String#compareTo} in version order ("1.10" after "1.9").
     */
    public static String normalizeVersion(String version) {
        if (isBlank(version)) {
            return "";
        }
        String[] parts = version.trim().split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append('.');
            }
            for (int pad = parts[i].length(); pad < VERSION_PART_WIDTH; pad++) {
                builder.append('0');
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
