/*
 * Shares one static context across the SDK; getContext returns null until GMSDKUtil.init has
 * called setContext.
 */
package com.galravex.lib;

import android.content.Context;

/**
 * Holds the application context that GMSDKUtil.init was given.
 */
public class SDKContextHolder {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    static void setContext(Context context) {
        sContext = context;
    }
}
