/*
 * Receives payment progress: setup failure, start, failure, success, and other finishes.
 */
package com.bb.cssdk.inter;

public interface PaymentListener {
    void setupHelperFailed(String errMsg);

    void paymentStart(String productId);

    void paymentFailed(String result);

    void paymentSuccess(String productId);

    void otherPaymentFinish();
}
