/*
 * Builds the HttpRequest for each SDK endpoint. Each public factory fills a string map with that
 * endpoint's fields and hands it, with an endpoint name from NetConfig, to postRequest, which adds
 * every entry to an HttpRequest.Builder and builds the request. Some fields come from outside the
 * arguments: cached values through CacheUtil, account, server and role from CommonData, and the
 * current time in milliseconds. The four purchase-tracking factories share trackPurchaseState and
 * differ only in the fixed event label they send.
 */
package com.bb.cssdk.network;

import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkHttpRequest {
    /**
     * Passes an empty host string, where postCustomRequest passes the caller's host. A null map
     * yields a request with no post data, which is how ipc and several tracking calls are built.
     */
    public static HttpRequest postRequest(String apiName, HashMap<String, String> paramsMap) {
        HttpRequest.Builder builder = new HttpRequest.Builder("",apiName);

        if(paramsMap != null) {
            // Entries are added in HashMap iteration order, not insertion order, and null values
            // are passed to addPostData as they are.
            for (String key : paramsMap.keySet()) {
                builder.addPostData(key, paramsMap.get(key));
            }
        }

        return builder.build();
    }

    /**
     * host is forwarded to the builder unchanged; otherwise this works the same as postRequest.
     */
    public static HttpRequest postCustomRequest(String host , String apiName, HashMap<String, String> paramsMap) {
        HttpRequest.Builder builder = new HttpRequest.Builder(host,apiName);

        if(paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                builder.addPostData(key, paramsMap.get(key));
            }
        }

        return builder.build();
    }

    //IP接口
    public static HttpRequest ipc() {
       return postRequest(NetConfig.API_IPC,null);
    }

    //登录接口
    public static HttpRequest loginAccount(String email, String password) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("email", email);
        // The password goes through CUtil.md5 before it is put. regFast and csUpdateAccount do the
        // same, while loginToken sends its token unchanged.
        paramsMap.put("password", CUtil.md5(password));
        return postRequest(NetConfig.API_LOGIN_ACCOUNT, paramsMap);
    }


    public static HttpRequest loginToken(String accountId, String token) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", accountId);
        paramsMap.put("token", token);
        return postRequest(NetConfig.API_LOGIN_TOKEN, paramsMap);
    }


    //激活接口
    public static HttpRequest trackingOpen() {

        return postRequest(NetConfig.API_TRACK_OPEN,null);
    }

    public static HttpRequest trackingInstall() {
        HashMap<String, String> dataMap = new HashMap<>();
        // When nothing is cached under campaignOther, the literal "error" is sent, so the field is
        // always present.
        String campaignOther = CacheUtil.getString("campaignOther", "error");
        dataMap.put("campaignOther",campaignOther);
        return postRequest(NetConfig.API_TRACK_INSTALL, dataMap);
    }

    //绑定第三方账号
    public static HttpRequest thirdAccountBind(String accountId, String token, String thirdId, String thirdTokenSecret, String thirdAccessToken, String thirdType) {
        // All six fields are put even when null, unlike thirdLoginRequest, which leaves out null
        // optional fields.
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("accountId", accountId);
        dataMap.put("thirdAccessToken", thirdAccessToken);
        dataMap.put("thirdType", thirdType);
        dataMap.put("thirdId", thirdId);
        dataMap.put("thirdTokenSecret", thirdTokenSecret);
        dataMap.put("token", token);
        return postRequest(NetConfig.API_THIRD_BIND, dataMap);
    }


    //第三方登录
    public static HttpRequest thirdLoginRequest(String thirdType, String thirdAccessToken,
                                                String thirdRefreshToken, String thirdId,
                                                String thirdIdToken, String thirdTokenSecret,
                                                String thirdExtra) {
        HashMap<String, String> dataMap = new HashMap<>();
        // thirdAccessToken and thirdType are always put. The five fields below are added only when
        // non-null, so the server sees them as absent rather than null.
        dataMap.put("thirdAccessToken", thirdAccessToken);
        dataMap.put("thirdType", thirdType);
        if (thirdRefreshToken != null) {
            dataMap.put("thirdRefreshToken", thirdRefreshToken);
        }
        if (thirdId != null) {
            dataMap.put("thirdId", thirdId);
        }
        if (thirdIdToken != null) {
            dataMap.put("thirdIdToken", thirdIdToken);
        }
        if (thirdTokenSecret != null) {
            dataMap.put("thirdTokenSecret", thirdTokenSecret);
        }
        if (thirdExtra != null) {
            dataMap.put("thirdExtra", thirdExtra);
        }
        return postRequest(NetConfig.API_LOGIN_THIRD, dataMap);
    }


    public static HttpRequest loginYouke() {

        return postRequest(NetConfig.API_LOGIN_YOUKE,null);
    }

    public static HttpRequest regFast(String email, String password) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("email", email);
        paramMap.put("password", CUtil.md5(password));
        return postRequest(NetConfig.API_REG_FAST, paramMap);
    }


    public static HttpRequest forgetPwd(String email) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("email", email);
        return postRequest(NetConfig.API_PSW_RESET, paramMap);
    }

    //进入游戏
    public static HttpRequest enterGame(String level) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Concatenating with "" turns a null level into the text "null" instead of a null value.
        paramsMap.put("level", level + "");
        // tracking-open-server is not among NetConfig's data names, so getHost gives this name the
        // api host.
        return postRequest(NetConfig.API_TRACK_OPEN_SERVER, paramsMap);
    }


    public static HttpRequest trackPurchaseEvent(String tradeId,
                                                 String purchaseData,
                                                 String storeName) {
        // Same as trackPurchaseState with the label "logger"; trackPurchaseFailure,
        // trackPurchaseSuccess and trackPurchaseConsumption pass "fail", "success" and
        // "consumption" instead.
        return trackPurchaseState(tradeId, "logger", purchaseData, storeName);
    }

    public static HttpRequest trackPurchaseState(String tradeId,
                                                  String trackingCustomerEvent,
                                                  String purchaseData,
                                                  String platform) {
        HashMap<String, String> paramMap = new HashMap<>();
        // The platform argument is sent under the key storeName.
        paramMap.put("storeName", platform);
        paramMap.put("tradeId", tradeId);
        paramMap.put("trackingCustomerEvent", trackingCustomerEvent);
        paramMap.put("data", purchaseData);
        // time is the epoch milliseconds at the moment the request is built.
        paramMap.put("time", String.valueOf(System.currentTimeMillis()));
        // trade-tracking is one of NetConfig's data names, so getHost sends this to the data host.
        return postRequest(NetConfig.API_PURCHASE_TRACK, paramMap);
    }


    public static HttpRequest getProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return postRequest(NetConfig.API_PURCHASE_PRODUCTS, params);
    }


    public static HttpRequest initPurchaseOrder(PaymentParam paymentParam, String platform) {
        // paymentParam must be non-null; its getters supply every field except storeName and time.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("storeName", platform);
        paramMap.put("productId", paymentParam.getProductId());
        paramMap.put("amount", paymentParam.getAmount());
        paramMap.put("currencyCode", paymentParam.getCurrencyCode());
        paramMap.put("extra", paymentParam.getExtra());
        paramMap.put("time", String.valueOf(System.currentTimeMillis()));
        paramMap.put("originalAmount", paymentParam.getOriginalAmount());
        paramMap.put("originalCurrencyCode", paymentParam.getOriginalCurrencyCode());
        return postRequest(NetConfig.API_INIT_ORDER, paramMap);
    }

    public static HttpRequest tpp(PaymentParam paymentParam) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("productId", paymentParam.getProductId());
        paramMap.put("extra", paymentParam.getExtra());
        paramMap.put("amount", paymentParam.getAmount());
        paramMap.put("currencyCode", paymentParam.getCurrencyCode());
        // Account, server and role are read from CommonData's static fields as they stand when
        // this runs, so they must already be set by then.
        paramMap.put("accountId", CommonData.accountId);
        paramMap.put("serverId", CommonData.serverId);
        paramMap.put("serverName", CommonData.serverName);
        paramMap.put("roleId", CommonData.roleId);
        paramMap.put("roleName", CommonData.roleName);
        return postRequest(NetConfig.API_TPP, paramMap);
    }


    public static HttpRequest trackingCustomEvent(String eventName,Map<String,Object> map) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("trackingCustomerEvent", eventName);
        JSONObject jsonObject = new JSONObject();
        // A null map throws inside the try and is caught, leaving data as "{}". A put that throws,
        // for example on a non-finite double, stops the loop, so later keys are dropped and the
        // partial object is still sent.
        try {
          for(String key:map.keySet()){
              jsonObject.put(key,map.get(key));
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The attributes travel as one JSON string under data, not as separate post fields.
        paramMap.put("data", jsonObject.toString());
        paramMap.put("time", System.currentTimeMillis() + "");
        return postRequest(NetConfig.API_TRACK_EVENT, paramMap);
    }


    public static HttpRequest trackPurchaseFailure(String tradeId, String purchaseData, String platform) {
        return trackPurchaseState(tradeId, "fail", purchaseData, platform);
    }

    //app在线时长，心跳
    public static HttpRequest trackingOnline() {
        return postRequest(NetConfig.API_ONLINE,null);
    }

    public static HttpRequest trackPurchaseSuccess(String tradeId,
                                                   String purchaseData,
                                                   String platform) {
        return trackPurchaseState(tradeId, "success", purchaseData, platform);
    }

    public static HttpRequest trackPurchaseConsumption(String tradeId,
                                                       String purchaseData,
                                                       String platform) {
        return trackPurchaseState(tradeId, "consumption", purchaseData, platform);
    }

    public static HttpRequest googlePlayVerify(PaymentParam paymentParam, String isFirstVerify) {
        System.out.println("googlePlayVerify=");
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("productId", paymentParam.getProductId());
        dataMap.put("extra", paymentParam.getExtra());
        dataMap.put("amount", paymentParam.getAmount());
        dataMap.put("currencyCode", paymentParam.getCurrencyCode());
        dataMap.put("originalAmount", paymentParam.getOriginalAmount());
        dataMap.put("originalCurrencyCode", paymentParam.getOriginalCurrencyCode());
        // The purchase token is sent as receipt and the order id as tradeId; isFirstVerify and
        // isPending are sent as strings.
        dataMap.put("receipt", paymentParam.getToken());
        dataMap.put("transactionId", paymentParam.getTransactionId());
        dataMap.put("developerPayload", paymentParam.getPayload());
        dataMap.put("accountId", paymentParam.getAccountId());
        dataMap.put("tradeId", paymentParam.getOrderId());
        dataMap.put("isFirstVerify", isFirstVerify);
        dataMap.put("isPending", paymentParam.getIsPending());
        return postRequest(NetConfig.API_GP_VERIFY, dataMap);
    }


    public static HttpRequest trackPreRegistrationRequest(String productId, String purchaseToken) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("productId", productId);
        // The purchase token goes under receipt, as in googlePlayVerify.
        dataMap.put("receipt", purchaseToken);

        return postRequest(NetConfig.API_PRE_REGISTEATION_EVENT, dataMap);
    }


    public static HttpRequest trackingRole() {
        return postRequest(NetConfig.API_TRACK_ROLE,null);
    }

    public static HttpRequest trackingServer() {
        return postRequest(NetConfig.API_TRACK_SERVER,null);
    }

    public static HttpRequest getTppChange(PaymentParam paymentParam) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("extra", paymentParam.getExtra());
        paramMap.put("amount", paymentParam.getAmount());
        paramMap.put("level", paymentParam.getLevel());
        paramMap.put("pid", paymentParam.getPid());
        paramMap.put("discount", paymentParam.getDiscount());
        paramMap.put("productId", paymentParam.getProductId());
        paramMap.put("currencyCode", paymentParam.getCurrencyCode());
        // storeName is read from the cache rather than from the arguments, and is empty when none
        // is stored.
        paramMap.put("storeName", CacheUtil.getString("storeName", ""));
        return postRequest(NetConfig.API_TPP_CHANGE, paramMap);
    }


    public static HttpRequest csPopContent(String level, String tag, String type) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("level", level);
        paramsMap.put("tag", tag);
        // The type argument is sent under the key active.
        paramsMap.put("active", type);
        return postRequest(NetConfig.API_POPUP_CONTENT, paramsMap);
    }


    public static HttpRequest csUpdateAccount(String accountId, String token, String email, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("token", token);
        params.put("email", email);
        // The new password is passed through CUtil.md5 like the login password, and the request
        // goes to the upgrade endpoint together with the current accountId and token.
        params.put("password", CUtil.md5(password));
        return postRequest(NetConfig.API_LOGIN_UPGRADE, params);
    }

}
