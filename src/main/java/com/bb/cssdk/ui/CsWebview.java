/*
 * Shows a full-screen dialog holding a WebView that loads a given address, with a back button, a
 * fading loading indicator and a JavaScript bridge registered as "java". The static show factories
 * build an instance, apply options and show the dialog. The constructor inflates the layout, wires
 * the back key, configures the WebView and starts loading before the dialog is shown.
 * onPageStarted recomputes whether the current page shares scheme and authority with the opened
 * address, and every bridge method consults that flag before acting. Closing paths go through
 * dismiss(), which fades the view, notifies the static callback, closes the dialog and tears the
 * WebView down.
 */
package com.bb.cssdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bb.cssdk.R;
import com.bb.cssdk.inter.ModEmptyAction;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ResourceUtil;
import com.bb.cssdk.utils.ThreadUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Webview 界面
 */
public class CsWebview {
    private final Dialog dialog;
    private final View rootView;
    /**
     * Set to null by destroy(); onBackPressed checks for null, but loadUrl and show(String)
     * dereference it directly, so they must not run after destroy().
     */
    private WebView webView;
    /**
     * Both the first address loaded and the reference origin for trustedPage, so show(String) also
     * changes which pages count as same-origin.
     */
    private String url;
    private boolean closable = true; //是否允许关闭界面
    private View progressView;
    private boolean isProgressLoading; //当前是否在加载界面 如果是则返回键只隐藏加载动画不关闭webview
    private ModEmptyAction confirmActionCallback;
    /**
     * Set by shouldOverrideUrlLoading when a navigated address contains "rule" followed later by
     * "html" (e.g. ".../rule/terms.html"); the next back press then reloads url instead of going
     * back in history.
     */
    private boolean openRule = false; //是否打开规则地址
    /**
     * Static because initWebview reads it during construction, so each show factory must assign it
     * before calling the constructor; the variants without the flag reset it to false.
     */
    private static boolean isAlphaStatus = false; //webview背景是否透明
    private volatile boolean trustedPage; //当前页面是否与打开的地址同源, 只有同源页面可调用java接口
    /**
     * Static and shared by all instances, so setDismissCallback replaces the receiver for every
     * open webview and the last caller wins.
     */
    private static DismissCallback dismissCallback;

    public static CsWebview show(Activity activity, String url, boolean isAlphaStatusbar) {
        if (activity == null) {
            return null;
        }
        isAlphaStatus = isAlphaStatusbar;
        CsWebview csWebview = new CsWebview(activity, url);
        csWebview.show();
        return csWebview;
    }

    public static CsWebview show(Activity activity, String url) {
        return show(activity, url, false);
    }

    public static CsWebview show(Activity activity, String url, ModEmptyAction actionCallback) {
        if (activity == null) {
            return null;
        }
        isAlphaStatus = false;
        CsWebview csWebview = new CsWebview(activity, url);
        csWebview.setConfirmActionCallback(actionCallback);
        csWebview.show();
        return csWebview;
    }

    public static CsWebview show(Activity activity, String url, ModEmptyAction actionCallback, boolean closable) {
        if (activity == null) {
            return null;
        }
        isAlphaStatus = false;
        CsWebview csWebview = new CsWebview(activity, url);
        csWebview.setConfirmActionCallback(actionCallback);
        csWebview.setClosable(closable);
        csWebview.show();
        return csWebview;
    }

