/*
 * Looks up the AppsFlyer dev key in this package's manifest meta-data. Any exception from the
 * lookup is printed and treated as if there were no key.
 */
package com.bb.cssdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

    /**
     * The application meta-data "AF_DEV_KEY"; "" when it is absent or cannot be read.
     */
    public static String getAppsFlyerDevKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            if (info.metaData == null) {
                return "";
            }
            return info.metaData.getString("AF_DEV_KEY", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
