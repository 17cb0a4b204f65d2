/*
 * Only one dialog is tracked, in the static loginDialog field, which show(), loginHelper.dismiss()
 * and DismissLoginDialog all read. The one static loginHelper serves every dialog that show()
 * creates. initLoginDialog has to run before LoginManager can open the dialog or a Facebook result
 * can reach this class, because it installs both callbacks. Account, guest, forgot-password,
 * register and auto-login actions go straight to CoreManager with no checks here. Facebook login
 * takes a detour through UtilActivity and returns through the Facebook callback.
 */
package com.bb.cssdk.ui;

import android.content.Intent;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.LoginCallBack;
import com.bb.cssdk.inter.ModLoginCallback;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Joins the login dialog to the SDK: LoginManager's callback opens it, its buttons go to
 * CoreManager, and the Facebook result goes to CoreManager.thirdLoginRequest.
 */
public class LoginDialogHandler {

    /**
     * Only DismissLoginDialog sets this back to null; show() and loginHelper.dismiss() close the
     * dialog but leave the reference in place.
     */
    private static LoginDialog loginDialog;

    /**
     * Every button callback acts on whichever dialog loginDialog holds when it runs, not on the
     * dialog that created it.
     */
    private static final LoginHelper loginHelper = new LoginHelper() {
        @Override
        public void dismiss() {
            if (loginDialog != null) {
                // The field stays set, so a later DismissLoginDialog still finds this dialog and
                // clears the reference.
                loginDialog.dismiss();
            }
        }

        @Override
        public void setCbx(boolean checked, String username, String password) {

        }

        @Override
        public void onLoginAccount(String username, String password) {
            // The dialog is not closed here; DismissLoginDialog closes it once CsSdk.loginResult
            // reports the login.
            CoreManager.getCoreManager().loginAccount(username, password);
        }

        @Override
        public void onYoukeLogin() {
            CoreManager.getCoreManager().loginYouke();
        }

        @Override
        public void onForgetPwd(String email) {
            CoreManager.getCoreManager().forgetPwd(email);
        }

        @Override
        public void onRegister(String username, String password) {
            CoreManager.getCoreManager().regFast(username, password);
        }

        @Override
        public void onAutoLogin() {
            CoreManager.getCoreManager().autoLogin();
        }

        @Override
        public void onNaveLogin() {

        }

        @Override
        public void onGoogleLogin() {

        }

        @Override
        public void onHwLogin() {

        }

        // UtilActivity starts the Facebook login; its result comes back to the callback
        // registered in initLoginDialog.
        @Override
        public void onFacebookLogin() {
            // ContextManager.CURRENT_ACTIVITY must be set when the button is tapped, since it is
            // both the intent's context and the activity that starts UtilActivity.
            Intent intent = new Intent(ContextManager.CURRENT_ACTIVITY, UtilActivity.class);
            // UtilActivity reads "action_key" to choose what to run; the same FBLogin name keys
            // the module callback that initLoginDialog registers.
            intent.putExtra("action_key", UtilActivity.ACTION.FBLogin.name());
            ContextManager.CURRENT_ACTIVITY.startActivity(intent);
        }
    };

    public static void initLoginDialog() {
        // LoginManager calls show() to open the dialog, and calls autoLogin() to log in without
        // any dialog.
        LoginManager.getInstance().setLoginCallBack(new LoginCallBack() {
            @Override
            public void show() {
                // Only one login dialog is kept, so DismissLoginDialog closes the one on screen.
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
                // Each show builds a new dialog on the current activity; the dialog it replaces
                // was closed just above.
                loginDialog = new LoginDialog(ContextManager.CURRENT_ACTIVITY, loginHelper);
                loginDialog.show();
            }

            @Override
            public void autoLogin() {
                CoreManager.getCoreManager().autoLogin();
            }
        });

        // UtilActivity hands the Facebook result on only when this module is registered.
        ModuleManager.getInstance().registerLoginCallback(UtilActivity.ACTION.FBLogin.name(), new ModLoginCallback() {
        });
        // The callback hangs on CoreManager's CallbackManager, so it fires only when that manager
        // receives the Facebook activity result.
        com.facebook.login.LoginManager.getInstance().registerCallback(CoreManager.getCoreManager().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LogUtil.i("Facebook login success: " + result.getAccessToken().getUserId());
                // The server login gets both the access token and the user id from the same
                // AccessToken.
                CoreManager.getCoreManager().thirdLoginRequest(result.getAccessToken().getToken(), result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                LogUtil.i("Facebook login cancelled");
                // Cancel and error show the same fb_login_failed toast; only the log line tells
                // them apart.
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.fb_login_failed));
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.i("Facebook login error: " + error);
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.fb_login_failed));
            }
        });
    }

    /**
     * Called from the Timer thread in CsSdk.loginResult, so the dismiss is posted to the UI thread.
     */
    public static void DismissLoginDialog() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                    // Clearing the field lets the next show() start fresh and makes repeated calls
                    // do nothing.
                    loginDialog = null;
                }
            }
        });
    }
}
