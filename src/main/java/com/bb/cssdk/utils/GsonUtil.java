/*
 * Wraps one shared Gson instance that turns objects into JSON and turns JSON text into a list of
 * the given generic Type.
 */
package com.bb.cssdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * null for null or empty json.
     */
    public static <T> List<T> getListObject(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }
}
