/*
 * Shared constants: the preference store name, the keys under which the login account id, token
 * and email are saved, the API host prefixes and a POST method code.
 */
package com.bb.cssdk;

public class Commons {

    public static final String SP_NAME = "cs_userInfo";
    public static final String SP_TOKEN_KEY = "cs_token";
    public static final String SP_DEFAULT = "";
    public static final String SP_EMAIL_KEY = "cs_email";

    public static final String SP_ACCOUNT_ID_KEY = "cs_account_id";

    public static final String API_HOST = "api2.service.example/";
    public static final String API_DATA_HOST = "api1.service.example/";

    public static final int POST = 1;

    public Commons() {
    }
}
