/*
 * Holds the SDK's session state in a lazily created singleton: app id, logged-in user, and server
 * and role fields. It mirrors the app id, account id and token into CommonData statics and the
 * last user into CacheUtil. It also sends install and open tracking requests through
 * SdkHttpRequest, registering itself as the HttpCallback, whose methods leave the replies
 * unhandled.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.model.SdkUser;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DataManager implements HttpCallback {

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final DataManager instance = new DataManager();
    }

    public static DataManager getInstance() {
        return DataManager.SingletonHolder.instance;
    }

    private String appId = "";
    private SdkUser currentUser;

    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";

    private int roleLevel;


    private boolean isTrackingReport = false;

    /**
     * Random id generated per instance; since the instance is a singleton it stays fixed for the
     * process.
     */
    private final String TrackReportExtra = UUID.randomUUID().toString();

    private boolean isRequestIpc = false;

    private DataManager() {

    }

    public SdkUser getCurrentUser() {
        return currentUser;
    }

    /**
     * A non-null user is cached as JSON under "lastLoginUser" and its account id and token are
     * copied into CommonData; null clears the cached entry through removeUser but leaves
     * CommonData's accountId and token as they were.
     */
    public void setCurrentUser(SdkUser user) {
        currentUser = user;
        if (null != user) {
            LogUtil.i("设置账号ID");
            CacheUtil.put("lastLoginUser", user.toJSONString());
            CommonData.accountId = user.getAccountId();
            CommonData.token = user.getToken();
        } else {
            removeUser();
        }
    }

    public void removeUser() {
        // Writes an empty string rather than deleting the key, so readers of "lastLoginUser" get
        // "" when no user is stored.
        CacheUtil.put("lastLoginUser", "");
    }

    public void setAppId(String appId) {
        this.appId = appId;
        CommonData.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        // Returns "" instead of null when no user is set.
        if (null == currentUser) {
            return "";
        }
        return currentUser.getAccountId();
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }


    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        // roleLevel defaults to 0, so this yields "0" until a level is assigned.
        return "" + roleLevel;
    }

    public void trackingInstall() {
        System.out.println("trackingInstall");
        // A cached boolean acts as a first-run marker: the first call logs event_first_open
        // through CoreManager, sends the install request and sets the marker, and every later call
        // sends the open request instead.
        boolean trackinInstall = CacheUtil.getBoolean("kksdalsdjfqlwerwqerqrw", false);
        if(trackinInstall==true){
            trackingOpen();
        }else {
            Map<String, Object> eventParams = new HashMap<>(1);
            eventParams.put("event_first_open", "event_first_open");
            CoreManager.getCoreManager().trackEvent("event_first_open",eventParams);
            HttpRequest request = SdkHttpRequest.trackingInstall();
            request.setHttpCallback(this);
            request.start();
            // The marker is set right after start() returns, independent of the request's outcome.
            CacheUtil.put("kksdalsdjfqlwerwqerqrw", true);
        }



    }

    public void trackingOpen() {
        // The request reports back to this singleton, the same as the install request.
        HttpRequest request = SdkHttpRequest.trackingOpen();
        request.setHttpCallback(this);
        request.start();
    }


    public void handleLoginSuccess(JSONObject response) {
    }

    public void handleBindSuccess(JSONObject response) {
    }


    @Override
    public void requestDidStart(HttpRequest request) {

    }

    @Override
    public void requestDidSuccess(HttpRequest request, JSONObject response) {

    }

    @Override
    public void requestDidFailed(HttpRequest request, Exception e) {

    }
}
