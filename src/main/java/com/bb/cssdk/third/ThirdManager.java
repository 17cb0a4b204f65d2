/*
 * Initialises the AppsFlyer SDK and forwards named events to it. initAF must run before
 * logAFEvent, because it stores the Application in APP, which logAFEvent dereferences. Conversion
 * data from the listener is logged and, when non-empty, cached in its toString form under
 * "af_campaign". The customer user id is set through ThreadUtil on another thread, while start
 * runs right after on the caller's thread, so the id may be set after start.
 */
package com.bb.cssdk.third;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.R;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.DeviceInfo;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ManifestUtil;
import com.bb.cssdk.utils.ThreadUtil;

import java.util.Map;

public class ThirdManager {

    // 第三方SDK初始化状态
  static boolean isAFInit;
  private static Application APP;

    public static void initAF(Application app) {
        APP=app;
        // A null or empty manifest key falls back to the fixed literal below. The log line reads
        // CURRENT_ACTIVITY outside the try, so a null activity at that point throws to the caller.
        String afKey = ManifestUtil.getAppsFlyerDevKey(app.getApplicationContext());
        if (TextUtils.isEmpty(afKey)) {
            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.manifest_read_failed_use_default));
            afKey = "YOUR_APPSFLYER_DEV_KEY";
        }
        LogUtil.i("AFKEY:" + afKey);
        try {
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    for (String attrName : map.keySet()) {
                        LogUtil.i("AppsFlyer------attribute: " + attrName + " = " + map.get(attrName));
                    }
                    // An empty result writes nothing, leaving any earlier "af_campaign" value
                    // untouched.
                    if( !map.isEmpty() ) {
                        CacheUtil.put("af_campaign",map.toString());
                    }
                }

                @Override
                public void onConversionDataFail(String s) {
                    LogUtil.i("AppsFlyer--------error getting conversion data: " + s);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    for (String attrName : map.keySet()) {
                        LogUtil.i("AppsFlyer--------attribute: " + attrName + " = " + map.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String s) {
                    LogUtil.i("AppsFlyer--------error onAttributionFailure : " + s);
                }
            };

            AppsFlyerLib.getInstance().init(afKey, conversionListener, app.getApplicationContext());

            ThreadUtil.runOnOtherThread(new Runnable() {
                @Override
                public void run() {
                    AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getCustomerId(app.getApplicationContext()));
                }
            });

            AppsFlyerLib.getInstance().start(app);
            AppsFlyerLib.getInstance().setDebugLog(false); // 剔除AF的log;
            isAFInit=true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AppsFlyer初始化失败");

        }
    }

    public static void logAFEvent(String eventName, Map<String, Object> map) {
        LogUtil.i("TrackUtil_____" + eventName);
        // The toast appears only when logging is enabled, and its failures are caught so the event
        // is still sent below.
        if (LogUtil.ENABLE_LOG) {
            try {
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.tracking_event, eventName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // APP is null until initAF has run, and then this line throws NullPointerException.
        AppsFlyerLib.getInstance().logEvent(APP.getApplicationContext(), eventName, map);
    }
}
