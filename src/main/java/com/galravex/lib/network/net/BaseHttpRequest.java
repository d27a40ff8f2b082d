/*
 * Wraps each outgoing SDK HTTP request. Before every send it makes sure HttpManager is
 * initialised, then adds shared parameters to the caller's map. The addParams path adds account
 * and device identifiers, strips spaces from string values and appends a sign. The addParams2 path
 * adds only plain device and app fields, with no sign. Results come back through the
 * onResponseSuccess and onResponseDefeat overrides, which turn the body into a ResponseBean and
 * pass it, together with any stored parameters, to the Callback set through setCallback.
 */
package com.galravex.lib.network.net;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.common.HttpRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.utils.JsonUtils;
import com.galravex.lib.util.MD5Util;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;
import com.galravex.lib.util.deviceutils.GMNetworkUtils;
import com.galravex.lib.util.oaid.OAIDConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * HTTP请求基类
 * 用于封装网络请求参数逻辑
 */
public abstract class BaseHttpRequest<T> extends HttpRequest {

    private boolean mIsParse = true; // 请求接口后是否解析数据

    /**
     * Read once from the subclass at construction. When it is null, responses are parsed as a
     * plain ResponseBean.
     */
    private final TypeReference mTypeReference;

    /**
     * When this is null, both response handlers return at once and the response is dropped.
     */
    private Callback mCallback;

    /**
     * Put onto the callback before any result is delivered, so callback code can see what was
     * sent.
     */
    private Map<String, Object> mSaveParams;

    public abstract static class Callback<T> {

        private Map<String, Object> saveParams; //Http请求时保存记录下的参数

        public abstract void onRequestSuccess(T result);

        public abstract void onRequestDefeat(ResponseBean result);

        public Map<String, Object> getSaveParams() {
            return saveParams;
        }

        public void setSaveParams(Map<String, Object> saveParams) {
            this.saveParams = saveParams;
        }
    }

    public BaseHttpRequest() {
        // setTypeReference is called from the base constructor, so it runs before subclass fields
        // are initialised and must not rely on them.
        mTypeReference = setTypeReference();
    }

    protected abstract TypeReference setTypeReference();

    private void initIfNeeded() {
        // Initialisation happens on the first send from any request; later sends skip it once
        // HttpManager.isInit is true.
        if (HttpManager.isInit) {
            return;
        }

        HttpManager.init(SDKContextHolder.getContext());
    }

    @Override
    public void sendGetRequest() {
        initIfNeeded();
        // Passing null sends only the common parameters, because addParams creates the map itself.
        super.sendGetRequest(addParams(null));
    }

    @Override
    public void sendGetRequest(Map<String, Object> params) {
        initIfNeeded();
        super.sendGetRequest(addParams(params));
    }

    @Override
    public void sendGetTwoRequest() {
        initIfNeeded();
        // The "Two", AliYun and JSON variants go through addParams2, so they carry the plain
        // device fields but no sign.
        super.sendGetTwoRequest(addParams2(null));
    }

    @Override
    public void sendGetTwoRequest(Map<String, Object> params) {
        initIfNeeded();
        super.sendGetTwoRequest(addParams2(params));
    }

    @Override
    public void sendAliYunPostRequest(Map<String, Object> params) {
        initIfNeeded();
        super.sendAliYunPostRequest(addParams2(params));
    }

    @Override
    public void sendPostRequest() {
        initIfNeeded();
        super.sendPostRequest(addParams(null));
    }

    @Override
    public void sendPostRequest(Map<String, Object> params) {
        initIfNeeded();
        super.sendPostRequest(addParams(params));
    }

    @Override
    public void sendPostJsonRequest(Map<String, Object> params) {
        initIfNeeded();
        super.sendPostJsonRequest(addParams2(params));
    }

    @Override
    public void sendPostJsonRequest(Object obj) {
        initIfNeeded();
        // If the object cannot be turned into a map, it is posted unchanged and no common
        // parameters are added.
        Map<String, Object> params = JsonUtils.objectToMap(obj);
        if (params != null) {
            super.sendPostJsonRequest(addParams2(params));
        } else {
            super.sendPostJsonRequest(obj);
        }
    }

