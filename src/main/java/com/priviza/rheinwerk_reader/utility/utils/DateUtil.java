/*
 * Static helpers that read server date strings by trying a fixed list of patterns, and that format
 * dates in UTC. parseServerDate is shared by convertDateFormatToString and isAfterEndDate, while
 * getDateFromDateString parses with a single pattern chosen by the caller.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server dates are ISO-8601 (with or without millis and offset) or plain yyyy-MM-dd; dates without
 * an offset are UTC.
 */
public final class DateUtil {

    /**
     * Order matters because parse accepts a matching prefix. With "yyyy-MM-dd" first, a full
     * timestamp would match only its date part and lose the time, so the longer forms come first.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    private DateUtil() {
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Fixing the zone makes forms without an offset read as UTC, while the XXX forms use their
        // own offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseServerDate(String date) {
        if (date == null) return null;
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat format = utcFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            try {
                // Trimmed so that surrounding whitespace does not make every pattern fail.
                return format.parse(date.trim());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        // Returns null when no pattern fits, including for blank input.
        return null;
    }

    public static String convertDateFormatToString(String date, String outPattern) {
        Date parsed = parseServerDate(date);
        // The output is in UTC too, so an input carrying "+02:00" is shifted two hours back.
        return parsed == null ? "" : utcFormat(outPattern).format(parsed);
    }

    /**
     * False when either date cannot be read, so books are kept.
     */
    public static boolean isAfterEndDate(String currentDate, String endDate) {
        Date current = parseServerDate(currentDate);
        Date end = parseServerDate(endDate);
        return current != null && end != null && current.after(end);
    }

    public static long getCurrentUTCTimeInMilliSeconds() {
        // Epoch milliseconds do not depend on a zone, so no conversion is needed.
        return System.currentTimeMillis();
    }

    public static String getDateStringFromDateInGMT(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Parses in UTC; a date that cannot be read becomes the epoch.
     */
    public static Date getDateFromDateString(String date, String pattern) {
        try {
            return utcFormat(pattern).parse(date);
        } catch (ParseException | NullPointerException e) {
            // A null date or pattern also ends here, through the NullPointerException branch.
            return new Date(0);
        }
    }

    public static String getCurrentTimeWithTimeZone() {
        // The 'Z' is a literal, which matches because the formatter's zone is UTC.
        return utcFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
    }
}
