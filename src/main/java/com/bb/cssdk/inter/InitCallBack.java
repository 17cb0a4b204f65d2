/*
 * Reports whether initialization succeeded; success carries a showGameType flag.
 */
package com.bb.cssdk.inter;

public interface InitCallBack {
    void onSuccess(boolean showGameType);

    void onFail();
}
