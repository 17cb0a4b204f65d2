/*
 * Two no-argument hooks, show and autoLogin, for a login implementer.
 */
package com.bb.cssdk.inter;

public interface LoginCallBack {
    void show();

    void autoLogin();
}
