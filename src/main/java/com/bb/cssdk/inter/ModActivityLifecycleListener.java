/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.bb.cssdk.inter;

public interface ModActivityLifecycleListener {
}
