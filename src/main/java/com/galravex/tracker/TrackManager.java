/*
 * Starts the tracker from the server's appraisal and keeps its state in statics that other tracker
 * code reads. init stores the options and start time, decides sampling once from the appraisal's
 * rate, sets the permission status, installs crash capture and, only when tracking is permitted,
 * asks for the STS token.
 */
package com.galravex.tracker;

import android.content.Context;

import com.galravex.lib.SDKContextHolder;
import com.galravex.statistics.bean.SdkAppraisalBean;
import com.galravex.tracker.bean.TrackOptions;
import com.galravex.tracker.crashu.CrashHandlers;
import com.galravex.tracker.util.Constants;

/**
 * The tracker's start and its state. The game calls init after GMSDKUtil.init, with the SDK
 * server's appraisal.
 */
public class TrackManager {

    private static TrackOptions sTrackOptions;

    private static long sStartSDKTime;

    private static boolean sInSampleRate;

    /**
     * volatile so that a change made on another thread, such as DONE once the token has arrived,
     * is seen by every reader at once.
     */
    private static volatile Constants.InitStatus sInitStatus = Constants.InitStatus.UNKNOWN;

    public static void init(TrackOptions options, SdkAppraisalBean appraisal) {
        sTrackOptions = options;
        sStartSDKTime = System.currentTimeMillis();
        ReportDataManager manager = ReportDataManager.get();
        sInSampleRate = manager.decideIsInSampleRate(appraisal.getNetSampleRate());
        boolean permitted = appraisal.getTracker() == 1;
        sInitStatus = permitted ? Constants.InitStatus.HAS_PERMISSION : Constants.InitStatus.NO_PERMISSION;
        // Crash capture is installed whether or not tracking is permitted.
        CrashHandlers.get().init(getContext());
        if (permitted) {
            manager.startStsTokenRequest();
        }
    }

    public static Context getContext() {
        return SDKContextHolder.getContext();
    }

    public static TrackOptions getTrackOptions() {
        return sTrackOptions;
    }

    public static long getStartSDKTime() {
        return sStartSDKTime;
    }

    public static boolean inSampleRate() {
        return sInSampleRate;
    }

    public static Constants.InitStatus initStatus() {
        return sInitStatus;
    }

    public static void setInitStatus(Constants.InitStatus status) {
        sInitStatus = status;
    }
}
