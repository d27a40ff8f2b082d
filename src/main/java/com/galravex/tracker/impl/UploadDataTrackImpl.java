/*
 * Sends tracker data to the log store: single maps, batches of JSON strings and crash stacks all
 * end in upload, which builds a fresh request for each record. Every request reports to the one
 * callback held in mUploadCallback, so the callback learns each record's outcome but not which
 * record it was; while no callback is set, outcomes are dropped.
 */
package com.galravex.tracker.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.BaseHttpRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.utils.JsonUtils;
import com.galravex.tracker.interfaces.IUploadCallback;
import com.galravex.tracker.interfaces.UploadDataTrack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads to the log store that the STS token names, one record a request, then tells its
 * callback.
 */
public class UploadDataTrackImpl implements UploadDataTrack {

    private IUploadCallback mUploadCallback;

    @Override
    public void setUploadCallback(IUploadCallback callback) {
        mUploadCallback = callback;
    }

    @Override
    public void onUploadTrackData(Map<String, Object> params) {
        upload(params);
    }

    @Override
    public void onBatchUploadTrackData(List<String> paramsJsonList) {
        for (String json : paramsJsonList) {
            // Each string is parsed on its own; one that does not give a map is skipped, and the
            // rest still go out.
            Map<String, Object> params = JsonUtils.jsonToObject(json, new TypeReference<Map<String, Object>>() {
            });
            if (params != null) {
                upload(params);
            }
        }
    }

    @Override
    public void onUploadCrashInfo(String stack) {
        Map<String, Object> params = new LinkedHashMap<>();
        // A crash travels as an ordinary record, with the stack as its event_content.
        params.put("event_type", "crash");
        params.put("event_content", stack);
        upload(params);
    }

    private void upload(Map<String, Object> params) {
        BaseHttpRequest<ResponseBean> request = new BaseHttpRequest<ResponseBean>() {
            @Override
            protected TypeReference setTypeReference() {
                // No type reference: the reply body is not read into a typed bean.
                return null;
            }

            @Override
            protected String getUrl() {
                // The host comes from HttpConstant.trackUrl and the store name from SDKConstant,
                // both shared statics.
                return HttpConstant.trackUrl + "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/track";
            }
        };
        // The log store answers with a bare HTTP status, not the SDK server's ResponseBean.
        request.setIsParse(false);
        request.setCallback(new BaseHttpRequest.Callback<ResponseBean>() {
            @Override
            public void onRequestSuccess(ResponseBean result) {
                if (mUploadCallback != null) mUploadCallback.onSuccess();
            }

            @Override
            public void onRequestDefeat(ResponseBean result) {
                if (mUploadCallback != null) mUploadCallback.onFail();
            }
        });
        request.sendAliYunPostRequest(params);
    }
}
