/*
 * Receives login success with account id and token, login failure, and logout.
 */
package com.bb.cssdk.inter;

public interface AccountCallBack {
    void loginSuccess(String accountId, String token);

    void loginFail();

    void didLogout();
}
