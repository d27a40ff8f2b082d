/*
 * Reads the device brand, model and OS release from Build, and the default locale's language code,
 * such as en, on every call.
 */
package com.galravex.lib.util.deviceutils;

import android.os.Build;

import java.util.Locale;

public class SystemManager {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
