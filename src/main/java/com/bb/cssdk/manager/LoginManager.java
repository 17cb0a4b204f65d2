/*
 * Keeps one process-wide LoginCallBack in a lazily created holder; setLoginCallBack replaces any
 * earlier callback and the getter returns it, or null if none was set.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.inter.LoginCallBack;

public class LoginManager {
    public static LoginManager loginManager;
    public LoginCallBack mLoginCallBack;

    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
    }

    public LoginCallBack getmLoginCallBack() {
        return mLoginCallBack;
    }
}
