/*
 * Declares no methods; implementing it adds no obligations at all.
 */
package com.bb.cssdk.inter;

public interface ModJPolicyCallback {
}
