/*
 * An empty interface with no methods for implementers to write.
 */
package com.bb.cssdk.inter;

public interface ModUiJpCallback {
}
