/*
 * Declares no methods, so implementers have nothing to provide.
 */
package com.bb.cssdk.inter;

public interface ModWordMaskingCallback {
}
