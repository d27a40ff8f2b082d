/*
 * CrashHandlers.init hands CrashErrorManager an UploadDataTrackImpl, which sends each map, JSON
 * entry or stack as its own request.
 */
package com.galravex.tracker.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Uploads tracker events and crash stacks, and tells its callback how each upload ended.
 */
public interface UploadDataTrack {

    void setUploadCallback(IUploadCallback callback);

    void onUploadTrackData(Map<String, Object> params);

    void onBatchUploadTrackData(List<String> paramsJsonList);

    void onUploadCrashInfo(String stack);
}
