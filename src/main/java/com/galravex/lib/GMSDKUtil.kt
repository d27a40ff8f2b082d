/*
 * Stores the application context for the rest of the SDK, rather than the context passed in, and
 * then records that init has run.
 */
package com.galravex.lib

import android.content.Context

/**
 * The SDK's start: a game calls init with its context before any other call.
 */
object GMSDKUtil {

    var inited = false

    fun init(context: Context) {
        SDKContextHolder.setContext(context.applicationContext)
        inited = true
    }
}
