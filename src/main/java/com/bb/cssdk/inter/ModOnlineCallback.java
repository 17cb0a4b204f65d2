/*
 * One hook, onRevokeOnline, which takes no arguments and returns nothing.
 */
package com.bb.cssdk.inter;

public interface ModOnlineCallback {
    void onRevokeOnline();
}
