/*
 * Reads the app's own version name from the package manager; a missing name or any failed lookup
 * becomes an empty string.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;

public class GMAppVersionUtils {

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
