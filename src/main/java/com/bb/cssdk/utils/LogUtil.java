package com.bb.cssdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "CsSdk";

    /**
     * Turned on by the debug email in the forgot-password dialog: i() writes only then, and tracking
     * also shows toasts.
     */
    public static boolean ENABLE_LOG = false;

    public static void enableLog() {
        ENABLE_LOG = true;
    }

    public static void i(String msg) {
        if (ENABLE_LOG) {
            Log.i(TAG, msg);
        }
    }
}
