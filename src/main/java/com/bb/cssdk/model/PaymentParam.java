/*
 * Holds one payment's nineteen string fields and moves them between JSON and Java objects. The
 * JSONObject constructor and toJSON use the same key for each field, so reading toJSON's output
 * back gives the same values, except that fields that were null come back as empty strings. The
 * five-argument constructor fills productId, amount, currencyCode, extra and pid and leaves the
 * other fourteen null until setters add them. equals and hashCode cover every field, so two
 * objects match only when all nineteen agree.
 */
package com.bb.cssdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * One payment: the product asked for by the game, the account, server and role it is for, and what
 * the store and the server give back (order id, purchase token, transaction id). GooglePlayHelper
 * caches these as a Gson list, so the no-arg constructor and value equality are part of its use.
 */
public class PaymentParam {

    /**
     * Every field is a string, even amount, level, discount and isPending, so each keeps the exact
     * text it arrived as.
     */
    private String productId;
    private String amount;
    private String currencyCode;
    private String extra;
    private String level;
    private String pid;
    private String discount;
    private String accountId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String orderId;
    private String token;
    private String payload;
    private String transactionId;
    private String isPending;
    private String originalAmount;
    private String originalCurrencyCode;

    /**
     * Leaves all nineteen fields null, so toJSON on such an object gives an empty JSON object.
     */
    public PaymentParam() {
    }

    /**
     * Reads the game's parameters under the same names as the fields; an absent key gives "".
     */
    public PaymentParam(JSONObject json) {
        // optString turns a missing key into "" and a non-string value into its text, so an amount
        // sent as the number 4.99 is stored as "4.99".
        productId = json.optString("productId");
        amount = json.optString("amount");
        currencyCode = json.optString("currencyCode");
        extra = json.optString("extra");
        level = json.optString("level");
        pid = json.optString("pid");
        discount = json.optString("discount");
        accountId = json.optString("accountId");
        serverId = json.optString("serverId");
        serverName = json.optString("serverName");
        roleId = json.optString("roleId");
        roleName = json.optString("roleName");
        orderId = json.optString("orderId");
        token = json.optString("token");
        payload = json.optString("payload");
        transactionId = json.optString("transactionId");
        isPending = json.optString("isPending");
        originalAmount = json.optString("originalAmount");
        originalCurrencyCode = json.optString("originalCurrencyCode");
    }

    /**
     * Only these five are set; the other fourteen stay null, which toJSON leaves out and which
     * equals tells apart from "".
     */
    public PaymentParam(String productId, String amount, String currencyCode, String extra, String pid) {
        this.productId = productId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.extra = extra;
        this.pid = pid;
    }

    /**
     * All fields under their own names; null fields are left out.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing it; that is how
            // null fields are left out, while "" values are kept.
            json.put("productId", productId);
            json.put("amount", amount);
            json.put("currencyCode", currencyCode);
            json.put("extra", extra);
            json.put("level", level);
            json.put("pid", pid);
            json.put("discount", discount);
            json.put("accountId", accountId);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("orderId", orderId);
            json.put("token", token);
            json.put("payload", payload);
            json.put("transactionId", transactionId);
            json.put("isPending", isPending);
            json.put("originalAmount", originalAmount);
            json.put("originalCurrencyCode", originalCurrencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * amount has no setter, so only a constructor sets it; the same holds for currencyCode, level,
     * pid and discount.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLevel() {
        return level;
    }

    public String getPid() {
        return pid;
    }

    public String getDiscount() {
        return discount;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * serverId, serverName, roleId and roleName have setters but no getters; this class reads them
     * only in toJSON, equals and hashCode.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getIsPending() {
        return isPending;
    }

    public void setIsPending(String isPending) {
        this.isPending = isPending;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getOriginalCurrencyCode() {
        return originalCurrencyCode;
    }

    public void setOriginalCurrencyCode(String originalCurrencyCode) {
        this.originalCurrencyCode = originalCurrencyCode;
    }

    @Override
    public boolean equals(Object o) {
        // The same-reference check runs first, then an exact-class check, so an instance of a
        // subclass never equals a PaymentParam.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentParam that = (PaymentParam) o;
        // Objects.equals treats two nulls as equal but null and "" as different. So an object from
        // the five-argument constructor, with its other fields null, differs from one read from
        // JSON with the same five keys, whose missing fields are "".
        return Objects.equals(productId, that.productId)
                && Objects.equals(amount, that.amount)
                && Objects.equals(currencyCode, that.currencyCode)
                && Objects.equals(extra, that.extra)
                && Objects.equals(level, that.level)
                && Objects.equals(pid, that.pid)
                && Objects.equals(discount, that.discount)
                && Objects.equals(accountId, that.accountId)
                && Objects.equals(serverId, that.serverId)
                && Objects.equals(serverName, that.serverName)
                && Objects.equals(roleId, that.roleId)
                && Objects.equals(roleName, that.roleName)
                && Objects.equals(orderId, that.orderId)
                && Objects.equals(token, that.token)
                && Objects.equals(payload, that.payload)
                && Objects.equals(transactionId, that.transactionId)
                && Objects.equals(isPending, that.isPending)
                && Objects.equals(originalAmount, that.originalAmount)
                && Objects.equals(originalCurrencyCode, that.originalCurrencyCode);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes. If an
        // object is changed through a setter after it goes into a HashSet or becomes a HashMap
        // key, it can no longer be found there.
        return Objects.hash(productId, amount, currencyCode, extra, level, pid, discount, accountId,
                serverId, serverName, roleId, roleName, orderId, token, payload, transactionId,
                isPending, originalAmount, originalCurrencyCode);
    }
}
