/*
 * Targets the stsToken path and reads the reply's data as an StsToken.
 */
package com.galravex.tracker.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.network.net.BaseHttpRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.tracker.bean.StsToken;

/**
 * Asks the SDK server for the log store's STS token.
 */
public class StsTokenRequest extends BaseHttpRequest<ResponseBean<StsToken>> {

    @Override
    protected TypeReference setTypeReference() {
        // The anonymous subclass keeps the generic type at run time: a body with code 200 and a
        // data.securityToken of t1 gives an StsToken whose securityToken is t1.
        return new TypeReference<ResponseBean<StsToken>>() {
        };
    }

    @Override
    protected String getUrl() {
        return HttpConstant.appraisalUrl + "/api/v1/app/stsToken";
    }
}
