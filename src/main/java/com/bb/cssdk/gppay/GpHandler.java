package com.bb.cssdk.gppay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.ModPayDetailCallback;
import com.bb.cssdk.inter.ModPregistrationCallback;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;

/**
 * The Google Play pay module. CsSdk.initSDK loads it by class name; it registers itself as the
 * GoogleIab pay module and as the pre-registration handler, and hands every call to
 * GooglePlayHelper.
 */
public class GpHandler implements ModPayCallback, ModPregistrationCallback {

    private boolean isSetup = false;

    public GpHandler() {
        ModuleManager.getInstance().registerPayCallback(PaymentManager.PayType.GoogleIab.name(), this);
        ModuleManager.getInstance().registerPre_registrationCallback(this);
    }

    /**
     * PaymentManager.init runs on every enterGame; the billing client is set up only the first
     * time.
     */
    @Override
    public void init() {
        GooglePlayHelper.getHelper().setPaymentListener(PaymentManager.getInstance().getListener());
        if (!isSetup) {
            isSetup = true;
            GooglePlayHelper.getHelper().setupIabHelper();
        }
    }

    @Override
    public boolean isIabSetupOk() {
        return GooglePlayHelper.getHelper().isIabSetupOK();
    }

    @Override
    public void setPaymentListener(PaymentListener listener) {
        GooglePlayHelper.getHelper().setPaymentListener(listener);
    }

    /**
     * A product Play does not know gives an empty currency code and amount.
     */
    @Override
    public void onPayDetail(String productId, final ModPayDetailCallback callback) {
        GooglePlayHelper.getHelper().getPayDetail(productId, new GooglePlayHelper.SkuCallback() {
            @Override
            public void OnSku(ProductDetails skuDetail) {
                if (skuDetail == null || skuDetail.getOneTimePurchaseOfferDetails() == null) {
                    callback.onDetail("", "");
                    return;
                }
                ProductDetails.OneTimePurchaseOfferDetails offer = skuDetail.getOneTimePurchaseOfferDetails();
                callback.onDetail(offer.getPriceCurrencyCode(), String.valueOf(offer.getPriceAmountMicros() / 1000. / 1000.));
            }
        });
    }

    @Override
    public String getVendor() {
        return GooglePlayHelper.VENDOR_GOOGLE_PAY;
    }

    @Override
    public void pay(PaymentParam param) {
        GooglePlayHelper.getHelper().payment(param);
    }

    @Override
    public void startIabFlow(Activity activity) {
        GooglePlayHelper.getHelper().startIabFlow(activity);
    }

    /**
     * Play Billing answers through its own listeners, not through activity results.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRoleCreated() {
        GooglePlayHelper.getHelper().consumePre_registrationReward();
    }
}
