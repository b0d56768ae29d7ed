/*
 * Turns a failed network call into its HTTP status. Retrofit's HttpException gives the code
 * directly; for any other error the message is searched for "HTTP " followed by three digits.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.HttpException;

public final class NetworkErrorUtil {

    private static final Pattern HTTP_CODE = Pattern.compile("HTTP (\\d{3})");

    private NetworkErrorUtil() {
    }

    /**
     * The HTTP status of a failed request, 0 when the error carries none (e.g. no connection).
     */
    public static int ConvertErrorMessageToStatusCode(Throwable error) {
        if (error instanceof HttpException) {
            return ((HttpException) error).code();
        }
        String message = error == null ? null : error.getMessage();
        if (message != null) {
            Matcher matcher = HTTP_CODE.matcher(message);
            // find matches anywhere in the message, so "Response HTTP 503 Service Unavailable"
            // gives 503.
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return 0;
    }
}
