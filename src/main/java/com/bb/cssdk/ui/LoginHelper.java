package com.bb.cssdk.ui;

/**
 * What the login dialogs ask of the SDK: each button hands its input to one of these.
 */
public interface LoginHelper {
    void dismiss();

    void setCbx(boolean checked, String username, String password);

    void onLoginAccount(String username, String password);

    void onYoukeLogin();

    void onForgetPwd(String email);

    void onRegister(String username, String password);

    void onAutoLogin();

    void onNaveLogin();

    void onGoogleLogin();

    void onHwLogin();

    void onFacebookLogin();
}
