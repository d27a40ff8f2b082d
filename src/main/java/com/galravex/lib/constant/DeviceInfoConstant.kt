/*
 * Builds colon-joined device description strings from SystemManager and GMNetworkUtils, and reads
 * the device id through the context that SDKContextHolder holds.
 */
package com.galravex.lib.constant

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.lib.util.deviceutils.SystemInfoUtils
import com.galravex.lib.util.deviceutils.SystemManager

object DeviceInfoConstant {

    /**
     * A getter, so each read calls SystemInfoUtils again with the current context; before
     * GMSDKUtil.init that context is null.
     */
    val ANDROID_ID: String?
        get() = SystemInfoUtils.getDeviceId(SDKContextHolder.getContext())

    /** brand:model */
    fun getDeviceInfo(): String = SystemManager.getDeviceBrand() + ":" + SystemManager.getSystemModel()

    /** brand:model:system version:network type */
    @JvmStatic
    fun getDeviceInfoV2(context: Context?): String =
        getDeviceInfo() + ":" + SystemManager.getSystemVersion() + ":" + GMNetworkUtils.getNetworkType(context)
}
