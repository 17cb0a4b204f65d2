/*
 * Runs the SDK's purchase flow and a few server-driven extras around it. init picks one vendor
 * payment module from ModuleManager, checking them in a fixed order, and starts a product-id
 * query. pay and tppChange send a purchase either to a web page or to the IAB path. The IAB path
 * checks the param, asks the module for price details, asks the server for an order id, checks the
 * returned product id and then hands the order to the module. The shared state is the chosen
 * module, the listener, the last tppChange param and a cached webview, so init should run before
 * any payment call.
 */
package com.bb.cssdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.ModPayDetailCallback;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.ui.CsWebview;
import com.bb.cssdk.ui.WebPayDialog;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ResourceUtil;
import com.bb.cssdk.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reached only through getInstance. Fields are plain instance fields, written by public setters
 * and by network and dialog callbacks.
 */
public class PaymentManager {

    private static final String PAYMENT_STATE_FAILURE = "fail";
    private static final String PAYMENT_STATE_RESEND = "resend";
    private static final String PAYMENT_STATE_SUCCESS = "success";
    private static final String PAYMENT_STATE_LOGGER = "logger";

    /**
     * A random id made once when the class loads, so it stays the same for the whole process. It
     * is the first argument of the purchase-tracking calls made by the payment flow, while init
     * passes an empty string instead.
     */
    public static final String EVENT_EXTRA = UUID.randomUUID().toString();

    /**
     * Set only by init, from the first module found in the priority order there.
     */
    private PayType mPayType;

    /**
     * The in-app webview kept for reuse by showDialog. The dismiss callback clears it, so the next
     * showDialog builds a new one.
     */
    private CsWebview mWebviewDialog;

    /**
     * Stays null until init finds a module, and stays null if init finds none. Each public entry
     * point and payWithIab checks it before use.
     */
    private ModPayCallback modPayCallback;
    private PaymentListener mListener;

    /**
     * Product ids from the server. getProducts returns this same list object, so a caller holding
     * it sees ids added by a later response.
     */
    private List<String> products;
    /**
     * Set when a product request starts and cleared on success or failure. getProducts reads it so
     * it does not start a second request while one is running.
     */
    private boolean isQueryingProducts = false;

    /**
     * Set only by tppChange. The webview's inAppPay and webPayStatus callbacks read it, so from
     * the popup path it may hold an older param or be null.
     */
    private PaymentParam mParam;

    /**
     * The vendor label sent with purchase tracking. It keeps the google-play default until init
     * runs, and proceedPayment compares it to decide whether an empty currency code aborts.
     */
    private String iab_vendor = "google-play";
    /**
     * Read in pay: 1 forces IAB, 2 shows the chooser dialog, and any other value goes straight to
     * web pay, but only when isWebPay is true.
     */
    private int shouldShowWebPay;
    /**
     * True only when the cached config value isOpenTPayment is exactly "1". It is refreshed only
     * inside setShouldShowWebPay.
     */
    private boolean isWebPay;

    /**
     * The JVM runs the holder class's initialiser once, on first access, so every call returns the
     * same instance.
     */
    public static PaymentManager getInstance() {
        return PaymentManager.INSTANCE_HOLDER.INSTANCE;
    }

