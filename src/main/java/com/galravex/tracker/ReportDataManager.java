/*
 * Collects tracking events, adds shared device and app fields to each one, and either queues it in
 * a local table or uploads it at once, depending on the init status held by TrackManager.
 * startStsTokenRequest fetches upload credentials and writes them into SDKConstant. It also builds
 * HttpConstant.trackUrl, sets the status to DONE and then flushes the queued rows through
 * toTrackUploadWithDB. Events are queued while the status is UNKNOWN or HAS_PERMISSION and are
 * sent directly otherwise, subject to a status-code sampling rule. reportFilter lets the network
 * layer skip the SDK's own requests, and get() returns the single shared instance.
 */
package com.galravex.tracker;

import android.text.TextUtils;
import android.util.Log;

import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.DataBaseManager;
import com.galravex.lib.db.dao.TrackLogDao;
import com.galravex.lib.db.entity.TrackLogEntity;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.net.BaseHttpRequest;
import com.galravex.lib.network.utils.JsonUtils;
import com.galravex.lib.util.GMAppUtil;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;
import com.galravex.tracker.bean.StsToken;
import com.galravex.tracker.bean.TrackOptions;
import com.galravex.tracker.impl.UploadDataTrackImpl;
import com.galravex.tracker.interfaces.IUploadCallback;
import com.galravex.tracker.request.StsTokenRequest;
import com.galravex.tracker.util.Constants;
import com.galravex.tracker.util.TrackLog;
import com.galravex.tracker.util.TrackUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataManager implements IUploadCallback{

    /**
     * Compared by exact equality in reportFilter, so only this precise string is matched, with no
     * query parameters or other base URL.
     */
    private final String mStsTokenUrl = HttpConstant.appraisalUrl + "/api/v1/app/stsToken";

    /**
     * Substrings checked against request URLs. It is null after release, and checkBlackList then
     * returns false for every URL.
     */
    private List<String> mBlackListUrls;

    //是否重新请求token
    public boolean mIsRefreshToken = false;

    /**
     * Private, so the only instance is the one InstanceHolder builds. The log service host is
     * blacklisted from the start so that upload requests are not themselves reported.
     */
    private ReportDataManager() {
        addBlackListUrl("log.aliyuncs.com");
    }

    /**
     * 请求阿里云 STSToken 用于连接阿里云服务器进行上传日志
     */
    public void startStsTokenRequest() {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "apm");
        StsTokenRequest request = new StsTokenRequest();
        request.setCallback(new BaseHttpRequest.Callback<ResponseBean<StsToken>>() {
            @Override
            public void onRequestSuccess(ResponseBean<StsToken> responseBean) {
                // On a null body or null data nothing changes, so the init status stays as it was
                // and queued rows stay in the table until a later request succeeds.
                if (responseBean != null && responseBean.getData() != null) {
                    StsToken stsToken = responseBean.getData();
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID(stsToken.accessKeyId);
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(stsToken.accessKeySecret);
                    SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN(stsToken.securityToken);
                    SDKConstant.INSTANCE.setALIYUN_PROJECT(stsToken.project);
                    SDKConstant.INSTANCE.setALIYUN_ENDPOINT(stsToken.endpoint);
                    SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM(stsToken.logStore);
                    HttpConstant.trackUrl = "https://" + SDKConstant.INSTANCE.getALIYUN_PROJECT() + "." + SDKConstant.INSTANCE.getALIYUN_ENDPOINT();
                    // The status must be DONE before the flush, because isInSampleRateWithCode
                    // admits codes below 404 only when the status is DONE.
                    TrackManager.setInitStatus(Constants.InitStatus.DONE);
                    toTrackUploadWithDB();
                }
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
            }
        });
        request.sendPostJsonRequest(params);
    }

    /**
     * 上报数据入口
     *
     * @param eventType 事件类型
     */
    public void toTrackUpload(String eventType, Map<String, Object> eventContent) {


        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("event_type", eventType);
        paramsMap.put("event_content", eventContent);
        addBasicParams(paramsMap);
        // UNKNOWN and HAS_PERMISSION mean the credentials are not ready yet, so the event is
        // stored for toTrackUploadWithDB. Its sampling check is deferred until that flush.
        Constants.InitStatus status = TrackManager.initStatus();
        if (status == Constants.InitStatus.UNKNOWN || status == Constants.InitStatus.HAS_PERMISSION) {
            TrackLogEntity entity = new TrackLogEntity();
            entity.setParamJson(JsonUtils.ObjectToJson(paramsMap));
            DataBaseManager.getInstance().trackLogDao().insert(entity);
        } else if (isInSampleRateWithCode(TrackUtil.getStatusCodeFromMap(eventContent))) {
            new UploadDataTrackImpl().onUploadTrackData(paramsMap);
        }

    }

    /**
     * 上报数据库存储到阿里云
     */
    public void toTrackUploadWithDB(){
        // Each stored row is checked again against the sampling rule, using the status_code parsed
        // back out of its saved JSON.
        TrackLogDao dao = DataBaseManager.getInstance().trackLogDao();
        List<TrackLogEntity> entities = dao.findAll();
        if (entities != null && !entities.isEmpty()){
            List<String> tempList = new ArrayList<>();
            for (TrackLogEntity entity : entities) {
                String paramsJson = entity.getParamJson();
                // A row without a status_code reads as 0, so it passes only in a sampled session
                // whose status is DONE.
                if (isInSampleRateWithCode(getCodeWithJson(paramsJson))){
                    tempList.add(paramsJson);
                    TrackLog.i("db可上报：" + entity);
                } else {
                    TrackLog.i("db被过滤：" + entity);
                }
            }
            // The rows read here are cleared, filtered ones included; a row inserted after findAll
            // stays for the next flush. tempList is the only copy handed to the upload.
            dao.delete(entities);
            if (!tempList.isEmpty()){
                new UploadDataTrackImpl().onBatchUploadTrackData(tempList);
            }
        }
    }

    /**
     * 清空数据库中所有未上传的数据
     */
    public void deleteAllDataForDB(){
        // Drops every queued event without sending it.
        DataBaseManager.getInstance().trackLogDao().deleteAll();
    }

    /**
     * 过滤器，用于过滤 SDK 自身的请求数据，防止递归
     */
    public boolean reportFilter(String url) {

        // A true result means the URL must not be tracked.
        if (TrackManager.initStatus() == Constants.InitStatus.NO_PERMISSION) {
            Log.i("Track_Log", "没有性能监控模块权限,url=" + url);
            return true;
        }

        if (checkBlackList(url)) {
            return true;
        }

        // Only the first token request after mIsRefreshToken is set is skipped; later requests to
        // the same URL are reported.
        if (mStsTokenUrl.equals(url)) {
            if (mIsRefreshToken) {
                mIsRefreshToken = false;
                return true;
            }

        }

        return false;

    }

    /**
     * 判断是否采样
     */
    public boolean decideIsInSampleRate(int sampleRate) {

        boolean isInSampleRate = false;
        try {
            // 采集率：0~100
            // random随机数，[1, 100]
            int random = SecureRandom.getInstance("SHA1PRNG").nextInt(100) + 1;
            TrackLog.i("random=" + random + ",netSampleRate=" + sampleRate);
            if (random <= sampleRate) {
                isInSampleRate = true;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return isInSampleRate;

    }

    /**
     * 设置基础公共信息
     */
    private void addBasicParams(Map<String, Object> eventData) {

        if (eventData == null) {
            eventData = new LinkedHashMap<>();
        }
        // The shared fields go into the same map after event_type and event_content, and the
        // LinkedHashMap keeps that key order in the JSON.
        eventData.put("device", DeviceInfoConstant.getDeviceInfoV2(TrackManager.getContext()));
        eventData.put("sdk_ver", "1.1.1");
        String versionName = GMAppVersionUtils.getVersionName(TrackManager.getContext());
        eventData.put("app_ver", versionName);

        eventData.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
        String channel = SDKConstant.INSTANCE.getSDK_CHANNEL();
        // An empty channel leaves the key out instead of sending an empty value.
        if (!"".equals(channel)) {
            eventData.put("channel", channel);
        }
        eventData.put("app_package", HttpConstant.SDK_PACK_NAME);
        TrackOptions options = TrackManager.getTrackOptions();
        // Missing options or empty ids are sent as the literal text null, so both keys are always
        // present.
        eventData.put("user_id", options != null ? toNullString(options.userId) : "null");
        eventData.put("server_id", options != null ? toNullString(options.serverId) : "null");
        eventData.put("is_front", GMAppUtil.isForegroundApp(TrackManager.getContext()) ? 1 : 0);
        // Whole seconds since TrackManager's recorded start, cut by integer division; for example,
        // 90500 ms gives 90.
        eventData.put("use_time", (System.currentTimeMillis() - TrackManager.getStartSDKTime()) / 1000);

    }

    private String toNullString(String str) {
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * 在采样范围内
     */
    private boolean isInSampleRateWithCode(int code) {
        // Codes of 404 and above are always kept. Lower codes, including 0 for a missing code,
        // pass only in a sampled session whose status is DONE. Example: 500 passes under any
        // status, while 200 passes only when sampled and DONE.
        return code >= 404 || (TrackManager.inSampleRate() && TrackManager.initStatus() == Constants.InitStatus.DONE);
    }

    /**
     * 不在采样范围内,正常的数据
     */
    public boolean isNotInSampleRateWithNormal(int code) {
        // True for a code below 404 that is dropped only because the session is unsampled while
        // the status is DONE.
        return code < 404 && !TrackManager.inSampleRate() && TrackManager.initStatus() == Constants.InitStatus.DONE;
    }

    /**
     * 从 json 中获取 event_content status_code
     */
    private int getCodeWithJson(String json) {
        // Returns 0 for empty text, unparsable JSON, a missing event_content object, or a missing
        // or non-numeric status_code, since optInt falls back to 0.
        int code = 0;
        if (TextUtils.isEmpty(json)) {
            return code;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject contentObject = jsonObject.optJSONObject("event_content");
            if (contentObject != null) {
                code = contentObject.optInt("status_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * 添加黑名单请求,用于过滤 SDK 自身的请求数据，防止递归
     */
    private void addBlackListUrl(String blackRequest) {
        if (mBlackListUrls == null) {
            mBlackListUrls = new ArrayList<>();
        }
        mBlackListUrls.add(blackRequest);
    }

    private boolean checkBlackList(String urlStr) {
        if (mBlackListUrls != null && !mBlackListUrls.isEmpty() && !TextUtils.isEmpty(urlStr)) {
            for (String blackRequest : mBlackListUrls) {
                // Plain substring match, so a listed host anywhere in the URL causes it to be
                // filtered.
                if (urlStr.contains(blackRequest)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Once released, the blacklist is not rebuilt, because addBlackListUrl is called only from the
     * constructor.
     */
    public void release() {

        if (mBlackListUrls != null) {
            mBlackListUrls.clear();
            mBlackListUrls = null;
        }

    }

    public static ReportDataManager get() {
        return InstanceHolder.instance;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFail() {
    }

    /**
     * The holder class is initialized on the first call to get(), and class initialization makes
     * sure the instance is built only once, even across threads.
     */
    private static final class InstanceHolder {
        private static final ReportDataManager instance = new ReportDataManager();
    }

}
