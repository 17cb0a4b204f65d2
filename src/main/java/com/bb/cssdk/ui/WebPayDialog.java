/*
 * Shows a payment web page inside a custom dialog. showDialog builds the dialog and fires an HTTP
 * request whose callbacks land on this object, and a successful response supplies the URL the
 * WebView then loads. Request and page-load callbacks toggle a progress view through posts to the
 * root view, so the toggling runs on the UI thread. An error response or request failure shows an
 * alert whose button closes the dialog and reports onError. The page can close itself through the
 * JavaScript bridge, and every close path reports onClose to WebPayCallback.
 */
package com.bb.cssdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ResourceUtil;
import com.bb.cssdk.utils.ThreadUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPayDialog implements HttpCallback {

    private Dialog mDialog;
    private View mRootView;
    private WebPayCallback mCallback;
    private PaymentParam paymentParam;
    private WebView webView;
    private View progressView;

    /**
     * init both builds mDialog and starts the request, so it must run before show, which only
     * shows an already-built dialog that is not yet visible.
     */
    public static void showDialog(final Activity activity, final PaymentParam paymentParam, final WebPayCallback callback) {
        WebPayDialog webPayDialog = new WebPayDialog();
        webPayDialog.init(activity, paymentParam, callback);
        webPayDialog.show();
    }

    private void init(final Activity activity, PaymentParam paymentParam, WebPayCallback callback) {

        this.paymentParam = paymentParam;
        mCallback = callback;
        LayoutInflater inflater = activity.getLayoutInflater();
        mRootView = inflater.inflate(ResourceUtil.getLayoutId(inflater.getContext(), "cs_base_view_web"), null);

        webView = mRootView.findViewById(ResourceUtil.getId(activity.getApplicationContext(), "webview"));

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach this object's @JavascriptInterface methods, here only
        // closeWindow, under the global name "java".
        webView.addJavascriptInterface(this, "java");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never handles a navigation on its own:
                // http and https URLs are reloaded in this same view, other non-sms schemes are
                // silently ignored.
                if (!url.startsWith("sms:")) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                    return true;
                }
                // sms: links open the messaging app, with any "?body=" part passed as the message text
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // For "sms:12345?body=Hi%20there" the split gives "sms:12345" and
                    // "Hi%20there", which is decoded to "Hi there" and sent as sms_body. Without
                    // "?body=" the split has length 1, so the intent built from the full URI is
                    // used.
                    String[] split = url.split("\\?body=");
                    if (scheme.equalsIgnoreCase("sms") && split.length > 1) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(split[0]));
                        String body = URLDecoder.decode(split[1]);
                        i.putExtra("sms_body", body);
                    }
                    // Any exception here, such as no app to handle the intent, is swallowed, and
                    // the link still counts as handled.
                    activity.startActivity(i);
                } catch (Exception e) {
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingViewOnUiThread();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingViewOnUiThread();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning false leaves alert and confirm dialogs to the WebView's default
                // handling.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return false;
            }
        });


        mDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "gianttoe_dialog_custom_style"));
        mDialog.setContentView(mRootView);
        // The back key cancels the dialog without the class dismiss, so onClose is sent here.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCallback.onClose();
            }
        });
        Window window = mDialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        mRootView.findViewById(ResourceUtil.getId(activity, "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button walks back through page history first and closes the dialog only
                // when there is nothing to go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebPayDialog.this.dismiss();
                }
            }
        });
        progressView = mRootView.findViewById(ResourceUtil.getId(activity, "progress_view"));

        // The request starts before show is called, so its callbacks may arrive before or after
        // the dialog appears.
        requestUrl();
    }

    @JavascriptInterface
    public void closeWindow() {
        LogUtil.i("JavascriptInterface: closePayWindow");
        // Bridge calls arrive on a WebView background thread, so the dismiss is moved to the UI
        // thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebPayDialog.this.dismiss();
            }
        });
    }

    private void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void requestUrl() {
        HttpRequest request = SdkHttpRequest.tpp(paymentParam);
        request.setHttpCallback(this);
        request.start();
    }

    private void handleError(final String msg) {
        if (webView != null) {
            // HTTP callbacks may arrive off the UI thread, so the alert is built inside a post to
            // the WebView. Nothing is shown if webView is null. The alert is attached to
            // ContextManager.CURRENT_ACTIVITY, not to the activity that opened the dialog.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ContextManager.CURRENT_ACTIVITY, 0);
                    int titleId = ResourceUtil.getStringId(webView.getContext(), "error_title");

                    // A resource id of 0 means the string was not found, so the built-in English
                    // text is used instead. The button label below uses the same fallback.
                    builder.setTitle(titleId != 0 ? webView.getContext().getString(titleId) : "Error");

                    // With cancel disabled, the button is the only way out of the alert. It
                    // therefore always closes the pay dialog and reports the error.
                    builder.setCancelable(false);

                    builder.setMessage(msg);
                    int confrimId = ResourceUtil.getStringId(webView.getContext(), "cs_payment_option_confirm");
                    builder.setPositiveButton(confrimId != 0 ? webView.getContext().getString(confrimId) : "Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dismiss reports onClose (if the dialog was showing) before onError
                            // is sent, so the callback sees both, in that order.
                            WebPayDialog.this.dismiss();
                            mCallback.onError(msg);
                            builder.create().dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Loading the payment URL triggers onPageStarted and onPageFinished, which show and then hide
     * the progress view.
     */
    private void handleSuccess(final String url) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private void showLoadingViewOnUiThread() {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
            }
        });
    }

    private void showLoadingView() {
        // The visibility checks skip redundant setVisibility calls. The hide method below applies
        // the same check.
        if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingViewOnUiThread() {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
            }
        });
    }

    private void hideLoadingView() {
        if (progressView != null && progressView.getVisibility() != View.GONE) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        // The isShowing guard makes repeated calls harmless: only the call that actually dismisses
        // the dialog sends onClose.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mCallback.onClose();
        }
    }

    @Override
    public void requestDidStart(HttpRequest request) {
        showLoadingViewOnUiThread();
    }

    @Override
    public void requestDidSuccess(HttpRequest request, JSONObject response) {
        // A missing resultCode reads as 0 and is treated like any other non-200 code, as an error.
        int code = response.optInt("resultCode");
        if (code != 200) {
            String message = response.optString("message");
            JSONArray errorArray = response.optJSONArray("data");
            // The first element of a non-empty "data" array takes precedence over "message". For
            // example, {"resultCode":500,"message":"m","data":["Card declined"]} shows "Card
            // declined".
            if (errorArray != null && errorArray.length() > 0) {
                handleError(errorArray.optString(0));
            } else {
                handleError(message);
            }
        } else {
            JSONObject object = response.optJSONObject("data");
            // optString returns an empty string when paymentUrl is absent, and that empty value is
            // still passed on to loadUrl.
            handleSuccess(object.optString("paymentUrl"));
        }
    }

    @Override
    public void requestDidFailed(HttpRequest request, Exception e) {
        // The progress view is hidden here because no page load will follow to hide it. The alert
        // then ends the flow.
        hideLoadingViewOnUiThread();
        handleError(e.getMessage());
    }

    /**
     * Receives the close and error outcomes of the dialog. Both methods may be called from the UI
     * thread.
     */
    public interface WebPayCallback {
        void onClose();

        void onError(String msg);

    }
}
