/*
 * The contract a pay module fulfils: set up billing, report whether setup worked, look up a
 * product's currency and amount, start a payment, and receive activity results.
 */
package com.bb.cssdk.inter;

import android.app.Activity;
import android.content.Intent;

import com.bb.cssdk.model.PaymentParam;

public interface ModPayCallback {
    void init();

    boolean isIabSetupOk();

    void setPaymentListener(PaymentListener listener);

    void onPayDetail(String productId, ModPayDetailCallback callback);

    String getVendor();

    void pay(PaymentParam param);

    void startIabFlow(Activity activity);

    void handleResult(int requestCode, int resultCode, Intent data);
}
