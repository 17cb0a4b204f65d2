// Stand-in for the Facebook SDK's CallbackManager implementation. It turns the result of the login
// activity (LoginManager.REQUEST_CODE) into onSuccess, onError or onCancel of the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        if (loginCallback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
            String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
            if (token != null && userId != null) {
                loginCallback.onSuccess(new LoginResult(new AccessToken(token, userId)));
            } else {
                loginCallback.onError(new FacebookException("Login result has no access token"));
            }
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
