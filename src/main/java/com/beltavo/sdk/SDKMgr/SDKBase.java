package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every SDK bridge shares: its name, its config from the game, the game activity, and the
 * way back to Lua through the engine's "SDKMgr" object.
 */
public class SDKBase {

    private static final String GAME_OBJECT = "SDKMgr";

    protected String sdkName;
    protected JSONObject sdkConfig;
    protected Activity activity;

    public void InitSDK(String sdkName, JSONObject sdksObject, Activity activityObject) throws Exception {
        this.sdkName = sdkName;
        this.sdkConfig = sdksObject;
        this.activity = activityObject;
    }

    /**
     * An event the SDK raises by itself, e.g. "_didLoginSuccess".
     */
    protected void CallLua(String event, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("sdk", sdkName);
        message.put("event", event);
        message.put("data", data);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "CallLua", message.toString());
    }

    /**
     * The late answer to the Lua call that carried callGuid.
     */
    protected void CallSDKResponse(int callGuid, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("sdk", sdkName);
        message.put("call_guid", callGuid);
        message.put("data", data);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "SDKResponse", message.toString());
    }

    protected void CatchError(String where, Exception e) {
        Log.e(GAME_OBJECT, sdkName + " " + where + " failed", e);
    }

    /**
     * Nested objects become Maps and arrays Lists, all the way down; JSON null becomes null.
     */
    protected Map<String, Object> JsonToMapTree(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toTree(json.opt(key)));
        }
        return map;
    }

    private List<Object> JsonToListTree(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toTree(array.opt(i)));
        }
        return list;
    }

    private Object toTree(Object value) {
        if (value instanceof JSONObject) {
            return JsonToMapTree((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return JsonToListTree((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
