/*
 * Sends analytics events through Firebase Analytics, using the application context that
 * ContextManager holds. getInstance creates the single manager on first use. initFirebase only
 * obtains the analytics instance, and logFirebaseEvent forwards any name and bundle.
 * logFirebasePurchaseEvent puts a price and a currency code under Firebase's standard value and
 * currency keys, then logs them as the standard purchase event.
 */
package com.bb.cssdk.firebase;

import android.os.Bundle;

import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.utils.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the SDK's events to Firebase Analytics with the application context.
 */
public class FirebaseManager {

    private static FirebaseManager firebaseManager;

    public static FirebaseManager getInstance() {
        if (firebaseManager == null) {
            firebaseManager = new FirebaseManager();
        }
        return firebaseManager;
    }

    public void initFirebase() {
        LogUtil.i("初始化Firebase");
        FirebaseAnalytics.getInstance(ContextManager.getContext());
    }

    public void logFirebaseEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(ContextManager.getContext()).logEvent(eventName, bundle);
    }

    public void logFirebasePurchaseEvent(double price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        logFirebaseEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }
}
