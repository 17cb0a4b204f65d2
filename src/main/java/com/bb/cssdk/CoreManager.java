/*
 * Central SDK controller: it starts account requests (password, token, guest, Facebook, quick
 * registration, password reset, account binding), tracking requests and a remote-config fetch, and
 * handles the replies of the requests it registers itself on in requestDidSuccess, which branches
 * on the request's event name. Every successful login branch goes through loginResult. loginResult
 * saves the account id and token to preferences, records a register or login event, shows a short
 * dialog and, one second later, hands the result to the account callback through CsSdk. Server and
 * role context is kept in static fields here as well as in CommonData and the cache. trackEvent
 * sends each analytics event to TrackUtil, Firebase and a server request. The instance is a lazily
 * created singleton reached through getCoreManager.
 */
package com.bb.cssdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.bb.cssdk.firebase.FirebaseManager;
import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.TranslationCallback;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.manager.OnlineHelper;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.manager.TranslateRequest;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.model.SdkUser;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.ui.AccountCenterDialog;
import com.bb.cssdk.ui.AutoLoginDialog;
import com.bb.cssdk.ui.LoginHelper;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.bb.cssdk.utils.TrackUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpCallback so that the instance is told the outcome of each request started with
 * setHttpCallback(this) or CoreManager.this.
 */
public class CoreManager implements HttpCallback {

    /**
     * Public and mutable; getCoreManager fills it on first use, so code that reads it directly
     * before then sees null.
     */
    public static CoreManager coreManager;

    /**
     * Created on the first getCallbackManager call and reused afterwards.
     */
    private CallbackManager callbackManager;
    /**
     * Pending auto-login timer; non-null only between scheduling in autoLogin and either
     * cancelAutoLoginTimer or the task firing.
     */
    private Timer autoLoginTimer;

    /**
     * Account id and token of the latest successful login; loginResult writes this pair to
     * preferences.
     */
    private String lastLoginAccountID;
    private String lastLoginToken;

    /**
     * User built from the last login reply by setUserInfo; getAccountId reads it and logout clears
     * it.
     */
    private SdkUser currentUser;
    /**
     * Dialog shared by autoLogin and loginResult; whichever timer task fires dismisses it and sets
     * the field to null.
     */
    private AutoLoginDialog autoLoginDialog;

    /**
     * Receives logout notices and, through CsSdk.loginResult, login results; while it is null,
     * both are skipped.
     */
    private AccountCallBack accountCallBack;

    /**
     * selectServer and createGameRole fill these, and they feed the event values of enterGame,
     * createGameRole and roleLevelUpgrade; enterGame updates CommonData but not these fields.
     */
    private static String serverId = "";
    private static String serverName = "";
    private static String roleId = "";
    private static String roleName = "";

    public CoreManager() {
    }

    public AccountCallBack getAccountCallBack() {
        return accountCallBack;
    }

    public void setAccountCallBack(AccountCallBack accountCallBack) {
        this.accountCallBack = accountCallBack;
    }

    public static CoreManager getCoreManager() {
        if (coreManager == null) {
            coreManager = new CoreManager();
        }
        return coreManager;
    }

    /**
     * Fetches the remote configuration; the "ipc" branch of requestDidSuccess copies its fields
     * into the cache.
     */
    public void ipc() {
        HttpRequest request = SdkHttpRequest.ipc();
        request.setHttpCallback(this);
        request.start();
    }

