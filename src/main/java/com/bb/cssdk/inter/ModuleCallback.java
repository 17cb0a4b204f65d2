/*
 * Two no-argument notices, one after initialization and one after login.
 */
package com.bb.cssdk.inter;

public interface ModuleCallback {
    void onInitialized();

    void onLogined();
}
