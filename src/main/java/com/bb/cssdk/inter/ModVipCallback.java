/*
 * One hook, showMsg, which receives a message string to show.
 */
package com.bb.cssdk.inter;

public interface ModVipCallback {
    void showMsg(String msg);
}
