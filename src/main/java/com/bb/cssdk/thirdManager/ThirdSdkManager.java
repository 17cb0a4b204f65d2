/*
 * Initialises AppsFlyer with a listener whose four callbacks are empty, so conversion and
 * attribution results are received but dropped. The dev key comes from the manifest, with a fixed
 * literal when it is empty. The customer id comes from CUtil and is set on a background thread,
 * while start runs immediately on the caller's thread. Unlike ThirdManager, debug logging is
 * turned on, and no flag records whether initialisation succeeded.
 */
package com.bb.cssdk.thirdManager;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.ManifestUtil;
import com.bb.cssdk.utils.ThreadUtil;

import java.util.Map;

public class ThirdSdkManager {

    public static void initAF(Application app) {
        String afKey = ManifestUtil.getAppsFlyerDevKey(app.getApplicationContext());
        if (TextUtils.isEmpty(afKey)) {
            afKey = "YOUR_APPSFLYER_DEV_KEY";
        }

        try {
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                }

                @Override
                public void onConversionDataFail(String s) {
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                }

                @Override
                public void onAttributionFailure(String s) {
                }
            };

            AppsFlyerLib.getInstance().init(afKey, conversionListener, app.getApplicationContext());

            ThreadUtil.runOnOtherThread(new Runnable() {
                @Override
                public void run() {
                    AppsFlyerLib.getInstance().setCustomerUserId(CUtil.getCustomerId(app.getApplicationContext()));
                }
            });

            AppsFlyerLib.getInstance().start(app);
            AppsFlyerLib.getInstance().setDebugLog(true);
        } catch (Exception e) {
            // Any failure in init, start or setDebugLog is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