    /**
     * 拼接公共参数
     */
    protected Map<String, Object> addParams2(Map<String, Object> params) {
        // The caller's map is changed in place and returned; a null map starts a fresh HashMap.
        Map<String, Object> map = params;
        if (map == null) map = new HashMap<>();

        map.put("device", DeviceInfoConstant.INSTANCE.getDeviceInfo());
        map.put("net_type", GMNetworkUtils.getNetworkType(SDKContextHolder.getContext()));
        map.put("sdk_ver", "1.1.1");
        map.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getContext()));
        map.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
        // channel is added only when the configured value is non-empty.
        if (!"".equals(SDKConstant.INSTANCE.getSDK_CHANNEL())) {
            map.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
        }
        return map;
    }

    /**
     * 拼接加密参数
     */
    protected Map<String, Object> addParams(Map<String, Object> params) {

        Map<String, Object> result = null;
        try {
            Map<String, Object> map = params;
            if (params == null) {
                map = new HashMap<>();
            }

            // These puts overwrite any keys of the same name that the caller passed.
            map.put("appid", HttpConstant.SDK_APPID);
            map.put("game_id", HttpConstant.SDK_GAME_ID);
            map.put("promote_id", HttpConstant.SDK_PROMOTE_ID);
            map.put("package_name", HttpConstant.SDK_PACK_NAME);
            map.put("oaid", OAIDConstants.OAID);
            map.put("imei", HttpConstant.IMEI);
            map.put("channel_id", HttpConstant.SDK_CHANNEL_ID);
            map.put("is_ad_bag", HttpConstant.SDK_IS_BAG);
            map.put("device_id", DeviceInfoConstant.INSTANCE.getANDROID_ID());

            // The device block is added only after GMSDKUtil reports it has been set up. It is
            // serialised to JSON and then URL-encoded into one string value.
            if (GMSDKUtil.INSTANCE.getInited()) {
                Map<String, Object> m = new HashMap<>();
                m.put("device", DeviceInfoConstant.INSTANCE.getDeviceInfo());
                m.put("net_type", GMNetworkUtils.getNetworkType(SDKContextHolder.getContext()));
                m.put("sdk_ver", "1.1.1");
                m.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getContext()));
                m.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
                if (!"".equals(SDKConstant.INSTANCE.getSDK_CHANNEL())) {
                    m.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
                }
                String data = new JSONObject(m).toString();
                // URL encoding turns spaces into '+', so replaceMap leaves this value's content
                // intact.
                map.put("_device_info", URLEncoder.encode(data, "UTF-8"));
            }

            // replaceMap copies into a new map, so the returned map, and not the caller's, is the
            // one that gets signed and sent.
            result = replaceMap(map);
            String signText = MD5Util.getParamsSerializeString(result);
            // The serialised text has ", " turned into "&" and its braces dropped; a text such as
            // {a=1, b=2} becomes a=1&b=2 before signing.
            signText = signText.replace(", ", "&")
                    .replace("{", "")
                    .replace("}", "");
            String sign = MD5Util.hmacSha1Encrypt(signText, HttpConstant.SDK_SHA1Key);
            // sign is added after the text is built, so it is not part of what it signs.
            result.put("sign", sign);
        } catch (Exception e) {
            // The exception is only printed. The return value is then null if it was thrown before
            // replaceMap, and otherwise the copied map, possibly without sign.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onResponseSuccess(int statusCode, String responseString) {
        if (mCallback == null) return;

        // Stored parameters go onto the callback first, so they are in place for whichever result
        // is delivered.
        mCallback.setSaveParams(mSaveParams);

        if (statusCode == 200) {
            if (mIsParse) { // 是否解析数据
                ResponseBean jsonData = null;
                if (mTypeReference != null) {
                    // The typed parse is tried first. If it fails, or the body's code is not 200,
                    // the body is reparsed as a plain ResponseBean so the error code and message
                    // still reach the callback. For example, a body with code 50002 parses as
                    // typed, fails the 200 check, is reparsed, logs the user out through
                    // errorHandle, and is then reported as a failure.
                    jsonData = (ResponseBean) JsonUtils.jsonToObject(responseString, mTypeReference);
                    if (jsonData == null || jsonData.getCode() != 200) {
                        jsonData = JsonUtils.jsonToObject(responseString, new TypeReference<ResponseBean>() {
                        });
                        // -2 marks a body that could not be parsed at all, as distinct from -1 for
                        // a failed request.
                        if (jsonData == null) {
                            ResponseBean responseBean = new ResponseBean();
                            responseBean.setCode(-2);
                            responseBean.setMsg("数据异常");
                            mCallback.onRequestDefeat(responseBean);
                            return;
                        }
                        errorHandle(jsonData.getCode(), jsonData.getMsg());
                        mCallback.onRequestDefeat(jsonData);
                    } else {
                        mCallback.onRequestSuccess(jsonData);
                    }
                    // This return keeps the typed path from falling through to the untyped parse
                    // below.
                    return;
                }

                jsonData = JsonUtils.jsonToObject(responseString, new TypeReference<ResponseBean>() {
                });
                if (jsonData != null) {
                    int code = jsonData.getCode();
                    if (code == 200) {
                        mCallback.onRequestSuccess(jsonData);
                    } else {
                        errorHandle(code, jsonData.getMsg());
                        mCallback.onRequestDefeat(jsonData);
                    }
                } else {
                    ResponseBean responseBean = new ResponseBean();
                    responseBean.setCode(-2);
                    responseBean.setMsg("数据异常");
                    mCallback.onRequestDefeat(responseBean);
                }
            } else {
                // With parsing off, the body is ignored and success is reported with an empty
                // ResponseBean.
                mCallback.onRequestSuccess(new ResponseBean());
            }

            return;
        }

        // For a non-200 status with parsing on, a body that does not parse is reported as -2.
        if (mIsParse) {
            // errorHandle is not called here, so the logout codes act only on HTTP 200 responses.
            ResponseBean jsonData = JsonUtils.jsonToObject(responseString, new TypeReference<ResponseBean>() {
            });
            if (jsonData != null) {
                mCallback.onRequestDefeat(jsonData);
            } else {
                ResponseBean responseBean = new ResponseBean();
                responseBean.setCode(-2);
                responseBean.setMsg("数据异常");
                mCallback.onRequestDefeat(responseBean);
            }
        } else {
            // With parsing off, the HTTP status becomes the code; a 404 is reported as code 404
            // with an empty message.
            ResponseBean data = new ResponseBean();
            data.setCode(statusCode);
            data.setMsg("");
            mCallback.onRequestDefeat(data);
        }
    }

    @Override
    protected void onResponseDefeat() {
        if (mCallback == null) return;

        mCallback.setSaveParams(mSaveParams);

        // -1 is reported for a request that got no response.
        ResponseBean data = new ResponseBean();
        data.setCode(-1);
        data.setMsg("请求失败");
        mCallback.onRequestDefeat(data);
    }

    /**
     * 错误码统一处理
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    protected void errorHandle(int code, String msg) {
        // Only the listed codes log out, and a failing logout is printed and swallowed; every
        // other code is left to the callback.
        switch (code) {
            // 以下错误码时退出登录
            case 50001:
            case 50002:
            case 50003:
            case 50004:
            case 50006:
            case 50007:
                try {
                    SDKServiceUtil.getLoginService().logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 请求接口后是否解析数据
     */
    public void setIsParse(boolean isParse) {
        // Must be set before the response arrives. When false, both handlers ignore the body.
        mIsParse = isParse;
    }

    /**
     * 获得请求接口后是否解析数据
     */
    public boolean getIsParse() {
        return mIsParse;
    }

    /**
     * 保存请求参数
     */
    public void setSaveParams(Map<String, Object> params) {
        mSaveParams = params;
    }

    /**
     * 设置回调
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 去除字符串参数中的空格
     */
    private Map<String, Object> replaceMap(Map<String, Object> map) {
        // A new map is built, so the source map is left untouched. Only String values change, with
        // every space character removed ("a b" becomes "ab"); tabs and other whitespace stay.
        final Map<String, Object> paramMap = new HashMap<>();
        final Set<String> keys = map.keySet();
        for (String key : keys) {
            final Object obj = map.get(key);
            if (obj instanceof String) {
                paramMap.put(key, ((String) obj).replaceAll(" ", ""));
            } else {
                paramMap.put(key, obj);
            }
        }
        return paramMap;
    }
}
