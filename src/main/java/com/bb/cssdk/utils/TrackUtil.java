/*
 * Sends analytics events to AppsFlyer, logged against ContextManager.CURRENT_ACTIVITY. When
 * LogUtil.ENABLE_LOG is set, it also shows a toast naming each event. logPurchase packs revenue
 * and currency into a parameter map and hands it to logEvent, so every event goes through that one
 * method.
 */
package com.bb.cssdk.utils;

import android.app.Application;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.R;
import com.bb.cssdk.manager.ContextManager;

import java.util.HashMap;
import java.util.Map;

public class TrackUtil {

    private static Application APP;
    private static boolean IS_AF = true;

    private static boolean IS_INIT = false;


    public static void init(Application application, String afKey, String adjustKey) {
        APP = application;
    }


    public static void logPurchase(double price, String currency_code) {

        if (LogUtil.ENABLE_LOG) {
            try {
                // Wrapped in try because the current activity or the string lookup can fail. Any
                // exception is only printed, and the purchase event is still sent below.
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.tracking_event, AFInAppEventType.PURCHASE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put(AFInAppEventParameterName.REVENUE, price);
        params.put(AFInAppEventParameterName.CURRENCY, currency_code);
        System.out.println("upload af purchase");
        TrackUtil.logEvent(AFInAppEventType.PURCHASE, params);
    }


    /**
     * Keys are positional and start at 1: makeValues("a", 5) gives {af_param_1="a", af_param_2=5}.
     * No arguments give an empty map.
     */
    public static Map<String, Object> makeValues(Object... values) {

        Map<String, Object> params = new HashMap<>();

        for (int i = 0; i < values.length; i++) {
            params.put("af_param_" + (i + 1), values[i]);
        }

        return params;
    }

    public static void logEvent(String eventName, Map<String, Object> map) {

        LogUtil.i("TrackUtil_____" + eventName);

        if (LogUtil.ENABLE_LOG) {
            try {
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.tracking_event, eventName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Any exception from the SDK call, for example with no current activity, is caught and
            // logged here, so tracking never throws back to the caller.
            AppsFlyerLib.getInstance().logEvent(ContextManager.CURRENT_ACTIVITY, eventName, map);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("error af upload");
        }
    }
}
