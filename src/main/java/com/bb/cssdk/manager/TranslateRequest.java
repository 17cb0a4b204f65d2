/*
 * Sends one translation request. start first reports onTranslateStart. It then copies every given
 * parameter into a form POST to the translate api on the host NetConfig gives, and registers
 * itself as the callback. The answer arrives later on the request's background thread and becomes
 * either onTranslateSuccess or onTranslateFailed.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.inter.TranslationCallback;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the backend's translate api; the answer's data.text is the translation.
 */
public class TranslateRequest implements HttpCallback {

    private static final String API_TRANSLATE = "translate";

    private final Map<String, String> params;
    private final TranslationCallback translationCallback;

    public TranslateRequest(Map<String, String> params, TranslationCallback translationCallback) {
        this.params = params;
        this.translationCallback = translationCallback;
    }

    public void start() {
        translationCallback.onTranslateStart();
        HttpRequest.Builder builder = new HttpRequest.Builder("", API_TRANSLATE);
        for (String key : params.keySet()) {
            builder.addPostData(key, params.get(key));
        }
        HttpRequest request = builder.build();
        request.setHttpCallback(this);
        request.start();
    }

    @Override
    public void requestDidStart(HttpRequest request) {
    }

    @Override
    public void requestDidSuccess(HttpRequest request, JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        // A resultCode of 200 and a data object are both needed. For example, resultCode 200 with
        // no data still reports failure, passing the message field, which is "" when it is absent.
        if (result.optInt("resultCode") == 200 && data != null) {
            translationCallback.onTranslateSuccess(data.optString("text"));
        } else {
            translationCallback.onTranslateFailed(result.optString("message"));
        }
    }

    @Override
    public void requestDidFailed(HttpRequest request, Exception e) {
        // Network errors, non-2xx statuses and bodies that are not JSON objects all end up here,
        // with the exception's message, which may be null.
        translationCallback.onTranslateFailed(e.getMessage());
    }
}
