/*
 * An empty interface; it requires no methods from its implementers.
 */
package com.bb.cssdk.inter;

public interface ModKrAccountCallback {
}
