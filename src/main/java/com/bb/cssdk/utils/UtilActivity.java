/*
 * A short-lived activity that other SDK code launches with an "action_key" extra naming an ACTION
 * constant. onCreate starts the matching flow: billing through PaymentManager, a permission
 * request through PermissionManager, or a Facebook login. Permission results come back through
 * onRequestPermissionsResult and go to PermissionManager. Activity results come back through
 * onActivityResult, which dispatches on the action saved in onCreate and then finishes, so each
 * launch serves one flow.
 */
package com.bb.cssdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.manager.PermissionManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

public class UtilActivity extends Activity {

    private boolean isFirstResume = true;
    /**
     * Set from the intent in onCreate and read again in onActivityResult. If it is null there, the
     * first equalsIgnoreCase throws, and the catch just finishes the activity.
     */
    private String action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            action = getIntent().getStringExtra("action_key");
            // Without an action nothing is started, and the activity stays open.
            if (action == null) {
                return;
            }
            // Matching ignores case and compares against the constant names; toString and name
            // give the same text because ACTION overrides neither.
            if (action.equalsIgnoreCase(ACTION.HwIap.toString())||action.equalsIgnoreCase(ACTION.OneStoreIab.toString())) {
                PaymentManager.getInstance().startIabFlow(this);
            } else if (action.equalsIgnoreCase(ACTION.Permission.toString())) {
                // Marks this window as not touchable, so touches pass through it instead of
                // reaching it while the permission request is in progress.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                PermissionManager.getInstance(this).requestPermission(this);
            } else if (action.equalsIgnoreCase(ACTION.TwitterLogin.name())||
                    action.equalsIgnoreCase(ACTION.LineLogin.name())||
                    action.equalsIgnoreCase(ACTION.HwPayLogin.name())||
                    action.equalsIgnoreCase(ACTION.HwLogin.name())||
                    action.equalsIgnoreCase(ACTION.FBLogin.toString())||
                    action.equalsIgnoreCase(ACTION.GoogleLogin.toString()) ||
                    action.equalsIgnoreCase(ACTION.OneStoreLogin.name())
            ) {
                LogUtil.i("开始Facebook登录...");
                // Every login action in the list above takes this same Facebook path. A config
                // value of "1" for FBServiceType requests the gaming scopes; any other value
                // requests only public_profile.
                if (CacheUtil.getUrlJsonConfig("FBServiceType").equals("1")) {
                    // The login is started from ContextManager.CURRENT_ACTIVITY, which is not
                    // necessarily this activity.
                    LoginManager.getInstance().logInWithReadPermissions(ContextManager.CURRENT_ACTIVITY, Arrays.asList("gaming_profile", "gaming_user_picture", "user_friends"));
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(ContextManager.CURRENT_ACTIVITY, Arrays.asList("public_profile"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are handed on so PermissionManager decides what follows; this method does
        // not finish the activity.
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogUtil.i("收到回调");
            if (action.equalsIgnoreCase(ACTION.TwitterLogin.name())||
                    action.equalsIgnoreCase(ACTION.LineLogin.name())||
                    action.equalsIgnoreCase(ACTION.HwPayLogin.name())||
                    action.equalsIgnoreCase(ACTION.HwLogin.name())||
                    action.equalsIgnoreCase(ACTION.FBLogin.toString())||
                    action.equalsIgnoreCase(ACTION.GoogleLogin.toString()) ||
                    action.equalsIgnoreCase(ACTION.OneStoreLogin.name())
            ) {
                LogUtil.i("Facebook登录收到回调");
                // The result goes to the core callback manager only when a login callback is
                // registered for this action; otherwise it is dropped and the activity simply
                // finishes.
                if (ModuleManager.getInstance().getModLoginCallbacks(action) != null){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    CoreManager.getCoreManager().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                }
            } else if (action.equalsIgnoreCase(ACTION.HwIap.name()) || action.equalsIgnoreCase(ACTION.OneStoreIab.name())) {
                PaymentManager.getInstance().handleResult(requestCode, resultCode, data);
            }
            // Reached for every action, including ones neither branch handles, so this activity
            // always closes after its first activity result.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("UtilActivity onActivityResult Crash");
            finish();
        }

    }

    /**
     * Constants are matched by name against the intent extra. GoogleIab, QooLogin and QooIap match
     * no branch in onCreate, so launching with them starts nothing.
     */
    public enum ACTION {
        GoogleIab,
        FBLogin,
        GoogleLogin,
        Permission,
        OneStoreIab,
        OneStoreLogin,
        HwLogin,
        HwIap,
        HwPayLogin,
        LineLogin,
        TwitterLogin,
        QooLogin,
        QooIap
    }

}