    /**
     * Fires each configured cumulative-spend event at most once, taking the spend total from the
     * response's data.sum_amount.
     */
    public void trackTotalPay(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        String sumAmount = data.optString("sum_amount");
        if (sumAmount == null) {
            return;
        }
        // The config is a JSON object that maps an event name to a threshold amount. A missing or
        // empty config means nothing is tracked.
        String eventArray = CacheUtil.getUrlJsonConfig("sumAmountEventList");
        if (TextUtils.isEmpty(eventArray)) return;
        try {
            // A non-numeric sum_amount or malformed config JSON throws here and is caught below,
            // so no event is sent.
            float amount = Float.parseFloat(sumAmount);
            JSONObject eventList = new JSONObject(eventArray);
            List<String> events = new ArrayList<>();
            Iterator<String> keys = eventList.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The threshold must be strictly below the amount, and a key that is already
                // cached is skipped. For example, with the config
                // {"spend_100":100,"spend_500":500} and sum_amount "250", only spend_100
                // qualifies, and only if it has not been cached yet. A non-numeric threshold falls
                // back to 9.9999999E07.
                if (eventList.optDouble(key, 9.9999999E07) < amount && CacheUtil.getString(key) == null) {
                    events.add(key);
                }
            }
            if (events.isEmpty()) return;
            for (String eventName : events) {
                Map<String, Object> params = new HashMap<>();
                params.put(eventName, eventName);
                CoreManager.getCoreManager().trackEvent(eventName, params);
                // The cached marker is stored under the event name itself, which is what makes the
                // getString(key) check above skip it on later calls.
                CacheUtil.put(eventName, "tracked");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModPayCallback getPayMod() {
        return modPayCallback;
    }

    /**
     * Starts the product query first, then picks the payment module without waiting for the query.
     */
    public void init() {
        LogUtil.i("queryProducts2");
        queryProducts();
        System.out.println("queryProducts2");
        // Priority order is OneStore, Huawei, Oppo, Samsung, Qoo. The first registered module wins
        // and Google Play is the fallback, so two registered vendors never both get used.
        if (ModuleManager.getInstance().getModPayCallback(PayType.OneStoreIab.name()) != null) {
            this.mPayType = PayType.OneStoreIab;
            iab_vendor = "onestore";
        } else if (ModuleManager.getInstance().getModPayCallback(PayType.HwIap.name()) != null) {
            this.mPayType = PayType.HwIap;
            iab_vendor = "huawei";
        } else if (ModuleManager.getInstance().getModPayCallback(PayType.Oppo.name()) != null) {
            this.mPayType = PayType.Oppo;
            iab_vendor = "oppo";
        }else if (ModuleManager.getInstance().getModPayCallback(PayType.Samsung.name()) != null) {
            this.mPayType = PayType.Samsung;
            iab_vendor = "samsung";
        }else if (ModuleManager.getInstance().getModPayCallback(PayType.QooIap.name()) != null) {
            this.mPayType = PayType.QooIap;
            iab_vendor = "qoo";
        } else {
            this.mPayType = PayType.GoogleIab;
            iab_vendor = "google-play";
        }
        LogUtil.i("Pay with " + this.mPayType.name());
        modPayCallback = ModuleManager.getInstance().getModPayCallback(mPayType.name());
        // When the chosen module is not registered, the failure is tracked and the method returns.
        // modPayCallback stays null and later IAB payments stop in payWithIab.
        if (modPayCallback == null) {
            SdkHttpRequest.trackPurchaseEvent("", "Pay module: " + mPayType.name() + " is not initialized", iab_vendor).start();
            return;
        }
        modPayCallback.init();
    }

    private void queryProducts() {
        // Makes a new list when there is none or when the current one holds ids. An existing empty
        // list is reused, which keeps the object a caller got from getProducts.
        if (products == null || !products.isEmpty()) {
            products = new ArrayList<>();
        }
        HttpRequest httpRequest = SdkHttpRequest.getProducts();
        httpRequest.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest request) {
                isQueryingProducts = true;
            }

            @Override
            public void requestDidSuccess(HttpRequest request, JSONObject jsonObject) {
                isQueryingProducts = false;
                int resultCode = jsonObject.optInt("resultCode");
                if (resultCode == 200) {
                    // Once the list has ids, a later response is dropped, so overlapping queries
                    // do not add duplicate ids.
                    if (!products.isEmpty()) return;
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject prod = array.optJSONObject(i);
                        String productId = prod.optString("product_id");
                        // Entries with an empty or missing product_id are skipped.
                        if (!TextUtils.isEmpty(productId)) {
                            products.add(productId);
                        }
                    }
                }
            }

            @Override
            public void requestDidFailed(HttpRequest request, Exception e) {
                e.printStackTrace();
                isQueryingProducts = false;
            }
        });
        httpRequest.start();
    }

    /**
     * May return an empty list while a query is running. A new query starts only when the list is
     * empty and none is in flight.
     */
    public List<String> getProducts() {
        if (products.isEmpty() && !isQueryingProducts) {
            LogUtil.i("queryProducts1");
            queryProducts();
        }
        return products;
    }

    public PaymentListener getListener() {
        return mListener;
    }

    /**
     * The listener reaches the module only if init has already set modPayCallback. init does not
     * forward it, so calling setListener after init is what gives the module the listener.
     */
    public void setListener(PaymentListener listener) {
        this.mListener = listener;
        if (modPayCallback != null) {
            modPayCallback.setPaymentListener(listener);
        }
    }

    /**
     * Re-reads the web-pay config flag on every call, so pay uses the flag's value as of the last
     * call here.
     */
    public void setShouldShowWebPay(int shouldShowWebPay) {
        this.isWebPay = "1".equals(CacheUtil.getUrlJsonConfig("isOpenTPayment"));
        this.shouldShowWebPay = shouldShowWebPay;
    }

    /**
     * Asks the server whether this purchase should open a third-party payment URL. The param is
     * stored in mParam for the webview callbacks, and the cached storeName is set to google-play.
     */
    public void tppChange(PaymentParam paymentParam) {
        System.out.println("tppchange");
        System.out.println("cp传过来的产品id：" + paymentParam.getProductId());
        CacheUtil.put("storeName", "google-play");
        this.mParam = paymentParam;
        HttpRequest httpRequest = SdkHttpRequest.getTppChange(paymentParam);
        httpRequest.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest request) {
                LogUtil.i("开始请求tpp");
            }

            @Override
            public void requestDidSuccess(HttpRequest request, JSONObject jsonObject) {
                LogUtil.i("请求tpp成功" + jsonObject);
                int resultCode = jsonObject.optInt("resultCode");
                if (resultCode == 200) {
                    LogUtil.i("tppchagne:" + httpRequest.toString());
                    // A non-empty URL opens the in-app webview. An empty one falls back to IAB
                    // below.
                    String url = jsonObject.optJSONObject("data").optString("url");
                    LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.request_tpp_change_url, url));
                    if (!TextUtils.isEmpty(url)) {
                        showDialog(url);
                    } else {
                        LogUtil.i("走内购");
                        // Calls payWithIab directly rather than pay, so isWebPay and
                        // shouldShowWebPay are not consulted on this path.
                        PaymentParam param = makePayParam(paymentParam);
                        payWithIab(param);
                    }
                } else {
                    LogUtil.i("走内购-");
                    PaymentParam param = makePayParam(paymentParam);
                    payWithIab(param);
                }
            }

            @Override
            public void requestDidFailed(HttpRequest request, Exception e) {
                e.printStackTrace();
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.request_tpp_change_failed));
                // On network failure it goes through pay, which applies the usual web or IAB
                // routing.
                pay(paymentParam);
            }
        });
        httpRequest.start();
    }

    /**
     * Posts to the UI thread, reuses the cached webview when there is one, and registers the
     * dismiss, inAppPay and webPayStatus callbacks through a static setter on every call.
     */
    private void showDialog(String url) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebviewDialog == null) {
                    mWebviewDialog = CsWebview.show(ContextManager.CURRENT_ACTIVITY, url, true);
                } else {
                    mWebviewDialog.show(url);
                }

                CsWebview.setDismissCallback(new CsWebview.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        if (mWebviewDialog != null) {
                            mWebviewDialog = null;
                        }
                    }

                    @Override
                    public void inAppPay() {
                        if (mParam != null) {
                            pay(mParam);
                        } else {
                            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.param_is_null));
                        }
                    }

                    @Override
                    public void webPayStatus(int statusCode) {
                        // Status 1 counts as success. It reports revenue only when the amount and
                        // currency are both present, then tells the listener. Any other status is
                        // reported as a failure.
                        if (statusCode == 1) {
                            if (mParam != null && !TextUtils.isEmpty(mParam.getAmount()) && !TextUtils.isEmpty(mParam.getCurrencyCode())) {
                                CoreManager.getCoreManager()
                                        .trackPurchaseEvent(Double.parseDouble(mParam.getAmount())
                                                , mParam.getCurrencyCode());
                            } else {
                                System.out.println("支付成功，但是上报不成功。");
                            }
                            if (mListener != null && mParam != null && !TextUtils.isEmpty(mParam.getProductId())) {
                                mListener.paymentSuccess(mParam.getProductId());
                            } else {
                                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.m_listener_is_null));
                            }
                        } else {
                            if (mListener != null) {
                                mListener.paymentFailed("Pay fail");
                            } else {
                                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.m_listener_is_null));
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * Fills in account and role data, then chooses the route on the UI thread. For example,
     * isWebPay true with shouldShowWebPay 2 shows the chooser, 0 opens web pay, and 1 uses IAB.
     * With isWebPay false it always uses IAB.
     */
    public void pay(PaymentParam param) {
        final PaymentParam newPaymentParam = makePayParam(param);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWebPay && shouldShowWebPay != 1) {
                    if (shouldShowWebPay == 2) {
                        LogUtil.i("showPayDialog");
                        showPayDialog(newPaymentParam);
                    } else {
                        LogUtil.i("payWithWeb");
                        payWithWeb(newPaymentParam);
                    }
                } else {
                    LogUtil.i("payWithIab");
                    payWithIab(newPaymentParam);
                }
            }
        });
    }

    /**
     * Passes the activity to the module. Before init, or without a module, nothing happens.
     */
    public void startIabFlow(Activity activity) {
        if (modPayCallback != null) {
            modPayCallback.startIabFlow(activity);
        }
    }


    /**
     * Shows a three-way choice: cancel reports "Payment Canceled", store goes to IAB, and other
     * goes to web pay. With no current activity it only logs, and the listener hears nothing.
     */
    private void showPayDialog(final PaymentParam param) {
        final Activity activity = ContextManager.CURRENT_ACTIVITY;
        if (activity == null) {
            LogUtil.i("Failure showing PayDialog with null activity");
            return;
        }
        // A theme id of 0 makes AlertDialog use the default dialog theme from the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setMessage(ResourceUtil.getStringId(activity.getApplicationContext(), "cs_payment_select_msg"));
        builder.setNeutralButton(ResourceUtil.getStringId(activity.getApplicationContext(), "cs_payment_option_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) mListener.paymentFailed("Payment Canceled");
            }
        });
        builder.setNegativeButton(ResourceUtil.getStringId(activity.getApplicationContext(), "cs_payment_option_store"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithIab(param);
            }
        });
        builder.setPositiveButton(ResourceUtil.getStringId(activity.getApplicationContext(), "cs_payment_option_other"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithWeb(param);
            }
        });
        builder.show();
    }

    /**
     * Checks run in order: param present, product id non-empty, module present, module set up. The
     * first one that fails stops the payment. Param and product-id failures are tracked and
     * reported to the listener, while a missing module only logs.
     */
    private void payWithIab(final PaymentParam param) {
        if (param == null) {
            LogUtil.i("Payment failed without payment param");
            SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, "Payment param is null", iab_vendor).start();
            if (mListener != null) {
                mListener.paymentFailed("Payment param is null");
            }
            return;
        }
        if (TextUtils.isEmpty(param.getProductId())) {
            LogUtil.i("Payment product id is empty");
            SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, "Payment product id is empty", iab_vendor).start();
            if (mListener != null) {
                mListener.paymentFailed("Payment product id is empty");
            }
            return;
        }
        if (modPayCallback == null) {
            LogUtil.i("modPayCallback == null");
            return;
        }
        // This check only logs. The next block reports the failure.
        if (!modPayCallback.isIabSetupOk())
            LogUtil.i("!modPayCallback.isIabSetupOk()");
        if (modPayCallback == null || !modPayCallback.isIabSetupOk()) {
            LogUtil.i("Failure paying with IAB");
            if (mListener != null) {
                String reason = modPayCallback == null ? "Payment modular is setup properly" : "Payment service is initialized unsuccessfully";
                mListener.paymentFailed(reason);
            }
            SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, modPayCallback == null ? "Payment modular is setup improperly" : "Payment service is initialized unsuccessfully", iab_vendor).start();
            return;
        }
        // paymentStart fires before the price lookup and the order request, so a later failure
        // gives the listener both paymentStart and paymentFailed.
        if (mListener != null) {
            mListener.paymentStart(param.getProductId());
        }
        proceedPayment(param);
    }


    private void payWithWeb(final PaymentParam param) {
        WebPayDialog.showDialog(ContextManager.CURRENT_ACTIVITY, param, new WebPayDialog.WebPayCallback() {
            @Override
            public void onError(String error) {
                if (mListener != null) {
                    mListener.paymentFailed(error);
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.otherPaymentFinish();
                }
            }
        });
    }

    /**
     * Changes the passed object and returns that same object. Account, server and role fields are
     * overwritten with DataManager's current values whatever the caller set.
     */
    public static PaymentParam makePayParam(PaymentParam param) {
        DataManager dataManager = DataManager.getInstance();
        param.setAccountId(dataManager.getAccountId());
        param.setServerId(dataManager.getServerId());
        param.setServerName(dataManager.getServerName());
        param.setRoleId(dataManager.getRoleId());
        param.setRoleName(dataManager.getRoleName());
        return param;
    }

    private void proceedPayment(final PaymentParam param) {
        // Asks the module for the product's store price, and the callback carries the rest of the
        // flow.
        modPayCallback.onPayDetail(param.getProductId(), new ModPayDetailCallback() {
            @Override
            public void onDetail(String currencyCode, String amount) {
                // Only google-play aborts on an empty currency code, and the listener is told the
                // payment failed. Other vendors continue with an empty code.
                if (TextUtils.isEmpty(currencyCode) && iab_vendor.equals("google-play")) {
                    String msg = "Failed to get currency code from google iab:" + param.getProductId();
                    if (mListener != null) {
                        mListener.paymentFailed(msg);
                    }
                    SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, msg, iab_vendor).start();
                    return;
                }
                // Stores the store's currency and amount on the param before the order request, so
                // they go to the server with the order.
                param.setOriginalCurrencyCode(currencyCode);
                param.setOriginalAmount(amount);
                initOrderId(param);
            }
        });
    }

    /**
     * Asks the server to create an order, using the vendor name from the module. Only a 200
     * response whose productId matches the request reaches the module's pay.
     */
    private void initOrderId(final PaymentParam param) {
        HttpRequest httpRequest = SdkHttpRequest.initPurchaseOrder(param, modPayCallback.getVendor());
        httpRequest.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest request) {
                LogUtil.i("Start getting order id");
            }

            @Override
            public void requestDidSuccess(HttpRequest request, JSONObject jsonObject) {
                int resultCode = jsonObject.optInt("resultCode");
                if (resultCode == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String tradeId = data.optString("tradeId");
                    String productId = data.optString("productId");
                    // The server's productId must equal the requested one exactly. On a mismatch
                    // the purchase stops and the module's pay is never called.
                    if (!param.getProductId().equals(productId)) {
                        String msg = String.format(ContextManager.CURRENT_ACTIVITY.getString(R.string.product_id_mismatch), param.getProductId(), productId);
                        if (mListener != null) {
                            mListener.paymentFailed(msg);
                            SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, msg, iab_vendor).start();
                        }
                        return;
                    }
                    // The server's tradeId becomes the order id, and the module's pay is posted to
                    // the UI thread.
                    param.setOrderId(tradeId);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            modPayCallback.pay(param);
                        }
                    });
                } else {
                    if (mListener != null) {
                        // A non-200 response passes the server's message field to the listener as
                        // the failure reason.
                        mListener.paymentFailed(jsonObject.optString("message"));
                        SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, jsonObject.optString("message"), iab_vendor).start();
                    }
                }
            }

            @Override
            public void requestDidFailed(HttpRequest request, Exception e) {
                if (mListener != null) {
                    mListener.paymentFailed(e.getLocalizedMessage());
                }
                e.printStackTrace();
                SdkHttpRequest.trackPurchaseEvent(EVENT_EXTRA, "Failed to get order id_" + e.getLocalizedMessage(), iab_vendor).start();
            }
        });
        httpRequest.start();
    }

    /**
     * Passes activity results on to the module, which needs them to finish its purchase flow.
     * Before init nothing happens.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (modPayCallback != null) {
            modPayCallback.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only when the cached isOpenSDKPopup value is exactly "1", and always asks for popup
     * type "1".
     */
    public void csPopSingle(String level, String tag) {
        System.out.println("isOpenSDKPopup:" + CacheUtil.getString("isOpenSDKPopup"));
        if ("1".equals(CacheUtil.getString("isOpenSDKPopup"))) {
            getPopupContent(level, tag, "1");
        } else {
            LogUtil.i("isOpenSDKPopup close");
        }
    }

    /**
     * Fetches popup content for the level and tag. A response type of "1" opens the URL in the
     * in-app webview, and any other type tries the external browser. A non-200 result shows
     * nothing.
     */
    public void getPopupContent(String level, String tag, String type) {
        HttpRequest httpRequest = SdkHttpRequest.csPopContent(level, tag, type);
        httpRequest.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest request) {
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.start_request_popup_content));
            }

            @Override
            public void requestDidSuccess(HttpRequest request, JSONObject jsonObject) {
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.start_request_popup_content_result, jsonObject.toString()));
                int resultCode = jsonObject.optInt("resultCode");
                if (resultCode == 200) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String url = dataObject.optString("url");
                    String openType = dataObject.optString("type");
                    if (openType.equals("1")) {
                        showDialog(url);
                    } else {
                        openExternalBrowser(url);
                    }
                }
            }

            @Override
            public void requestDidFailed(HttpRequest request, Exception e) {
                e.printStackTrace();
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.request_popup_content_failed));
            }
        });
        httpRequest.start();
    }

    /**
     * Falls back to the in-app webview when no activity can handle the URL or when starting one
     * throws.
     */
    private void openExternalBrowser(String url) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK lets the browser start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(ContextManager.CURRENT_ACTIVITY.getPackageManager()) != null) {
                        ContextManager.CURRENT_ACTIVITY.startActivity(intent);
                        LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.external_browser_open_success, url));
                    } else {
                        LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.no_browser_app_found));
                        showDialog(url);
                    }
                } catch (Exception e) {
                    LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.external_browser_open_failed, e.getMessage()));
                    e.printStackTrace();
                    showDialog(url);
                }
            }
        });
    }


    /**
     * Holds the single instance. Its initialiser runs when getInstance first touches it.
     */
    private static class INSTANCE_HOLDER {
        private static final PaymentManager INSTANCE = new PaymentManager();
    }

    /**
     * Each name is the key passed to ModuleManager.getModPayCallback. GoogleIab is used when no
     * other module is registered.
     */
    public enum PayType {
        GoogleIab, OneStoreIab, HwIap, Oppo, Samsung,QooIap
    }


}
