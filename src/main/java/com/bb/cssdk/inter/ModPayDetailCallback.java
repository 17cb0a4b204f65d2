/*
 * Receives a product's currency code and amount, both as strings.
 */
package com.bb.cssdk.inter;

public interface ModPayDetailCallback {
    void onDetail(String currencyCode, String amount);
}
