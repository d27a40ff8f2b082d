/*
 * Uploads the stack traces cached in the local database as one JSON batch. Each LogStackEntity
 * becomes a TrackBean of type "trace", with its millisecond time formatted as yyyy-MM-dd HH:mm:ss.
 * The batch carries fixed product, channel, version and id values, along with live device brand,
 * model, id, OS version and language. The list read at the start is kept for the success callback,
 * so rows inserted while the request runs stay cached.
 */
package com.galravex.tracker.constant

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.db.DataBaseManager
import com.galravex.lib.db.entity.LogStackEntity
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.TimeUtils
import com.galravex.lib.util.deviceutils.SystemInfoUtils
import com.galravex.lib.util.deviceutils.SystemManager
import com.galravex.tracker.bean.TrackBean
import com.galravex.tracker.request.LogStackRequest

object TrackConstant {

    /**
     * Uploads every cached stack trace in one request, then deletes the rows the server took.
     */
    @JvmStatic
    fun uploadTrack() {
        val logStackDao = DataBaseManager.getInstance().logStackDao()
        // If the table is empty, a request is still sent, and its events list is empty.
        val logStackBeanList: MutableList<LogStackEntity> = logStackDao.findAll()
        val jsonMap: MutableMap<String, Any> = HashMap()
        val trackList = mutableListOf<TrackBean>()
        for (logStack in logStackBeanList) {
            val toDate = TimeUtils.timeMillToDate(logStack.time, "yyyy-MM-dd HH:mm:ss")
            trackList.add(TrackBean(toDate, "trace", logStack.stack))
        }
        jsonMap["events"] = trackList
        jsonMap["product"] = "sdk"
        jsonMap["channel"] = "1000"
        jsonMap["ver"] = "1.0.2"
        jsonMap["sid"] = "1000"
        jsonMap["uid"] = "1000"
        jsonMap["ct"] = "android"
        // The brand and model are joined with a colon, as "brand:model".
        jsonMap["device"] = SystemManager.getDeviceBrand() + ":" + SystemManager.getSystemModel()
        jsonMap["di"] = SystemInfoUtils.getDeviceId(SDKContextHolder.getContext())
        jsonMap["os"] = SystemManager.getSystemVersion()
        jsonMap["lang"] = SystemManager.getSystemLanguage()
        val logStackRequest = LogStackRequest()
        // Only the rows sent are cleared, and only once the server has taken them.
        logStackRequest.setCallback(object : BaseHttpRequest.Callback<ResponseBean<*>>() {
            override fun onRequestSuccess(result: ResponseBean<*>?) {
                logStackDao.delete(logStackBeanList)
            }

            // On failure no rows are deleted, so the next call sends them again along with any
            // newer ones.
            override fun onRequestDefeat(result: ResponseBean<*>?) {
            }
        })
        logStackRequest.sendPostJsonRequest(jsonMap)
    }
}
