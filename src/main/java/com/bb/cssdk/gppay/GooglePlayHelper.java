package com.bb.cssdk.gppay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.GsonUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayHelper {

    /**
     * Key in CacheUtil under which the whole list of saved orders is stored as one JSON string;
     * every read and write of that list goes through getGoogleOrders and this key.
     */
    private static final String GOOGLE_ORDER_CACHE_KEY = "gOrders";

    /**
     * Order id of the placeholder order saved by consumePre_registrationReward; whether it is
     * found in the cache decides between that method's first-time and later branches.
     */
    private static final String PRE_REGISTRATION_ORDER = "pre-registration_order";

    // 获取实例
    public static GooglePlayHelper getHelper() {
        // The JVM initializes SingletonHolder once, on first access, so every call returns the
        // same instance.
        return SingletonHolder.instance;
    }


    /**
     * Cached details go to the callback at once; a cache miss asks Play asynchronously. Any
     * exception thrown synchronously here, including one from the callback itself, ends in
     * OnSku(null).
     */
    public void getPayDetail(final String sku, SkuCallback callback) {
        ProductDetails skuDetails = skuDetailsMap.get(sku);
        try {
            if (skuDetails != null) {
                callback.OnSku(skuDetails);
            } else {
                fetchSkuDetailForSingleSku(sku, callback);
            }
        } catch (Exception e) {
            callback.OnSku(null);
        }
    }

    // 单例模式
    private static class SingletonHolder {
        public static final GooglePlayHelper instance = new GooglePlayHelper();
    }

    /**
     * Private, so the holder's field is the only instance.
     */
    private GooglePlayHelper() {
    }

    /**
     * Vendor tag attached to every tracking request sent from this class.
     */
    public static final String VENDOR_GOOGLE_PAY = "google-play";
    public static final String ACTION_KEY = UtilActivity.ACTION.GoogleIab.name();
    /**
     * Null until setupIabHelper runs; checkFailedOrder and isIabSetupOK test for null, but the
     * purchase paths dereference it directly.
     */
    private BillingClient helper;
    private PaymentListener mPaymentListener;
    public boolean isIabSetupOK() {
        return helper != null && helper.isReady();
    }

    /**
     * Pending one-time purchases are enabled, so purchases in the PENDING state reach
     * mPurchasesUpdatedListener; the connection result arrives later in
     * mBillingClientStateListener.
     */
    public void setupIabHelper() {
        helper = BillingClient.newBuilder(ContextManager.CURRENT_ACTIVITY)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(mPurchasesUpdatedListener)
                .build();
        helper.startConnection(mBillingClientStateListener);
    }

    /**
     * May stay null; every call site checks it before use.
     */
    public void setPaymentListener(PaymentListener mPaymentListener) {
        this.mPaymentListener = mPaymentListener;
    }

    private final BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Unconsumed purchases are recovered before product details are queried; neither step
            // waits for the other, because both are asynchronous.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtil.i("Setup Google IAB success");

                LogUtil.i("Setup Google IAB success");
                checkFailedOrder();
                querySkuDetails();
            } else {
                LogUtil.i("Setup Google IAB failure " + billingResult.getDebugMessage());

                // These two codes end the handler with no listener call, no tracking and no saved
                // error code.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        return;
                    default:
                }

                // A connection attempt is already in progress, and its own result will come back
                // into this method, so nothing is reported for this one.
                if (helper.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    return;
                }

                // The same failure code reported twice in a row is reported only once. The saved
                // code is not reset on success, so a repeat of the last reported code after a
                // success is also skipped.
                if (pendingErrorCode == billingResult.getResponseCode()) {
                    return;
                }

                if (null != mPaymentListener) {
                    mPaymentListener.setupHelperFailed(billingResult.getDebugMessage());
                }

                // 初始化payment helper, 返回失败时, 上报相关信息
                SdkHttpRequest.trackPurchaseEvent(
                        PaymentManager.EVENT_EXTRA,
                        "billing_client_init_failure: " +
                                billingResult.getResponseCode() +
                                "," +
                                billingResult.getDebugMessage(),
                        VENDOR_GOOGLE_PAY
                ).start();

                // 保存错误码: 以防出现不必要的重复上报
                pendingErrorCode = billingResult.getResponseCode();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // The reconnect runs on the UI thread after a delay of 10 passed to ThreadUtil; it
            // starts only when the client is DISCONNECTED or CLOSED, so an attempt already
            // CONNECTING is left alone.
            LogUtil.i("Google IAB connection cut down, tried to reconnect");
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (helper.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED || helper.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
                        helper.startConnection(mBillingClientStateListener);
                    }
                }
            }, 10);

        }
    };

    /**
     * Maps product id to an in-progress flag. payment sets it true, and each failure or completion
     * path sets it false. paymentState(String) checks every entry, not just one product.
     */
    private HashMap<String, Boolean> paymentState = new HashMap<>();

    /**
     * The payment started most recently. It is set by payment and never cleared here, so it is
     * used for tracking ids and as the fallback order after that payment ends.
     */
    private PaymentParam paymentParam;

    /**
     * Maps product id to "currencyCode" and "amount" strings; querySkuDetails fills it for
     * products that have a one-time offer.
     */
    private final Map<String, Map<String, String>> mCurrencyMap = new HashMap<>();

    /**
     * Product details by id; querySkuDetails and fetchSkuDetailForSingleSku both fill it.
     */
    private final Map<String, ProductDetails> skuDetailsMap = new HashMap<>();

    /**
     * Last failure code already reported by the setup listener; it starts at -100, so the first
     * failure is always reported.
     */
    private int pendingErrorCode = -100;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // With no payment started there is nothing to mark or report, so even
                // ITEM_ALREADY_OWNED returns here without running the recovery check.
                if (null == paymentParam) {
                    return;
                }
                // Every non-OK result, including a user cancel and ITEM_ALREADY_OWNED, clears the
                // flag of the current product and notifies the listener.
                paymentState.put(paymentParam.getProductId(), false);
                if (null != mPaymentListener) {
                    mPaymentListener.paymentFailed(billingResult.getDebugMessage());
                }
            }

            // Each purchase in the list goes through handlePurchase separately, so a list of two
            // purchases starts two validations.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && null != paymentParam) {
                SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                // 购买过后, 再次购买, 会回调该错误码, 这里模拟调用消耗品检查
                checkFailedOrder();
            } else {
                if (null != paymentParam) {
                    SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                }
                LogUtil.i(String.format("Purchase update error code : %d, msg: %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };

    /**
     * Returns null rather than an empty map until querySkuDetails has stored at least one price,
     * so callers must check for null.
     */
    public Map<String, Map<String, String>> getCurrencyMap() {
        if (mCurrencyMap.isEmpty()) return null;
        return mCurrencyMap;
    }

    /**
     * The profile id read below is the order id that startIabFlow passed to Play, which links a
     * purchase back to the order that payment saved.
     */
    private void handlePurchase(Purchase purchase) {
        // 首先从缓存中拿到这笔订单
        String obfuscateOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PaymentParam paymentParam = getGoogleOrder(obfuscateOrderId);
        // On a cache miss, the current payment is used only if this purchase contains its product
        // id; any other purchase is reported as failed and dropped.
        if (null == paymentParam) {
            LogUtil.i("Cached order " + obfuscateOrderId + " is not found");
            SdkHttpRequest.trackPurchaseFailure(purchase.getAccountIdentifiers().getObfuscatedProfileId(),  "Cached order is not found", VENDOR_GOOGLE_PAY).start();
            if (null == this.paymentParam || !purchase.getProducts().contains(this.paymentParam.getProductId())) {
                if (null != mPaymentListener) {
                    mPaymentListener.paymentFailed("Cached order " + obfuscateOrderId + " is not found");
                }
                return;
            } else {
                paymentParam = this.paymentParam;
            }
        }
        // The original price comes from the cached details. Micros are divided by one million
        // twice over thousands, so 4990000 becomes "4.99".
        final ProductDetails skuDetail = skuDetailsMap.get(paymentParam.getProductId());
        if (null != skuDetail) {
            paymentParam.setOriginalCurrencyCode(skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            String
                    amount =
                    String.valueOf(skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() /
                            1000. /
                            1000.);
            paymentParam.setOriginalAmount(amount);
        }
        // A pending purchase is saved with its token, but paymentValidate stops on any state other
        // than PURCHASED. It is checked again when a later recovery check sees it as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            paymentParam.setIsPending("true");
        }
        // The token is saved so that the consume callback can find this order through
        // getGoogleOrderByToken.
        paymentParam.setToken(purchase.getPurchaseToken());
        paymentParam.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        paymentParam.setTransactionId(purchase.getOrderId());
        // 保存订单
        saveGoogleOrder(paymentParam);
        // 进行订单校验
        paymentValidate(purchase, paymentParam,"true");
        // This success event is sent on every path that gets here; it does not depend on the
        // outcome of the validation started above.
        SdkHttpRequest.trackPurchaseSuccess(obfuscateOrderId, paymentParam.toJSON().toString(), VENDOR_GOOGLE_PAY).start();
    }

    private final ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // The order is found by token. A purchase consumed without a saved token gives null,
            // so nothing is removed or tracked, but the flag is still cleared below.
            PaymentParam paymentParam = getGoogleOrderByToken(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (null != paymentParam) {
                    LogUtil.i("Successfully consumed " + paymentParam.getOrderId());
                    // 移除订单
                    removeOrder(paymentParam.getOrderId());
                    // An empty order id marks a pre-registration reward entry, because
                    // consumePre_registrationReward clears the id. The removeOrder call above then
                    // removes the first cached entry that has an empty id.
                    if (TextUtils.isEmpty(paymentParam.getOrderId())){
                        // The reward is consumed: a later role creation has nothing to validate.
                        mPre_registrationReward = null;
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("gift","pre-register");
                        CoreManager.getCoreManager().trackEvent("gift", properties);
                        return;
                    }else {
                        // 统计上报
                        try {
                            System.out.println("金额：："+"："+Double.parseDouble( paymentParam.getOriginalAmount()));
                            // Revenue is tracked from the Play price. If the original amount is
                            // missing or fails to parse, the amount and currency of the order are
                            // used instead.
                            CoreManager.getCoreManager().trackPurchaseEvent(Double.parseDouble( paymentParam.getOriginalAmount()),paymentParam.getOriginalCurrencyCode());
                        }catch (Exception e){
                            e.printStackTrace();
                            CoreManager.getCoreManager().trackPurchaseEvent(Double.parseDouble( paymentParam.getAmount()),paymentParam.getCurrencyCode());
                        }

                        SdkHttpRequest.trackPurchaseConsumption(paymentParam.getOrderId(), paymentParam.toJSON().toString(), VENDOR_GOOGLE_PAY).start();
                    }

                }
            } else {
                // A failed consume leaves the order in the cache and the purchase unconsumed, so a
                // later recovery check finds it again.
                if (null != mPaymentListener) {
                    mPaymentListener.paymentFailed(billingResult.getDebugMessage());
                }
                if (null != paymentParam) {
                    SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), "Consuming failed, " + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                }
            }
            // The current product's flag is cleared on every consume result, whether it succeeded
            // or failed.
            if (null != GooglePlayHelper.this.paymentParam) {
                paymentState.put(GooglePlayHelper.this.paymentParam.getProductId(), false);
            }
        }
    };

    /**
     * Receives null when a query succeeds but the requested product is not in the result.
     */
    interface SkuCallback {
        void OnSku(ProductDetails skuDetail);
    }

    private void querySkuDetails() {
        // Runs again every 10 ThreadUtil delay units on the UI thread until PaymentManager has
        // product ids, with no upper limit on retries.
        if (PaymentManager.getInstance().getProducts().isEmpty()) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    querySkuDetails();
                }
            }, 10);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        LogUtil.i("querySkuDetails2");
        for (String productId : PaymentManager.getInstance().getProducts()) {
            // A product id that the builder rejects is skipped, and the query goes ahead with the
            // rest.
            try {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                products.add(product);
            } catch (Exception e) {
            }

        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        helper.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            LogUtil.i("Querying product detail info failure:" + billingResult.getDebugMessage());
                            return;
                        }
                        if (queryProductDetailsResult != null) {
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            if (productDetailsList.isEmpty()) {
                                LogUtil.i("Querying product detail info list is empty");
                                return;
                            }
                            for (ProductDetails skuDetails : productDetailsList) {
                                // Every returned product is cached before the one-time offer
                                // check, so a product without that offer can be in skuDetailsMap
                                // but not in mCurrencyMap.
                                skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
                                Map<String, String> priceMap = new HashMap<>();
                                if (skuDetails.getOneTimePurchaseOfferDetails() == null) continue;
                                priceMap.put("currencyCode", skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                LogUtil.i(skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                // Micros to units, for example 990000 becomes "0.99".
                                String amount = String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000. / 1000.);
                                priceMap.put("amount", amount);
                                mCurrencyMap.put(skuDetails.getProductId(), priceMap);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Passed as the last constructor argument of the placeholder order built in
     * consumePre_registrationReward.
     */
    private static final String PRE_REGISTRATION_GOOGLE_PAY = "10";

    /**
     * Reads the whole list, replaces an entry that has the same order id, appends, and writes the
     * whole list back. The removal goes through List.remove(Object), so it matches by
     * PaymentParam.equals.
     */
    private void saveGoogleOrder(PaymentParam paymentParam) {
        List<PaymentParam> paymentParams = getGoogleOrders();
        if (paymentParams == null) {
            paymentParams = new ArrayList<>();
        }
        PaymentParam cached = getGoogleOrder(paymentParam.getOrderId());
        if (!paymentParams.isEmpty() && cached != null) {
            paymentParams.remove(cached);
        }
        paymentParams.add(paymentParam);
        CacheUtil.put(GOOGLE_ORDER_CACHE_KEY, GsonUtil.toJson(paymentParams));
    }

    /**
     * Each call parses the full cached list again. It returns the first entry with an equal order
     * id, or null when the cache is empty or the id is empty.
     */
    private PaymentParam getGoogleOrder(String orderId) {
        List<PaymentParam> paymentParams = getGoogleOrders();
        if (paymentParams == null || TextUtils.isEmpty(orderId)) {
            return null;
        }
        for (PaymentParam paymentParam : paymentParams) {
            if (orderId.equals(paymentParam.getOrderId())) {
                return paymentParam;
            }
        }
        return null;
    }

    /**
     * Like getGoogleOrder, but it matches on the purchase token; this is how the consume callback
     * and the reward checks find an order.
     */
    private PaymentParam getGoogleOrderByToken(String token) {
        List<PaymentParam> paymentParams = getGoogleOrders();
        if (paymentParams == null || TextUtils.isEmpty(token)) {
            return null;
        }
        for (PaymentParam paymentParam : paymentParams) {
            if (token.equals(paymentParam.getToken())) {
                return paymentParam;
            }
        }
        return null;
    }

    /**
     * Null or an empty list when nothing is cached; every caller checks for null before using the
     * result.
     */
    private List<PaymentParam> getGoogleOrders() {
        return GsonUtil.getListObject(
                CacheUtil.getString(GOOGLE_ORDER_CACHE_KEY, null),
                new TypeToken<List<PaymentParam>>() {
        }.getType());
    }

    /**
     * Removes only the first matching entry, and writes the cache back only when something was
     * removed.
     */
    private void removeOrder(String orderId) {
        List<PaymentParam> paymentParams = getGoogleOrders();
        if (paymentParams == null) return;
        boolean removed = false;
        for (int i = 0; i < paymentParams.size(); i++) {
            if (orderId.equals(paymentParams.get(i).getOrderId())) {
                paymentParams.remove(i);
                removed = true;
                break;
            }
        }
        if (removed) {
            CacheUtil.put(GOOGLE_ORDER_CACHE_KEY, GsonUtil.toJson(paymentParams));
        }
    }

    /**
     * isFirstVerify is sent as the string "true" or "false". New purchases pass "true", and purchases
     * found by the recovery check pass "false".
     */
    private void paymentValidate(final Purchase purchase, final PaymentParam paymentParam, final String isFirstVerify) {
        // 只有已经确认支付的订单才可以交给服务器校验
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // The toast appears only if a payment was started in this process and a listener is
            // set; purchases recovered at startup with no payment show nothing.
            if (this.paymentParam != null && null != mPaymentListener) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.cs_payment_pending));
                    }
                }, 1);
            }
            // Clears the flag of this order's product, not of the current payment's product.
            paymentState.put(paymentParam.getProductId(), false);
            LogUtil.i(String.format("Can not validate purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }
        // 向服务器发送验证请求
        HttpRequest httpRequest = SdkHttpRequest.googlePlayVerify(paymentParam, isFirstVerify);
        // The order id is attached to the request as its extra.
        httpRequest.setExtra(paymentParam.getOrderId());
        httpRequest.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest httpRequest) {
                LogUtil.i("start validating purchase " + paymentParam.getOrderId());
            }

            @Override
            public void requestDidSuccess(HttpRequest httpRequest, JSONObject data) {
                // 服务器验证成功之后才可将该购买单消耗掉
                int resultCode = data.optInt("resultCode");
                // Both result codes count as validated and lead to consumption. Any other code, or
                // a request failure, leaves the purchase unconsumed, so the next recovery check
                // validates it again.
                if (resultCode == 200 || resultCode == 40006) {
                    LogUtil.i("Order " + paymentParam.getOrderId() + ", payment validate successs");
                    // Consumption comes before the success notice; the consume result arrives
                    // later in mConsumeFinishedListener.
                    consumePurchase(purchase);
                    if (null != mPaymentListener) {
                        mPaymentListener.paymentSuccess(paymentParam.getProductId());
                    }
                    // The full response data is passed on to PaymentManager.
                    PaymentManager.getInstance().trackTotalPay(data);
                } else {
                    LogUtil.i("Order " + paymentParam.getOrderId() + ", payment validate failure");
                    if (null != mPaymentListener) {
                        mPaymentListener.paymentFailed("Validation error code " + resultCode);
                    }
                    failedValidation("Validation error code " + resultCode);
                }
            }

            @Override
            public void requestDidFailed(HttpRequest httpRequest, Exception e) {
                LogUtil.i("Order " + paymentParam.getOrderId() + ", payment validate failure");
                if (null != mPaymentListener) {
                    mPaymentListener.paymentFailed(e.getLocalizedMessage());
                }
                failedValidation(e.getLocalizedMessage());
            }
            // Shared by both failure paths: it clears the product's flag and tracks the full order
            // JSON together with the reason.
            private void failedValidation(String hint) {
                paymentState.put(paymentParam.getProductId(), false);
                SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), paymentParam.toJSON().toString() + ", validation failed, " + hint, VENDOR_GOOGLE_PAY).start();
            }
        });
        httpRequest.start();
    }

    /**
     * Set while a purchase query is in flight, so that overlapping calls to checkFailedOrder
     * return at once.
     */
    private boolean isChecking = false;

    private void consumePurchase(Purchase purchase) {
        // 只有已经确认支付的订单才可以消费
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // These checks use the current payment field, not anything taken from the purchase
            // being consumed.
            if (null != paymentParam) {
                paymentState.put(paymentParam.getProductId(), false);
            }
            if (null != mPaymentListener && this.paymentParam != null) {
                mPaymentListener.paymentFailed("Can not consumed purchase which is not in right state");
            }
            LogUtil.i(String.format("Can not consumed purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }
        // The consume call is posted to the UI thread, and its result goes to
        // mConsumeFinishedListener.
        ThreadUtil.runOnUiThread(() -> {
            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            helper.consumeAsync(consumeParams, mConsumeFinishedListener);
        });
    }

    /**
     * Each purchase takes one of three paths: a missing profile id or order id means a
     * pre-registration reward, an unknown profile id is consumed directly, and a cached order is
     * updated and validated with "false".
     */
    private void consumeAllPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchase.getOrderId())) {
                LogUtil.i("Got Pre-registration reward");
                // A reward already tied to a cached entry by token, through an earlier
                // consumePre_registrationReward, is validated now.
                PaymentParam paymentParam = getGoogleOrderByToken(purchase.getPurchaseToken());
                if (null != paymentParam) {
                    LogUtil.i("Start validate Pre-registration reward");
                    paymentValidate(purchase, paymentParam, "false");
                } else {
                    // 暂存预注册奖励, 等待角色创建后再处理
                    LogUtil.i("do not validate Pre-registration reward, wait util role created");
                    // Held until consumePre_registrationReward runs: at once when a role is already
                    // known (enterGame sets it before billing), else when one is created. Only one
                    // reward is kept, and a later one replaces it.
                    mPre_registrationReward = purchase;
                    try {
                        // Only the first product id is tracked; any exception, such as one from an
                        // empty product list, is swallowed so that the loop goes on.
                        SdkHttpRequest.trackPreRegistrationRequest(purchase.getProducts().get(0), mPre_registrationReward.getPurchaseToken()).start();
                    } catch (Exception e) {
                    }
                    // CommonData.roleId being non-empty means a role is already known, so the held
                    // reward is handled now.
                    if (!TextUtils.isEmpty(CommonData.roleId)) {
                        consumePre_registrationReward();
                    }
                }
                continue;
            }
            PaymentParam paymentParam = getGoogleOrder(orderId);
            if (null == paymentParam) {
                LogUtil.i("Cached order " + orderId + " is not found");
                // A purchase with no cached order is consumed without server validation. Unless
                // some cached entry has the same token, the consume callback then finds no order
                // and sends no tracking.
                consumePurchase(purchase);
                continue;
            }
            paymentParam.setToken(purchase.getPurchaseToken());
            paymentParam.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            paymentParam.setTransactionId(purchase.getOrderId());
            saveGoogleOrder(paymentParam);
            // 进行订单校验
            paymentValidate(purchase, paymentParam, "false");
        }

    }

    /**
     * The argument is ignored, and the result is true if any product is flagged. For example, if
     * product A is in progress, a payment for product B returns at once.
     */
    private Boolean paymentState(String productId){
        if (paymentState != null) {
            return paymentState.values().contains(true);
        } else {
            return false;
        }
    }

    public void payment(final PaymentParam paymentParam) {
        // Only one purchase can be in flight across all products; while it is, the call does
        // nothing and reports nothing.
        if (paymentState(paymentParam.getProductId())) return;
        paymentState.put(paymentParam.getProductId(), true);
        this.paymentParam = paymentParam;
        Activity activity = ContextManager.CURRENT_ACTIVITY;
        // The order is saved before the flow starts, so that handlePurchase can find it by the
        // profile id that Play returns.
        saveGoogleOrder(this.paymentParam);
        this.startIabFlow(activity);
        SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "czStart", VENDOR_GOOGLE_PAY).start();
    }

    public void startIabFlow(final Activity activity) {
        // Uses the paymentParam field, so payment must have been called first.
        final ProductDetails skuDetails = skuDetailsMap.get(paymentParam.getProductId());
        if (null != skuDetails) {
            startIabFlow(activity, this.paymentParam.getProductId(), skuDetails);
        } else {
            /*这里是再次从google拉一次商品信息，然后调起支付*/
            fetchSkuDetailForSingleSku(this.paymentParam.getProductId(), new SkuCallback() {
                @Override
                public void OnSku(ProductDetails skuDetail) {
                    if (skuDetail != null) {
                        // The product id is read from the field when the callback runs, which may
                        // be later than when the fetch was started.
                        startIabFlow(activity, GooglePlayHelper.this.paymentParam.getProductId(), skuDetail);
                    }
                }
            });

            LogUtil.i("Not found target SKU detail before starting billing flow");
            // This event is sent straight away, before the fetch result arrives, whether or not
            // the fetch later succeeds.
            if (null != paymentParam)
                SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(),  "Not found target SKU detail before starting billing flow", VENDOR_GOOGLE_PAY).start();
        }

    }

    private void startIabFlow(final Activity activity, String sku, ProductDetails skuDetail) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetail)
                                        .build()))
                .setObfuscatedAccountId(DataManager.getInstance().getAccountId())
                .setObfuscatedProfileId(this.paymentParam.getOrderId())
                .build();
        BillingResult billingResult = helper.launchBillingFlow(activity, billingFlowParams);
        // A launch failure clears the product's flag and notifies the listener. On success, the
        // result comes later in mPurchasesUpdatedListener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtil.i("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            if (null != mPaymentListener) {
                mPaymentListener.paymentFailed("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            }
            paymentState.put(sku, false);
            SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Error occurred when starting billing flow, " + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
        }else {
            System.out.println("aaaa:"+billingResult.getResponseCode());
        }
    }

    private void fetchSkuDetailForSingleSku(final String sku, SkuCallback callback) {

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(sku)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        // The callback runs only when the result is OK and non-null. On error codes it is never
        // called, and the listener is told of the failure instead.
        helper.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                LogUtil.i("hdd-pay5");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    Log.e("PaySdk", "IAB Feature not supported ");
                    if (null != paymentParam) {
                        SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(),  "IAB Feature not supported ", VENDOR_GOOGLE_PAY).start();
                    }
                    if (null != mPaymentListener) {
                        mPaymentListener.paymentFailed("IAB Feature not supported ");
                    }
                    paymentState.put(sku, false);
                    return;
                }
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.i("Querying product detail info failure before launching billing flow again: " + billingResult.getResponseCode());
                    if (null != paymentParam) {
                        SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Querying product detail info failure again before launching billing flow_" + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                    }
                    if (null != mPaymentListener) {
                        mPaymentListener.paymentFailed("Querying product detail info failure before launching billing flow again");
                    }
                    paymentState.put(sku, false);
                    return;
                }
                if (queryProductDetailsResult != null) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                    ProductDetails skuDetailOfTarget = null;


                    for (ProductDetails skuDetails : productDetailsList) {
                        if (sku.equals(skuDetails.getProductId())) {
                            skuDetailOfTarget = skuDetails;
                            break;
                        }
                    }

                    // The callback runs before the result is cached, and it receives null when the
                    // product is missing; startIabFlow's callback ignores null.
                    callback.OnSku(skuDetailOfTarget);

                    if (null == skuDetailOfTarget) {
                        LogUtil.i("Not found target SKU detail before starting billing flow");
                        if (null != paymentParam) {
                            SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(),  "Not found target SKU detail before starting billing flow", VENDOR_GOOGLE_PAY).start();
                        }
                        if (null != mPaymentListener) {
                            mPaymentListener.paymentFailed("Not found target SKU detail before starting billing flow");
                        }
                        paymentState.put(sku, false);
                        return;
                    } else {
                        // Cached, so the next payment for this product launches without a query.
                        skuDetailsMap.put(sku, skuDetailOfTarget);
                    }
                } else {
                    // A null result calls neither the callback nor the listener, and leaves the
                    // product's flag unchanged.
                    LogUtil.i("查询产品详情结果为null");
                }
            }
        });


    }


    /**
     * Does nothing until the client is ready, while a check is already running, or while any
     * payment is flagged. Purchases of a running flow are therefore handled only through
     * onPurchasesUpdated.
     */
    public void checkFailedOrder() {
        if (null == helper) {
            return;
        }
        if (!helper.isReady()) {
            return;
        }
        if (isChecking){
            return ;
        }
        if (paymentState("")) return;
        isChecking = true;
        LogUtil.i("Checking unconsumed purchases");
        helper.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // isChecking is reset for every response, including errors and empty lists.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                    // Only INAPP purchases are queried, so every purchase found here is handled as
                    // a one-time product.
                    consumeAllPurchase(list);
                }
                isChecking = false;
            }
        });


    }


    // Pre-registration
    void consumePre_registrationReward() {
        // A reward whose token is already in a cached entry has been handled once, so it is not
        // handled again.
        if (null != mPre_registrationReward && null != getGoogleOrderByToken(mPre_registrationReward.getPurchaseToken())) {
            // 本地已缓存补单, 则不再做额外补单操作
            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.cached_make_up_order_exists));
            return;
        }

        // 预注册补单
        PaymentParam paymentParam = getGoogleOrder(PRE_REGISTRATION_ORDER);
        if (null == paymentParam) {
            // 第一次创建角色
            PaymentParam product = new PaymentParam("", "0", "USD", "", PRE_REGISTRATION_GOOGLE_PAY);
            paymentParam = PaymentManager.makePayParam(product);
            paymentParam.setOrderId(PRE_REGISTRATION_ORDER);
            saveGoogleOrder(paymentParam);

            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role));
            if (null != mPre_registrationReward) {
                paymentParam.setProductId(mPre_registrationReward.getProducts().get(0));
                paymentParam.setExtra(mPre_registrationReward.getProducts().get(0));
                // An empty order id makes the consume callback take the reward branch. The
                // transaction id is "gift" followed by the md5 of the token, which is unique for
                // each reward.
                paymentParam.setOrderId("");
                paymentParam.setToken(mPre_registrationReward.getPurchaseToken());
                paymentParam.setPayload("");
                paymentParam.setTransactionId("gift" + CUtil.md5(mPre_registrationReward.getPurchaseToken()));
                // 若有订单没确认， 则验证并消耗这笔订单
                paymentValidate(mPre_registrationReward, paymentParam,"true");
                // The order id is now empty, so this save appends a new entry, and the placeholder
                // saved above stays in the cache as well.
                saveGoogleOrder(paymentParam);

                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role_verify_consumption_reward));
            } else {
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role_no_order_consumption_reward));
            }
        } else {
            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_verify_order));
            if (null != mPre_registrationReward) {
                // The cached placeholder object is rewritten in memory. Saving it with an empty id
                // appends a new entry, so the placeholder in the cache keeps its id and later
                // calls still take this branch.
                paymentParam.setProductId(mPre_registrationReward.getProducts().get(0));
                paymentParam.setExtra(mPre_registrationReward.getProducts().get(0));
                paymentParam.setOrderId("");
                paymentParam.setToken(mPre_registrationReward.getPurchaseToken());
                paymentParam.setPayload("");
                paymentParam.setTransactionId("gift" + CUtil.md5(mPre_registrationReward.getPurchaseToken()));
                // 若有订单没确认， 则验证并消耗这笔订单
                paymentValidate(mPre_registrationReward, paymentParam,"true");
                saveGoogleOrder(paymentParam);

                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_received_reward_order));
            }
            // 若无订单则不验证
            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_verify_consumption_finish));
        }
    }

    /**
     * The pre-registration reward held until a role exists; it is cleared only when its consume
     * succeeds.
     */
    private Purchase mPre_registrationReward;
}
