/*
 * Subclasses supply the address and the two result handlers. The public send methods turn a
 * parameter map or object into a query string, a form body or a JSON body and pass it to send,
 * which runs the exchange on HttpManager's executor. The handlers run on that pool thread, not the
 * caller's. HttpManager.init must have run first, because send uses its executor.
 */
package com.galravex.lib.network.common;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpManager;
import com.galravex.lib.network.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP engine under BaseHttpRequest: sends on HttpManager's executor over HttpURLConnection,
 * hands every HTTP answer to onResponseSuccess and an I/O failure to onResponseDefeat.
 */
public abstract class HttpRequest {

    private static final String JSON = "application/json; charset=utf-8";

    /**
     * The address this request is sent to.
     */
    protected abstract String getUrl();

    protected abstract void onResponseSuccess(int statusCode, String responseString);

    protected abstract void onResponseDefeat();

    public abstract void sendGetRequest();

    public abstract void sendGetTwoRequest();

    public abstract void sendPostRequest();

    /**
     * Both GET variants build the same request: the encoded parameters appended to getUrl() as a
     * query string.
     */
    public void sendGetRequest(Map<String, Object> params) {
        get(params);
    }

    public void sendGetTwoRequest(Map<String, Object> params) {
        get(params);
    }

    public void sendPostRequest(Map<String, Object> params) {
        // Sends the same encoding as a GET query, but in the body: for example a=1&b=x+y.
        send("POST", getUrl(), "application/x-www-form-urlencoded", formEncode(params), null);
    }

    public void sendPostJsonRequest(Map<String, Object> params) {
        // JsonUtils returns null when serialization fails; send then posts with no body and no
        // Content-Type.
        send("POST", getUrl(), JSON, JsonUtils.ObjectToJson(params), null);
    }

    public void sendPostJsonRequest(Object obj) {
        send("POST", getUrl(), JSON, JsonUtils.ObjectToJson(obj), null);
    }

    /**
     * The log store's form: one record in __logs__, every value as text, with the STS token in
     * the x-acs-security-token header.
     */
    public void sendAliYunPostRequest(Map<String, Object> params) {
        Map<String, String> record = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Values that are not strings are written as JSON text, so 5 becomes "5" and a
                // list [1,2] becomes "[1,2]".
                record.put(entry.getKey(), value instanceof String ? (String) value : JsonUtils.ObjectToJson(value));
            }
        }
        // For params {a: "x", n: 5} the body is {"__logs__":[{"a":"x","n":"5"}]}.
        String body = JsonUtils.ObjectToJson(Collections.singletonMap("__logs__", Collections.singletonList(record)));
        // The token is read when the request is queued, not when it is sent, so a token set
        // afterwards does not reach this request.
        send("POST", getUrl(), JSON, body, SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
    }

    private void get(Map<String, Object> params) {
        String query = formEncode(params);
        // Empty or null params give an empty query, so the address is used without a trailing
        // question mark.
        send("GET", query.isEmpty() ? getUrl() : getUrl() + "?" + query, null, null, null);
    }

    private static String formEncode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Keys and values are UTF-8 URL-encoded. A null value becomes the text null
                // through String.valueOf, and spaces become plus signs.
                sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    private void send(String method, String url, String contentType, String body, String securityToken) {
        HttpManager.executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // Connecting and reading each time out after 15 seconds, which surfaces as an
                // IOException.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (securityToken != null) {
                    connection.setRequestProperty("x-acs-security-token", securityToken);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which may be null and
                // then leaves the text empty.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(text);
                    }
                }
                // Every status that produced a response reaches onResponseSuccess, 404 and 500
                // included, so subclasses must check statusCode.
                onResponseSuccess(status, text.toString(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // Only I/O failures reach onResponseDefeat; other exceptions leave the task on the
                // pool thread.
                onResponseDefeat();
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }
}
