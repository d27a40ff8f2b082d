/*
 * Handles the server's reply to an event upload. Success only logs. Failure first asks for a new
 * STS token on a 401, then adds device, network type, SDK and app versions, app id and, if set,
 * the channel to the event map. It then turns the map into JSON and stores it locally through
 * StatisRoomManager.
 */
package com.galravex.statistics.constant

import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.StatisRoomManager
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils

/**
 * @description: 发送事件的回调
 *
 */
class SendEventDataCallback(private val map: MutableMap<String, Any>) :
    BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        Log.e("StatisticsConstant", "onRequestSuccess: ")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e("StatisticsConstant", "onRequestDefeat: ${data?.code}")
        // A 401 triggers a token refresh, but the event is still enriched and cached below.
        if (data != null && data.code == 401) {
            //Token 过期
            StatisConstant.refreshStsToken()
        }
        map["device"] = DeviceInfoConstant.getDeviceInfo()
        val netWorkInfo = GMNetworkUtils.getNetworkType(SDKContextHolder.getContext())
        map["net_type"] = netWorkInfo
        map["sdk_ver"] = "1.1.1"
        val versionName = GMAppVersionUtils.getVersionName(SDKContextHolder.getContext())
        map["app_ver"] = versionName
        map["appid"] = SDKConstant.SDK_APP_ID
        if ("" != SDKConstant.SDK_CHANNEL) {
            map["channel"] = SDKConstant.SDK_CHANNEL
        }
        val dataString = JsonUtils.ObjectToJson(map)
        // 失败的事件缓存到本地，play_game 事件除外
        if (map.toString().indexOf("play_game") == -1) {
            // The test scans the text of the whole map, so play_game in any key or value, not only
            // the event name, skips caching.
            StatisRoomManager.insertInfo(dataString)
        }
    }
}
