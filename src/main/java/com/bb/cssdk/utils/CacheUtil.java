package com.bb.cssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bb.cssdk.manager.ContextManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's key-value cache, kept in its own preferences file.
 */
public class CacheUtil {

    private static final String PREFS_NAME = "cs_cache";

    /**
     * The ipc "json" config object, cached whole by CoreManager's ipc branch.
     */
    private static final String URL_JSON_CONFIG_KEY = "urlJsonConfig";

    private static SharedPreferences getPreferences() {
        return ContextManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Strings, booleans, ints, longs and floats keep their type; anything else is stored as
     * String.valueOf(value). A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * null when the key is absent.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    /**
     * The value under key in the cached ipc config, as a string; "" when the key is absent or no
     * config is cached yet.
     */
    public static String getUrlJsonConfig(String key) {
        String config = getString(URL_JSON_CONFIG_KEY);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            return new JSONObject(config).optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
