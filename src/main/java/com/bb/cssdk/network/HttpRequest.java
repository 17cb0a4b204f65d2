/*
 * Builds and sends a URL-encoded form POST to the SDK backend. A Builder gathers the host, the api
 * name and ordered fields, and build copies them. start runs the post on another thread and
 * reports the start, then either the parsed JSON object or the failure, to the one HttpCallback.
 * startOutOfSelfThread runs the same post on the caller's thread and returns the raw body.
 * CommonData's ids are added when the post runs, not when the request is built.
 */
package com.bb.cssdk.network;

import android.text.TextUtils;

import com.bb.cssdk.utils.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One form POST to the SDK backend. The api name is the last part of the URL and is what
 * getEvent() gives back to the callback.
 */
public class HttpRequest {

    private static final int TIMEOUT = 15000;

    private final String host;
    private final String apiName;
    private final Map<String, String> postData;

    /**
     * Read on the worker thread; with none set, the post still happens but the result is dropped.
     */
    private HttpCallback httpCallback;
    private String extra;

    private HttpRequest(Builder builder) {
        this.host = builder.host;
        this.apiName = builder.apiName;
        // A copy, so fields added to the Builder after build are not sent by this request.
        this.postData = new LinkedHashMap<>(builder.postData);
    }

    public void setHttpCallback(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    public String getEvent() {
        return apiName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Posts on a new thread. Every callback runs on that thread; a body that is not a JSON object,
     * a non-2xx status or an IO error goes to requestDidFailed.
     */
    public void start() {
        ThreadUtil.runOnOtherThread(new Runnable() {
            @Override
            public void run() {
                if (httpCallback != null) {
                    httpCallback.requestDidStart(HttpRequest.this);
                }
                JSONObject result;
                try {
                    result = new JSONObject(post());
                } catch (Exception e) {
                    if (httpCallback != null) {
                        httpCallback.requestDidFailed(HttpRequest.this, e);
                    }
                    return;
                }
                // Called outside the try, so an exception thrown by the callback itself is not
                // turned into a requestDidFailed call.
                if (httpCallback != null) {
                    httpCallback.requestDidSuccess(HttpRequest.this, result);
                }
            }
        });
    }

    /**
     * The same post on the caller's thread. Returns the body, or null on any failure.
     */
    public String startOutOfSelfThread() {
        try {
            return post();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getUrl() {
        if (TextUtils.isEmpty(host)) {
            // No separator is inserted between host and api name, so the host string must end with
            // the slash.
            return NetConfig.getHost(apiName) + apiName;
        }
        return host + apiName;
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is encoded first so its exact byte length is known, which
            // setFixedLengthStreamingMode needs to send it with a Content-Length.
            byte[] body = makeBody().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Fails with a message naming the status and api, for example "HTTP 500 for
            // translate".
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + apiName);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // Bytes are collected first and decoded once, so a UTF-8 character split across
                // two 4096-byte reads stays intact.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The request's own values, then CommonData's ids for the keys the request did not set.
     */
    private String makeBody() throws UnsupportedEncodingException {
        // Works on a copy, so postData itself never changes. The request's own keys come first,
        // then the common ids in this order, because LinkedHashMap keeps insertion order.
        Map<String, String> params = new LinkedHashMap<>(postData);
        putCommon(params, "appId", CommonData.appId);
        putCommon(params, "accountId", CommonData.accountId);
        putCommon(params, "token", CommonData.token);
        putCommon(params, "serverId", CommonData.serverId);
        putCommon(params, "serverName", CommonData.serverName);
        putCommon(params, "roleId", CommonData.roleId);
        putCommon(params, "roleName", CommonData.roleName);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value, whether from addPostData or from CommonData, is sent as an empty value
            // such as "roleId=", not as the text null.
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Form encoding turns a space into + and "a&b" into a%26b, so values cannot break the
            // key=value pairs.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static void putCommon(Map<String, String> params, String key, String value) {
        // Uses containsKey rather than a null check, so a key the request set, even to null, keeps
        // priority and is sent empty.
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    public static class Builder {
        private final String host;
        private final String apiName;
        private final Map<String, String> postData = new LinkedHashMap<>();

        /**
         * An empty host means the host NetConfig gives for this api.
         */
        public Builder(String host, String apiName) {
            this.host = host;
            this.apiName = apiName;
        }

        public Builder addPostData(String key, String value) {
            // Adding a key again keeps its first position but takes the new value.
            postData.put(key, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
