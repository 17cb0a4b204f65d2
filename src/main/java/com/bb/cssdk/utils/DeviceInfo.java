/*
 * Gives the install a customer id: the device's ANDROID_ID when set, or else a UUID that is
 * generated once and kept in the "cs_device" preferences.
 */
package com.bb.cssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

    private static final String PREFS_NAME = "cs_device";
    private static final String CUSTOMER_ID_KEY = "customerId";

    /**
     * A stable id for this install: ANDROID_ID, or, when that is empty, a random UUID kept in
     * preferences.
     */
    public static String getCustomerId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = preferences.getString(CUSTOMER_ID_KEY, null);
        // A UUID is made only when none is stored. apply() writes in the background, but the new
        // id is returned at once.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(CUSTOMER_ID_KEY, id).apply();
        }
        return id;
    }
}
