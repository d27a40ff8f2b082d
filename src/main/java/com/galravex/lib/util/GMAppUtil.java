/*
 * Answers one question about process state from ActivityManager's list of running app processes.
 */
package com.galravex.lib.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class GMAppUtil {

    /**
     * Whether this app's process is in the foreground.
     */
    public static boolean isForegroundApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list leads to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // Only the first process named after the package decides. Any importance other
                    // than IMPORTANCE_FOREGROUND, IMPORTANCE_VISIBLE for example, returns false.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
