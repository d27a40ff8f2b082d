/*
 * Classifies the current connection by asking ConnectivityManager for the active network.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GMNetworkUtils {

    /**
     * WIFI or MOBILE for the active network, NONE without one, UNKNOWN when it cannot be read.
     */
    public static String getNetworkType(Context context) {
        // Any failure, such as a null service or a refused permission, is caught and returned as
        // UNKNOWN.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a connected network counts, and any connected type other than Wi-Fi, Ethernet
            // included, is returned as MOBILE.
            return info == null || !info.isConnected() ? "NONE"
                    : info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
