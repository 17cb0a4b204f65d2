/*
 * Reads an account from the server's login data and writes it out as a JSON string under the same
 * five keys, so passing toJSONString's output back to the constructor gives the same values.
 * Missing keys become empty strings, and a missing or non-numeric isRegister becomes 0.
 */
package com.bb.cssdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account as the server's login answer describes it.
 */
public class SdkUser {

    private String accountId;
    private String token;
    private String email;
    private String thirdType;
    private int isRegister;

    public SdkUser(JSONObject data) {
        accountId = data.optString("accountId");
        token = data.optString("token");
        email = data.optString("email");
        thirdType = data.optString("thirdType");
        // optInt also accepts a numeric string, so "1" reads as 1.
        isRegister = data.optInt("isRegister");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getThirdType() {
        return thirdType;
    }

    /**
     * 1 when this login created the account.
     */
    public int getIsRegister() {
        return isRegister;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", accountId);
            json.put("token", token);
            json.put("email", email);
            json.put("thirdType", thirdType);
            json.put("isRegister", isRegister);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
