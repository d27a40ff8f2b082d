/*
 * Pulls a status code out of an event map and copes with a missing, textual or non-numeric value.
 */
package com.galravex.tracker.util;

import java.util.Map;

public class TrackUtil {

    /**
     * The event's status_code as a number; 0 when it is missing or not a number.
     */
    public static int getStatusCodeFromMap(Map<String, Object> map) {
        Object code = map == null ? null : map.get("status_code");
        try {
            // Numbers are truncated by intValue, 3.9 giving 3; text is trimmed, " 404 " giving
            // 404; null becomes the text null, which fails to parse and gives 0.
            return code instanceof Number ? ((Number) code).intValue() : Integer.parseInt(String.valueOf(code).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
