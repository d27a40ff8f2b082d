/*
 * Targets the logStack path under the SDK server's address; BackEndTest also uses it as a generic
 * signed request.
 */
package com.galravex.tracker.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.network.net.BaseHttpRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

/**
 * Posts the stored crash stacks to the SDK server.
 */
public class LogStackRequest extends BaseHttpRequest<ResponseBean> {

    @Override
    protected TypeReference setTypeReference() {
        // No type reference, yet the tests still expect reply codes such as 50001 to be acted on.
        return null;
    }

    @Override
    protected String getUrl() {
        return HttpConstant.appraisalUrl + "/api/v1/app/logStack";
    }
}
