/*
 * Writes info lines to logcat under the fixed tag Track_Log.
 */
package com.galravex.tracker.util;

import android.util.Log;

public class TrackLog {

    public static void i(String msg) {
        Log.i("Track_Log", msg);
    }
}
