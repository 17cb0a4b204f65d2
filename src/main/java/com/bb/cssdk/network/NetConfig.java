/*
 * Resolves the base URL for each named API call and holds the endpoint names those calls use.
 * getHost checks, in order, the cssdk.host system property, whether the name appears in the
 * tracking names joined in DATA_METHODS, and a host cached in finalHost. Only when all three miss
 * does it split HOSTS on commas and pick one, probing DNS when there is more than one entry. The
 * chosen api host is cached in the static finalHost for later calls, while the property and
 * data-host answers are never cached.
 */
package com.bb.cssdk.network;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetConfig {

    //接口域名，多个用逗号分隔
    private static final String HOSTS = "api.cssdk.example/";

    //数据域名
    private static final String DATA_HOST = "data.cssdk.example/";

    //获取一个可用的域名
    private static String finalHost = "";
    /**
     * apiName may be null or empty; then only the property, the cache and HOSTS decide the result.
     */
    public static String getHost(String apiName ) {
        // The one switch to a local backend (e.g. -Dcssdk.host=http://127.0.0.1:8090/): when set,
        // every api, data apis included, goes there.
        String localHost = System.getProperty("cssdk.host");
        if (!TextUtils.isEmpty(localHost)) {
            return localHost;
        }

        // contains is a substring test on the ';'-joined DATA_METHODS string, so "tracking-open"
        // goes to the data host while "tracking-open-server" does not, because that exact run of
        // characters never appears in the joined string.
        if(!TextUtils.isEmpty(apiName) && DATA_METHODS.contains(apiName)){
            return "https://" + DATA_HOST;
        }

        // Checked after the data test, so a cached api host never captures a data name.
        if (!TextUtils.isEmpty(finalHost)) {
            return finalHost ;
        }
        String[] hosts = HOSTS.split(",");
        //如果只有一个
        if (hosts.length == 1) {
            finalHost = "https://" + hosts[0] ;
            return "https://" + hosts[0];
        }
        //有多个，判断域名可用性
        for (String host : hosts) {
            try {
                // Only a DNS lookup: the first name that resolves wins and is cached, while names
                // that throw are logged and skipped.
                InetAddress.getAllByName(host);
                finalHost = "https://" + host ;
                return "https://" + host;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        // Reached only when no entry resolves; the raw HOSTS value, commas included, is then
        // cached.
        finalHost = "https://" + HOSTS;
        return "https://" + HOSTS;
    }


    public static final String API_GET_URL = "get-url";
    public static final String API_IPC = "ipc";
    public static final String API_LOGIN_SIGNUP = "signup";
    public static final String API_LOGIN_YOUKE = "guest";
    public static final String API_ONLINE = "online";
    /**
     * Same value as API_LOGIN_SIGNUP, so both names hit one endpoint; API_FORGET_PWD and
     * API_PSW_RESET, and API_GET_POPUP_CONTENT and API_POPUP_CONTENT, likewise share one.
     */
    public static final String API_REG_FAST = "signup";
    public static final String API_PSW_RESET = "password-reset-request";
    public static final String API_TRACK_INSTALL = "tracking-install";
    public static final String API_TRACK_OPEN = "tracking-open";
    public static final String API_TRACK_SERVER = "tracking-server";
    public static final String API_TRACK_ROLE = "tracking-role";
    public static final String API_TRACK_EVENT = "tracking-customer-event";
    public static final String API_TRACK_EVENT2 = "tracking-customer-event-cp";
    public static final String API_TRACK_OPEN_SERVER = "tracking-open-server";
    public static final String API_PURCHASE_TRACK = "trade-tracking";
    public static final String API_PURCHASE_PRODUCTS = "trade-products";
    public static final String API_INIT_ORDER = "trade-id";
    public static final String API_GP_VERIFY = "google-play-verify";
    public static final String API_SAMSUNG_VERIFY = "samsung-verify";
    public static final String API_ONESTORE_VERIFY = "onestore-verify";
    public static final String API_HW_VERIFY = "huawei-verify";
    public static final String API_THIRD_PGS = "gps-login";
    public static final String API_THIRD_BIND = "third-bind";
    public static final String API_LOGIN_ACCOUNT = "signin";
    public static final String API_LOGIN_TOKEN = "token";
    public static final String API_PSW_CHANGE = "password-change";
    public static final String API_TPP = "tpp";
    public static final String API_TPP_CHANGE = "tpp-change";
    public static final String API_TPP_MALL = "tpp-mall";
    public static final String API_LOGIN_THIRD = "third";
    public static final String API_ACCOUNT_DELETE = "delete";
    public static final String API_ACCOUNT_PROFILE = "vip-profile";
    public static final String API_VIP_CLUB = "vip-club";
    public static final String API_GET_POPUP_LIST = "popup-list";
    public static final String API_PRE_REGISTEATION_EVENT = "pre-activate";
    public static final String API_FORGET_PWD = "password-reset-request";
    public static final String API_LEADCODE_SETUP = "lead-code-change";
    public static final String API_LEADCODE_LOGIN = "lead-code";
    public static final String API_LOGIN_UPGRADE = "upgrade";
    public static final String API_TRACK_ADMOB_EVENT = "tracking-admob";
    public static final String API_GET_POPUP_CONTENT = "popup-content";
    public static final String API_POPUP_CONTENT = "popup-content";
    public static final String API_UPLOAD_IMG = "upload-image";
    public static final String API_VIETNAM_ACCOUNT = "gamota-identity-verify";
    public static final String API_VIETNAM_PHONE = "gamota-phone-verify";
    public static final String API_VIETNAM_WEBPAY = "gamota-pay";
    public static final String API_OPPO_CALLBACK_URL = "oppo-api";
    public static final String API_USER_FEEDBACK = "feedback";
    /**
     * Built only from constants, so it is a compile-time constant that getHost can read although
     * it is declared below. API_TRACK_OPEN_SERVER and the store verify names are not in it, so
     * they use the api host.
     */
    private static final String DATA_METHODS = API_TRACK_INSTALL+";"+API_TRACK_OPEN+";"+API_TRACK_SERVER+";"+API_TRACK_ROLE+";"+API_TRACK_EVENT+";"+API_PURCHASE_TRACK+";"+API_ONLINE+";"+API_TRACK_ADMOB_EVENT+";"+API_TRACK_EVENT2;
}
