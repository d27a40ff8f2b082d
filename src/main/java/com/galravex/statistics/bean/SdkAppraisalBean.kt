package com.galravex.statistics.bean

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * @description: SDK 评估接口返回
 *
 */
data class SdkAppraisalBean(

    @JsonProperty("login")
    //是否接入登录
    var login: Int = 0,

    @JsonProperty("statistical")
    //是否接入数据统计
    var statistical: Int = 0,

    @JsonProperty("pay")
    //是否接入支付
    var pay: Int = 0,

    @JsonProperty("tripartite")
    //是否接入三方登录
    var tripartite: Int = 0,

    @JsonProperty("tracker")
    //是否接入逻辑追踪
    var tracker: Int = 0,

    @JsonProperty("nrmf")
    //网络压测采样率
    var netSampleRate: Int = 0,

    @JsonProperty("sts_token")
    var stsToken: StsTokenBean? = null
)
