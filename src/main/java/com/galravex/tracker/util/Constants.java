/*
 * Holds the tracker status enum that TrackManager keeps in a volatile field.
 */
package com.galravex.tracker.util;

public class Constants {

    /**
     * UNKNOWN before the start, HAS_PERMISSION or NO_PERMISSION after it, DONE once the STS token
     * has arrived.
     */
    public enum InitStatus {
        UNKNOWN, HAS_PERMISSION, NO_PERMISSION, DONE
    }
}
