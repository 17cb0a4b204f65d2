/*
 * Prepares the app process at startup and initialises the CsSdk singleton from a bundled config
 * file. Before the base onCreate runs, closeAndroidPDialog uses reflection to set the
 * ActivityThread flag mHiddenApiWarningShown to true, so the hidden-API warning counts as already
 * shown. onCreate then reads the asset sdk_info.json, takes the appId from sdk.EskyfunAndroid and
 * passes it to CsSdk.initSDK, whose callbacks only print the outcome. Any failure while reading or
 * parsing the config is rethrown as a RuntimeException, which stops the application from starting.
 */
package com.beltavo.sdk;

import android.app.Application;
import android.content.res.AssetManager;

import com.bb.cssdk.CsSdk;
import com.bb.cssdk.inter.InitCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class MainApplication extends Application {
    public MainApplication() {
    }

    @Override
    public void onCreate() {
        // Called before super.onCreate so the warning flag is set before the rest of startup runs.
        closeAndroidPDialog();
        super.onCreate();
        try {
            AssetManager assetManager = getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("sdk_info.json")));
            StringBuilder stringBuilder = new StringBuilder();
            String readString = null;
            // Lines are joined with no separator; JSON treats newlines as whitespace and cannot
            // hold them raw inside strings, so the parse result is unchanged.
            while (true) {
                readString = bufferedReader.readLine();
                if (readString == null)
                    break;
                stringBuilder.append(readString);
            }
            bufferedReader.close();
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // Expects the shape {"sdk":{"EskyfunAndroid":{"appId":"..."}}}; a missing key throws
            // JSONException, which the catch below turns into a RuntimeException.
            JSONObject sdkObject = jsonObject.getJSONObject("sdk");
            JSONObject eskycObject = sdkObject.getJSONObject("EskyfunAndroid");
            CsSdk.getInstance().initSDK(this, eskycObject.getString("appId"), new InitCallBack() {
                @Override
                public void onSuccess(boolean showGameType) {
                    System.out.println("result:"+showGameType);
                }

                @Override
                public void onFail() {
                    System.out.println("初始化失败");
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void closeAndroidPDialog() {
        try {
            // Loads PackageParser$Package and makes its String constructor accessible without
            // calling it; a failure here is only printed, and the second block still runs.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Invoking the static currentActivityThread with a null receiver returns the live
            // ActivityThread, which is the instance whose field is written below.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
