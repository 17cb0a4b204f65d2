/*
 * A single action with no arguments and no result, run through onAction.
 */
package com.bb.cssdk.inter;

public interface ModEmptyAction {
    void onAction();
}
