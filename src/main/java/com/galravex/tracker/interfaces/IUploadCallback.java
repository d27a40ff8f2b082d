/*
 * Receives one call per upload request, onSuccess or onFail, with no details.
 */
package com.galravex.tracker.interfaces;

public interface IUploadCallback {

    void onSuccess();

    void onFail();
}
