/*
 * Global mutable settings that start as empty strings; HttpRequest reads ALIYUN_SECURITY_TOKEN
 * each time it queues a post to the log store.
 */
package com.galravex.lib.constant

/**
 * The game's ids, and the log store's STS token once it has arrived.
 */
object SDKConstant {
    var SDK_APP_ID: String = ""
    var SDK_CHANNEL: String = ""
    var ALIYUN_ACCESS_KEY_ID: String? = ""
    var ALIYUN_ACCESS_KEY_SECRET: String? = ""
    var ALIYUN_SECURITY_TOKEN: String? = ""
    var ALIYUN_PROJECT: String? = ""
    var ALIYUN_ENDPOINT: String? = ""
    var ALIYUN_LOGSTORE_APM: String? = ""
}