    public void loginAccount(String username, String password) {
        HttpRequest request = SdkHttpRequest.loginAccount(username, password);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * autoLogin calls this from its timer thread with the account id and token read from
     * preferences at that moment.
     */
    public void loginToken(String accountId, String token) {
        HttpRequest request = SdkHttpRequest.loginToken(accountId, token);
        request.setHttpCallback(this);
        request.start();
    }

    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Sends the Facebook access token and user id as a third-party login with provider "facebook";
     * the unused request parameters are passed as null.
     */
    public void thirdLoginRequest(String facebookAccessToken, String userID) {
        HttpRequest request = SdkHttpRequest.thirdLoginRequest("facebook", facebookAccessToken, null,
                userID, null, null, null);
        request.setHttpCallback(this);
        request.start();
    }

    public void loginYouke() {
        HttpRequest request = SdkHttpRequest.loginYouke();
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * The saved email is not cleared here, only the account id and token, so a later login form
     * can still read the last email.
     */
    public void logout() {
        System.out.println("logout被调用");
        // Emptying the stored token means a later autoLogin sends empty credentials instead of the
        // old account's.
        CUtil.getInstance().setSharedPreferencesString(Commons.SP_ACCOUNT_ID_KEY, "");
        CUtil.getInstance().setSharedPreferencesString(Commons.SP_TOKEN_KEY, "");
        DataManager.getInstance().setCurrentUser(null);
        currentUser = null;
        // CommonData credentials are also reset so that later requests no longer carry the old
        // account.
        CommonData.accountId = "";
        CommonData.token = "";
        if (accountCallBack != null) {
            accountCallBack.didLogout();
        }
    }

    /**
     * Needs ContextManager.CURRENT_ACTIVITY to be set, because the dialog and its text come from
     * it.
     */
    public void autoLogin() {
        autoLoginDialog = new AutoLoginDialog(ContextManager.CURRENT_ACTIVITY);
        autoLoginDialog.setText(ContextManager.CURRENT_ACTIVITY.getString(R.string.account_auto_login));
        autoLoginDialog.setHideLoading(false);
        autoLoginDialog.setHideChangeBtn(false);
        autoLoginDialog.show();

        // Any timer still pending from an earlier call is cancelled first, so several quick calls
        // send only one token login.
        cancelAutoLoginTimer();
        autoLoginTimer = new Timer();
        // After the "auto login" dialog has been visible for 2000 ms, a token login runs with the
        // stored credentials. Calling cancelAutoLoginTimer inside that window stops the login from
        // being sent; the task itself ends the timer's thread once it runs.
        autoLoginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelAutoLoginTimer();
                if (autoLoginDialog != null) {
                    autoLoginDialog.dismiss();
                    autoLoginDialog = null;
                }

                // The credentials are read when the task fires, so a logout during the 2 s window
                // makes the request go out with empty account id and token.
                loginToken(CUtil.getInstance().getSharedPreferencesString(Commons.SP_ACCOUNT_ID_KEY),
                        CUtil.getInstance().getSharedPreferencesString(Commons.SP_TOKEN_KEY));
            }
        }, 2000);

    }

    /**
     * Does nothing when no timer is pending; otherwise it cancels the timer and clears the field,
     * so repeated calls are harmless.
     */
    public void cancelAutoLoginTimer() {
        if (autoLoginTimer != null) {
            autoLoginTimer.cancel();
            autoLoginTimer = null;
        }
    }

    public void regFast(String username, String password) {
        HttpRequest request = SdkHttpRequest.regFast(username, password);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Asks the server to send a password-reset mail to the given address; a "200" reply shows the
     * email-sent toast.
     */
    public void forgetPwd(String email) {
        HttpRequest request = SdkHttpRequest.forgetPwd(email);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * 进入游戏事件
     *
     * @param rid  角色ID
     * @param rn   角色名字
     * @param rl   角色等级
     */
    public void enterGame(String rid, String rn, String rl) {
        // Role id and name go to CommonData and the cache but not to the static roleId and
        // roleName fields, so roleLevelUpgrade keeps reporting the values from createGameRole.
        CommonData.roleId = rid;
        CommonData.roleName = rn;
        CacheUtil.put("sp_roleId", rid);
        CacheUtil.put("sp_roleName", rn);
        System.out.println("init-pay");
        // PaymentManager is initialized again on every enterGame call.
        PaymentManager.getInstance().init();
        // Combines the role data passed in with the server chosen earlier through selectServer;
        // before any selectServer call the server values are empty strings.
        trackEvent("event_enterGame", TrackUtil.makeValues(rid, rn, rl, serverId, serverName));
        HttpRequest request = SdkHttpRequest.enterGame(rl);
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * 创建游戏角色接口
     *
     * @param id 角色id
     * @param name 角色名称
     */
    public void createGameRole(String id, String name) {
        roleId = id;
        roleName = name;
        CommonData.roleId = id;
        CommonData.roleName = name;
        CacheUtil.put("sp_roleId", id);
        CacheUtil.put("sp_roleName", name);
        trackEvent("event_createRole", TrackUtil.makeValues(serverId, serverName, id, name));
        // No callback is set on this tracking request, so its reply is not handled by this class.
        HttpRequest request = SdkHttpRequest.trackingRole();
        request.start();
        // The pre-registration module is notified only when ModuleManager holds a callback for it.
        if (ModuleManager.getInstance().getModPregistrationCallback() != null) {
            ModuleManager.getInstance().getModPregistrationCallback().onRoleCreated();
        }
    }

    /**
     * 选择服务器接口
     *
     * @param id 服务器id
     * @param name 服务器名称
     */
    public void selectServer(String id, String name) {
        // The server choice is stored in three places: the static fields used by later events,
        // CommonData, and the cache under sp_serverId and sp_serverName.
        serverId = id;
        serverName = name;
        CommonData.serverId = id;
        CommonData.serverName = name;
        CacheUtil.put("sp_serverId", id);
        CacheUtil.put("sp_serverName", name);
        trackEvent("event_selectServer", TrackUtil.makeValues(id, name));
        HttpRequest request = SdkHttpRequest.trackingServer();
        request.start();
    }

    public void paymentDefault(PaymentParam paymentParam) {
        LogUtil.i("paymentDefault");
        PaymentManager.getInstance().pay(paymentParam);
    }

    public void tppChange(PaymentParam paymentParam) {
        PaymentManager.getInstance().tppChange(paymentParam);
    }

    /**
     * Each event goes to TrackUtil, then to Firebase and then to a server request whose reply is
     * not handled here; eventValues must not be null, because its key set is read.
     */
    public void trackEvent(String eventName, Map<String, Object> eventValues){
        //原有的cssdk埋点方法（提供给cp调用）
        TrackUtil.logEvent(eventName, eventValues);
        Bundle bundle = new Bundle();
        // Firebase gets every value as text: an Integer 30 becomes "30", and a null value becomes
        // "null".
        for (String key : eventValues.keySet()) {
            bundle.putString(key, String.valueOf(eventValues.get(key)));
        }
        //cssdk 自带事件统计仅支持 firebase，其他第3方统计请cp 自行接入
        FirebaseManager.getInstance().logFirebaseEvent(eventName, bundle);
        //服务端统计
        SdkHttpRequest.trackingCustomEvent(eventName, eventValues).start();
    }

    /**
     * Sends the general level event with the static server and role fields, then a second,
     * level-specific event when the level is in the configured list.
     */
    public void roleLevelUpgrade(int level) {
        Map<String, Object> values = TrackUtil.makeValues(serverId, serverName, roleId, roleName, level);
        String eventName = "event_roleLevelUpgrade";
        trackEvent(eventName, values);

        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putInt("level", level);
        //仅对配置列表中的等级单独上报事件
        String levelEventList = CacheUtil.getUrlJsonConfig("level-event-list");
        if (TextUtils.isEmpty(levelEventList)) {
            levelEventList = "L10/L20/L25/L30/L40/L42/L60/L70/L80/L90/L100/L110/L120/L130/L135/L140/L150/L300/L400/L450/L500/";
        }
        // Matching looks for "L<level>/" as a substring: level 25 builds "L25/", which the default
        // list contains, so event_roleLevel25 is sent, while level 15 builds "L15/", which it
        // lacks; the leading L and trailing slash keep level 1 from matching "L10/" and level 50
        // from matching "L150/".
        if (levelEventList.contains(String.format("L%s/", level))) {
            trackEvent("event_roleLevel" + level, values);
        }
    }

    private void setLastLoginMessage(String accountId, String token) {
        this.lastLoginAccountID = accountId;
        this.lastLoginToken = token;
    }

    /**
     * Shared success step for every kind of login. It needs a non-null data object and a set
     * ContextManager.CURRENT_ACTIVITY. isRegister equal to 1 marks a new account and records a
     * register event instead of a login event.
     */
    private void loginResult(JSONObject data, final String message, final String accountId, final String token, String email) {
        // Overwrites the last-login pair even when the caller has already set it, so the accountId
        // and token passed here are what gets saved.
        setLastLoginMessage(accountId, token);

        // An empty email leaves the previously saved email in place instead of erasing it.
        if (!TextUtils.isEmpty(email)) {
            CUtil.getInstance().setSharedPreferencesString(Commons.SP_EMAIL_KEY, email);
        }

        final SdkUser sdkUser = new SdkUser(data);
        System.out.println("登录成功：" + accountId);
        if (sdkUser.getIsRegister() == 1) {
            getCoreManager().trackingRegister(sdkUser);
        } else {
            getCoreManager().trackingLogin(sdkUser);
        }
        // These saved values are what autoLogin later reads for its token login.
        CUtil.getInstance().setSharedPreferencesString(Commons.SP_ACCOUNT_ID_KEY, lastLoginAccountID);
        CUtil.getInstance().setSharedPreferencesString(Commons.SP_TOKEN_KEY, lastLoginToken);

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The success dialog is skipped while an activity transition is running; the
                // callback still fires after the delay.
                if (!ContextManager.CURRENT_ACTIVITY.isActivityTransitionRunning()) {
                    autoLoginDialog = new AutoLoginDialog(ContextManager.CURRENT_ACTIVITY);
                    autoLoginDialog.setText(message);
                    autoLoginDialog.setHideLoading(true);
                    autoLoginDialog.show();
                }
            }
        });
        final Timer timer = new Timer();
        // The 1 s delay leaves the success dialog on screen before the account callback runs; the
        // dialog is dismissed before the callback, and the timer's thread ends with the task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (autoLoginDialog != null) {
                    autoLoginDialog.dismiss();
                    autoLoginDialog = null;
                }
                if (getAccountCallBack() != null) {
                    CsSdk.getInstance().loginResult(getAccountCallBack(), accountId, token);
                }
            }
        }, 1000);
        // Started on each successful login, independently of the dialog and callback timers.
        OnlineHelper.getInstance().start();
    }

    @Override
    public void requestDidStart(HttpRequest httpRequest) {
    }

    @Override
    public void requestDidSuccess(HttpRequest httpRequest, JSONObject result) {
        // Marks install tracking as done, so later trackingInstall calls send an open event
        // instead.
        if (httpRequest.getEvent().equals("tracking-install")) {
            CacheUtil.put("kksdalsdjfqlwerwqerqrw", true);
        } else if (httpRequest.getEvent().equals("ipc")) {
            // Missing string fields are cached as empty strings, because optString returns "" for
            // absent keys.
            JSONObject data = result.optJSONObject("data");
            LogUtil.i("ipc-data::" + data);
            if (data != null) {
                LogUtil.i("ipc::" + data);
                JSONObject json = data.optJSONObject("json");
                CacheUtil.put("urlJsonConfig", json.toString());
                CacheUtil.put("uploadUrl", data.optString("upload_url"));
                CacheUtil.put("adsadas123123", data.optString("net_analysis"));
                CacheUtil.put("sadhakjdhaskjdh1232143", data.optString("waitCheckIps"));
                CacheUtil.put("CSAMessageReport", data.optString("CSAMessageReport"));
                CacheUtil.put("CSAMessageWord", data.optString("CSAMessageWord"));
                CacheUtil.put("CSAMessageUnreadCount", data.optString("CSAMessageUnreadCount"));
                CacheUtil.put("e_pay_qz", data.optString("androidAppPayment"));
                System.out.println("androidAppPayment::::"+ data.optString("androidAppPayment"));
                LogUtil.i("用户协议: " + json.optString("userProtectHtml"));
                LogUtil.i("隐私链接: " + json.optString("privacyPolicyHtml"));
                CacheUtil.put("userProtectHtml", json.optString("userProtectHtml"));
                CacheUtil.put("privacyPolicyHtml", json.optString("privacyPolicyHtml"));
                CacheUtil.put("CSAMessageUnreadCount", data.optString("CSAMessageUnreadCount"));
                CacheUtil.put("CSAOnline", data.optString("CSAOnline"));
                CacheUtil.put("CSAOnlineUploadImg", data.optString("CSAOnlineUploadImg"));
                CacheUtil.put("vipClubUrl", data.optString("vipClubUrl"));

                LogUtil.i("isOpenChangePay:::" + json.optString("isOpenChangePay"));
                CacheUtil.put("isOpenChangePay", json.optString("isOpenChangePay"));

                LogUtil.i("isOpenSDKPopup:::" + json.optString("isOpenSDKPopup"));
                CacheUtil.put("isOpenSDKPopup", json.optString("isOpenSDKPopup"));
                CacheUtil.put("isOpenStoreWebMall", json.optString("isOpenStoreWebMall"));

                // Only whether the key showGameType is present matters, not its value.
                if (data.has("showGameType")) {
                    System.out.println("showGameTypeB");
                    CacheUtil.put("showGameType", true);
                } else {
                    System.out.println("showGameTypeA");
                    CacheUtil.put("showGameType", false);
                }
                // Written after every other config key in this branch.
                CacheUtil.put("ipc_ready", true);
            }
        } else if (httpRequest.getEvent().equals("signin")) {
            System.out.println("登录result:" + result.optString("resultCode"));
            if (result.optString("resultCode").equals("200")) {
                JSONObject data = result.optJSONObject("data");
                // A "200" reply whose token is empty counts as a failure and shows the
                // login-failed toast instead of logging in.
                if (!TextUtils.isEmpty(data.optString("token"))) {
                    // setUserInfo runs before loginResult so that DataManager already holds the
                    // new user when the delayed account callback fires.
                    setLastLoginMessage(data.optString("accountId"), data.optString("token"));
                    setUserInfo(data);
                    loginResult(data, "Account login success", data.optString("accountId"), data.optString("token"), data.optString("email"));
                } else {
                    CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.account_login_failed));
                    LogUtil.i("账号登录失败");
                }

            } else {
                showError(result);
                LogUtil.i("账号登录失败");
            }

        } else if (httpRequest.getEvent().equals("guest")) {
            LogUtil.i("youke:" + result.optString("resultCode"));
            if (result.optString("resultCode").equals("200")) {
                JSONObject data = result.optJSONObject("data");
                if (!TextUtils.isEmpty(data.optString("token"))) {
                    setLastLoginMessage(data.optString("accountId"), data.optString("token"));
                    setUserInfo(data);
                    loginResult(data, ContextManager.CURRENT_ACTIVITY.getString(R.string.guest_login_success), data.optString("accountId"), data.optString("token"), data.optString("email"));
                } else {
                    LogUtil.i("游客登录失败");
                    CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.guest_login_failed));
                }

            } else {
                showError(result);
                LogUtil.i("游客登录失败");
            }
        } else if (httpRequest.getEvent().equals("signup")) {
            System.out.println("reg:" + result.optString("resultCode"));
            LogUtil.i("快速注册请求结束: " + result.optString("resultCode"));
            LogUtil.i("快速注册请求结束2: " + result.optString("resultCode"));
            // optInt accepts both the number 200 and the string "200", whereas the other branches
            // compare the string form.
            if (result.optInt("resultCode") == 200) {
                JSONObject data = result.optJSONObject("data");
                if (!TextUtils.isEmpty(data.optString("token"))) {
                    setLastLoginMessage(data.optString("accountId"), data.optString("token"));
                    setUserInfo(data);
                    loginResult(data, ContextManager.CURRENT_ACTIVITY.getString(R.string.register_login_success), data.optString("accountId"), data.optString("token"), data.optString("email"));
                } else {
                    LogUtil.i("注册登录失败");
                    CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.register_login_failed));

                }

            } else {
                System.out.println("注册失败！");
                showError(result);
                LogUtil.i("注册登录失败");
            }
        } else if (httpRequest.getEvent().equals("password-reset-request")) {
            LogUtil.i("忘记密码请求结束: " + result.toString());
            if (result.optString("resultCode").equals("200")) {
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.email_sent));
            } else {
                showError(result);
            }
        } else if (httpRequest.getEvent().equals("third")) {
            LogUtil.i("Facebook登录请求成功: " + result.optString("resultCode"));
            JSONObject data = result.optJSONObject("data");
            // Success is judged by resultCode alone, and the Facebook success text appears both as
            // a toast and in the loginResult dialog.
            if (result.optString("resultCode").equals("200")) {
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.facebook_login_success));
                loginResult(data, ContextManager.CURRENT_ACTIVITY.getString(R.string.facebook_login_success), data.optString("accountId"), data.optString("token"), data.optString("email"));
            } else {
                showError(result);
            }
        } else if (httpRequest.getEvent().equals("upgrade")) {
            JSONObject data = result.optJSONObject("data");
            // A successful bind logs in again with the returned credentials, then shows the
            // bind-success toast and closes the account center.
            if (result.optString("resultCode").equals("200")) {
                LogUtil.i("绑定成功");
                loginResult(data, "success bind", data.optString("accountId"), data.optString("token"), data.optString("email"));
                setUserInfo(data);
                CUtil.getInstance().showToast(ContextManager.CURRENT_ACTIVITY.getString(R.string.bind_success));
                AccountCenterDialog.dismissCurrent();
            } else {
                System.out.println("绑定失败：" + result);
                showError(result);
            }
        } else if (httpRequest.getEvent().equals("token")) {
            LogUtil.i("Token登录结束: " + result.optString("resultCode"));
            JSONObject data = result.optJSONObject("data");
            if (result.optString("resultCode").equals("200")) {
                LogUtil.i("登录成功");
                loginResult(data, ContextManager.CURRENT_ACTIVITY.getString(R.string.auto_login_success), data.optString("accountId"), data.optString("token"), data.optString("email"));
                setUserInfo(data);
            } else {
                showError(result);
                // After a failed token login, the login UI held by LoginManager is shown again on
                // the UI thread so the player can log in by hand.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().mLoginCallBack.show();
                    }
                });
            }
        }
    }

    /**
     * Uses the first entry of a non-empty "data" array, so {"data":["Wrong password"]} shows
     * "Wrong password"; otherwise it shows "message", which is empty when that key is missing.
     * Exceptions are only printed.
     */
    private void showError(JSONObject result) {
        try {
            JSONArray array = result.optJSONArray("data");
            String message = null;
            if (array != null && array.length() > 0) {
                message = array.getString(0);
            } else {
                message = result.optString("message");
            }
            CUtil.getInstance().showToast(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDidFailed(HttpRequest httpRequest, Exception e) {
        e.printStackTrace();
    }

    public String getAccountId() {
        // Returns "" before any login and after logout.
        if (currentUser == null) {
            return "";
        } else {
            return currentUser.getAccountId();
        }
    }

    /**
     * Sends the purchase to TrackUtil, Firebase and the server; the server event carries the price
     * as text, so 4.99 becomes "4.99".
     */
    public void trackPurchaseEvent(double price, String currencyCode) {
        TrackUtil.logPurchase(price, currencyCode);
        FirebaseManager.getInstance().logFirebasePurchaseEvent(price, currencyCode);
        HttpRequest request = SdkHttpRequest.trackingCustomEvent("event_purchase", TrackUtil.makeValues(String.valueOf(price), currencyCode));
        request.start();
    }

    /**
     * Stores the user in both DataManager and currentUser, so that isAccountBind and
     * showBindDialog, which read DataManager, agree with getAccountId, which reads currentUser.
     */
    private void setUserInfo(JSONObject data) {
        SdkUser sdkUser = new SdkUser(data);
        DataManager.getInstance().setCurrentUser(sdkUser);
        currentUser = sdkUser;

    }

    /**
     * Initializes the Facebook SDK with the application context and turns on its app event
     * logging.
     */
    public void initFBLogin(Application application) {
        LogUtil.i("初始化Facebook");
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
    }

    /**
     * On the first run this sends an install request and the event_first_open event, then sets the
     * flag; on later runs the flag is found and only an open request is sent.
     */
    public void trackingInstall() {
        if (CacheUtil.getBoolean("kksdalsdjfqlwerwqerqrw", false)) {
            trackingOpen();
            return;
        }
        HttpRequest request = SdkHttpRequest.trackingInstall();
        request.setHttpCallback(this);
        request.start();

        Map<String ,Object> map = new HashMap<>(1);
        // event_first_open
        map.put("event_first_open", "event_first_open");
        trackEvent("event_first_open", map);
        // The flag is set at once as well as in the success handler, so the install path runs at
        // most once even if the reply never arrives.
        CacheUtil.put("kksdalsdjfqlwerwqerqrw", true);
    }

    public void trackingOpen() {
        HttpRequest request = SdkHttpRequest.trackingOpen();
        request.setHttpCallback(this);
        request.start();
    }

    /**
     * Records one first_SdkLoginLoading event through trackEvent.
     */
    public void trackingInit() {
        Map<String, Object> csFirst = new HashMap<>(1);
        csFirst.put("first_SdkLoginLoading", "first_SdkLoginLoading");
        trackEvent("first_SdkLoginLoading", csFirst);
    }

    public void trackingLogin(SdkUser sdkUser) {
        trackEvent("event_login", TrackUtil.makeValues(sdkUser.getAccountId()));
    }

    public void trackingRegister(SdkUser sdkUser) {
        trackEvent("event_register", TrackUtil.makeValues(sdkUser.getAccountId()));
    }

    /**
     * Only onRegister does any work. It sends the entered username and password together with the
     * current user's account id and token to update the account, and its reply comes back to
     * requestDidSuccess. With no current user, no request is sent.
     */
    public void showBindDialog() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountCenterDialog.showBind(ContextManager.CURRENT_ACTIVITY, new LoginHelper() {

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void setCbx(boolean checked, String username, String password) {

                    }

                    @Override
                    public void onLoginAccount(String username, String password) {

                    }

                    @Override
                    public void onYoukeLogin() {

                    }

                    @Override
                    public void onForgetPwd(String email) {

                    }

                    @Override
                    public void onRegister(String username, String password) {
                        SdkUser sdkUser = DataManager.getInstance().getCurrentUser();
                        if (sdkUser == null) {
                            return;
                        }
                        HttpRequest request = SdkHttpRequest.csUpdateAccount(sdkUser.getAccountId(), sdkUser.getToken(), username, password);
                        request.setHttpCallback(CoreManager.this);
                        request.start();
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onNaveLogin() {

                    }

                    @Override
                    public void onGoogleLogin() {

                    }

                    @Override
                    public void onHwLogin() {

                    }

                    @Override
                    public void onFacebookLogin() {

                    }
                });
            }
        });
    }

    /**
     * An account counts as bound when it has a non-empty email or a non-empty third-party type.
     */
    public boolean isAccountBind() {
        SdkUser sdkUser = DataManager.getInstance().getCurrentUser();
        if (sdkUser == null) {
            return false;
        }
        if (!TextUtils.isEmpty(sdkUser.getEmail()) || !TextUtils.isEmpty(sdkUser.getThirdType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static and independent of the singleton: it sends the content, source and target under the
     * keys q, source and target through TranslateRequest, which reports to the given callback.
     */
    public static void translate(String content, String source, String target, final TranslationCallback translationCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("q", content);
        map.put("source", source);
        map.put("target", target);
        new TranslateRequest(map, translationCallback).start();
    }
}
