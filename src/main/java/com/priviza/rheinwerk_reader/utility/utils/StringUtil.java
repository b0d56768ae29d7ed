/*
 * Two text helpers: English ordinal labels for editions, and HTML turned into plain text.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * English ordinal edition text, e.g. "2nd edition"; "" for no edition.
     */
    public static String convertEditionNumberToString(Context context, int editionNumber) {
        // Zero and negative numbers mean there is no edition.
        if (editionNumber <= 0) return "";
        String suffix;
        int lastTwo = editionNumber % 100;
        // 11 to 13 take "th" whatever their last digit: 12 gives "12th" and 112 gives "112th",
        // while 22 gives "22nd".
        if (lastTwo >= 11 && lastTwo <= 13) {
            suffix = "th";
        } else {
            switch (editionNumber % 10) {
                case 1: suffix = "st"; break;
                case 2: suffix = "nd"; break;
                case 3: suffix = "rd"; break;
                default: suffix = "th";
            }
        }
        return editionNumber + suffix + " edition";
    }

    @SuppressWarnings("deprecation")
    public static String fromHtml(String html) {
        if (html == null) return "";
        // From Android N the overload with flags is used, and legacy mode matches what the older
        // one-argument call does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(html).toString();
    }
}
