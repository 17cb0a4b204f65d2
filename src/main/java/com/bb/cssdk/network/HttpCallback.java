package com.bb.cssdk.network;

import org.json.JSONObject;

/**
 * Results of an HttpRequest, called on the request's own background thread.
 */
public interface HttpCallback {
    void requestDidStart(HttpRequest request);

    void requestDidSuccess(HttpRequest request, JSONObject result);

    void requestDidFailed(HttpRequest request, Exception e);
}
