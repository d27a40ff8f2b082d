/*
 * Turns epoch milliseconds into text with a caller's pattern; a new formatter per call means no
 * SimpleDateFormat, which is not thread-safe, is shared.
 */
package com.galravex.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a time in milliseconds with the given pattern, in the device's time zone.
     */
    public static String timeMillToDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