    public static void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }


    /**
     * Builds the dialog but does not show it; initView already calls loadUrl, so the page may
     * start loading before the dialog appears.
     */
    private CsWebview(Activity activity, String url) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "cs_base_view_web"), null);
        webView = rootView.findViewById(ResourceUtil.getId(activity, "webview"));

        this.url = url;
        dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "cs_dialog_custom_style"));
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handling only ACTION_DOWN processes one press once rather than again on key up,
                // and returning true stops the dialog's default back-key cancel.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        initWebview();
        initView();

        // Window sizing is applied after setContentView so the dialog fills the screen in both
        // directions.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    private void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Reuses an existing instance: repoints url, reloads, and shows the dialog again.
     */
    public void show(String url) {
        this.url = url;
        loadUrl();
        show();
    }

    /**
     * 初始化webview配置
     */
    private void initWebview() {
        webView.getSettings().setJavaScriptEnabled(true); //开启JavaScript支持
        // Registered before any page loads so scripts can see window.java; whether each call acts
        // is decided by trustedPage at call time.
        webView.addJavascriptInterface(this, "java");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持js打开其他的Url
        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);//垂直方向的滚动条是否显示
        webView.setHorizontalScrollBarEnabled(false);//水平方向的滚动条是否显示

        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);

        // The transparent path also switches to a software layer; the opaque path restores full
        // alpha, since the shared background may have been set to 0 earlier.
        if (isAlphaStatus) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getBackground().setAlpha(0);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            webView.getBackground().setAlpha(255);
        }

        // Remote debugging follows the app's debuggable flag; this setting applies to every
        // WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url:" + url);
                // The cached value is a comma-separated list of address prefixes; a navigation
                // starting with any entry is handed to another app via ACTION_VIEW instead of the
                // WebView. Example: value "x:,y:" splits into ["x:", "y:"], and "y:go?id=1"
                // matches the second entry.
                final String ePayQz = CacheUtil.getString("e_pay_qz", "");
                System.out.println("ePayQz:" + ePayQz);
                if (!TextUtils.isEmpty(ePayQz)) {
                    String[] split = ePayQz.split(",");
                    for (int i = 0; i < split.length; i++) {
                        if (url.startsWith(split[i])) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                ContextManager.CURRENT_ACTIVITY.startActivity(intent);
                                // Both the launch and the no-app case return true, so the WebView
                                // never tries to load a matching address itself.
                                return true;
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Log.e("WebView", "Could not open URL: no app found for " + url);
                                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.app_not_found));
                                return true;
                            }
                        }
                    }
                }

                try {
                    // openRule is recomputed on every navigation that reaches here, so a later
                    // address without the pattern clears it again.
                    final Pattern compile = Pattern.compile("rule(.*?)html");
                    final Matcher matcher = compile.matcher(url);
                    openRule = matcher.find();
                    // The address is loaded explicitly and true is returned, so every non-prefix
                    // navigation stays inside this WebView.
                    view.loadUrl(url);
                } catch (ActivityNotFoundException e) {
                    Log.e("WebView", "Could not open URL: no app found for " + url);
                    CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.app_not_found));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingView();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri page = Uri.parse(url), start = Uri.parse(CsWebview.this.url);
                trustedPage = TextUtils.equals(page.getScheme(), start.getScheme()) && TextUtils.equals(page.getAuthority(), start.getAuthority());
                showLoadingView();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Fades the whole view in over 200 ms when the dialog is first built.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        rootView.startAnimation(alphaAnimation);

        rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "top_bar")).setVisibility(View.VISIBLE);
        progressView = rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "progress_view"));

        loadUrl();
    }


    /**
     * 加载url
     */
    private void loadUrl() {
        webView.loadUrl(url);
    }


    /***
     * 显示加载动画
     */
    private void showLoadingView() {
        progressView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        progressView.startAnimation(animation);
        // onBackPressed uses this flag, so a back press while loading only hides the indicator.
        isProgressLoading = true;
    }

    private void hideLoadingView() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressView.startAnimation(animation);
        // Cleared at once rather than at the end of the fade, so a back press during the 200 ms
        // fade already navigates or closes.
        isProgressLoading = false;
    }


    private void dismiss() {
        // Teardown is deferred to the end of this 100 ms fade to 0.3 alpha; the callback fires
        // first, then the dialog closes, then destroy() frees the WebView.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3F);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                destroy();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(alphaAnimation);
    }


    //Webview对js方法处理

    /**
     * 是否可以打开外部浏览器
     *
     * @return
     */
    @JavascriptInterface
    public boolean isCanOpenBS() {
        LogUtil.i("isCanOpenBS");
        // Lets the page ask whether it is same-origin before calling openOutSideBS.
        return trustedPage;
    }

    /**
     * 打开外部浏览器
     *
     * @param params
     */
    @JavascriptInterface
    public void openOutSideBS(String params) {
        LogUtil.i("openOutSideBS");
        if (!trustedPage) return;
        try {
            // params is parsed as an intent: URI; adding CATEGORY_BROWSABLE and clearing component
            // and selector leaves resolution to action, data and categories. The activity starts
            // only if at least one resolves, and any parse or launch exception is caught and
            // logged.
            Intent intent = Intent.parseUri(params, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (ContextManager.CURRENT_ACTIVITY.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                ContextManager.CURRENT_ACTIVITY.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("异常");
        }
    }

    /**
     * 关闭H5界面
     */
    @JavascriptInterface
    public void closeWindow() {
        // Behaves exactly like closeWebView: posts dismiss() to the UI thread.
        if (!trustedPage) return;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * 确认
     */
    @JavascriptInterface
    public void confirm() {
        if (!trustedPage) return;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The confirm callback runs on the UI thread before the fade-out starts.
                if (confirmActionCallback != null) {
                    confirmActionCallback.onAction();
                }
                dismiss();
            }
        });
    }

    @JavascriptInterface
    public void webPayStatus(final int status) {
        if (!trustedPage) return;
        // The callback runs on the bridge thread that called this method, not the UI thread, and
        // before dismiss() is posted.
        if (dismissCallback != null) dismissCallback.webPayStatus(status);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @JavascriptInterface
    public void inAppPay() {
        if (!trustedPage) return;
        // As in webPayStatus, the callback runs on the calling bridge thread before the close is
        // posted.
        if (dismissCallback != null) dismissCallback.inAppPay();
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * 关闭H5界面
     */
    @JavascriptInterface
    public void closeWebView() {
        if (!trustedPage) return;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


    /**
     * 设置确认按钮事件回调
     *
     * @param confirmActionCallback
     */
    public void setConfirmActionCallback(ModEmptyAction confirmActionCallback) {
        this.confirmActionCallback = confirmActionCallback;
    }

    /**
     * Priority: a visible loader is only hidden; a rule page reloads url and clears openRule;
     * otherwise history goes back; only with no history does it close, and only if the dialog is
     * showing and closable. With closable false and no history a back press does nothing.
     */
    private void onBackPressed() {
        if (isProgressLoading) {
            hideLoadingView();
        } else {
            if (openRule) {
                loadUrl();
                openRule = false;
            } else {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else if (dialog != null && dialog.isShowing() && closable) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Loads "about:blank" before destroy() to stop the current page, then nulls webView so
     * onBackPressed skips its history check.
     */
    public void destroy() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 回调
     */
    public interface DismissCallback {
        /**
         * Called at the end of the close fade, before the dialog is dismissed.
         */
        void onDismiss();

        /**
         * 网页支付状态回调
         *
         * @param code 支付状态
         */
        void webPayStatus(int code);

        /**
         * 走内部支付流程
         */
        void inAppPay();
    }
}
