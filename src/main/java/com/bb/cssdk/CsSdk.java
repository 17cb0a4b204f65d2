/*
 * CsSdk is the game-facing entry point of the SDK. It keeps one lazily created shared instance and
 * passes most calls on to CoreManager, PaymentManager, LoginManager and ImageManager. initSDK is
 * expected to run first: it gives the Application and init callback to ContextManager, stores the
 * app id in CommonData, prepares the login dialog and loads a payment handler by class name.
 * Login, payment routing and the review prompt then read shared state: saved preferences, a cached
 * payment flag, and the current activity held by ContextManager.
 */
package com.bb.cssdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.InitCallBack;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.inter.TranslationCallback;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.ImageManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.ui.LoginDialogHandler;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Map;

public class CsSdk {

    /**
     * Shared instance created by getInstance on first use; it is public, so other code can also
     * replace it.
     */
    public static CsSdk csSdk;
    /**
     * Filled from ContextManager.CURRENT_ACTIVITY the first time getInstance sees it as null.
     */
    public static Context mContext;

    /**
     * mContext is assigned only while it is still null. It keeps the first non-null activity seen
     * and is not refreshed later. If CURRENT_ACTIVITY is null at that moment, the assignment is
     * tried again on the next call.
     */
    public static CsSdk getInstance() {

        if (mContext == null) {
            mContext = ContextManager.CURRENT_ACTIVITY;
        }

        if (csSdk == null) {
            csSdk = new CsSdk();
        }

        return csSdk;
    }

    /**
     * 初始化SDK
     *
     * @param appId 游戏ID
     */
    public void initSDK(Application application, String appId,  InitCallBack initCallBack) {
        // The callback goes to ContextManager.init, while this method itself calls only onFail,
        // when any step throws. Steps that ran before the exception stay in effect, for example an
        // app id already stored.
        try {
            ContextManager.init(application, initCallBack);
            CommonData.appId = appId;
            LoginDialogHandler.initLoginDialog();

            // The payment handler is named as a string and loaded through CUtil, so CsSdk has no
            // compile-time reference to it.
            CUtil.getInstance().loadModule("com.bb.cssdk.gppay.GpHandler");
        } catch (Exception e) {
            System.out.println("init hdd");
            initCallBack.onFail();

            e.printStackTrace();
        }

    }


    /**
     * @param accountCallBack 账号管理监听器
     */
    public void setAccountCallback(AccountCallBack accountCallBack) {
        CoreManager.getCoreManager().setAccountCallBack(accountCallBack);
    }


    /**
     * 登录成功处理
     */
    public void loginResult(AccountCallBack accountCallBack, String account_id, String token) {

        // The dialog is dismissed before the id and token reach the given callback. A null
        // callback throws after the dismissal.
        LoginDialogHandler.DismissLoginDialog();
        System.out.println("登录成功：" + account_id);
        accountCallBack.loginSuccess(account_id, token);

    }

    /**
     * 展示登陆页面
     */
    public void showLoginView() {

        // Runs on the UI thread because both branches drive login screens.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("showLoginView!");

                // The popup event is tracked on every call, including when the auto-login branch
                // is taken.
                CoreManager.getCoreManager().trackEvent("loginRegisterWindowPopup", new HashMap<>());

                // 已保存账号和token时自动登录，否则展示登录界面
                String account_id = CUtil.getInstance().getSharedPreferencesString("cs_account_id");
                String token = CUtil.getInstance().getSharedPreferencesString("cs_token");
                // Both saved values must be non-empty. TextUtils.isEmpty counts null as empty, so
                // a missing account id or token leads to show().
                if (!TextUtils.isEmpty(account_id) && !TextUtils.isEmpty(token)) {
                    LoginManager.getInstance().getmLoginCallBack().autoLogin();
                } else {
                    LoginManager.getInstance().getmLoginCallBack().show();
                }
            }
        });

    }


    /**
     * 角色登录服务器
     *
     * @param roleId   角色id
     * @param roleName 角色昵称
     * @param level    角色等级
     */
    public void enterGame(String roleId, String roleName, String level) {
        CoreManager.getCoreManager().enterGame(roleId, roleName, level);
    }


    /**
     * 创建角色
     *
     * @param playerId   角色id
     * @param playerName 角色昵称
     */
    public static void createGameRole(String playerId, String playerName) {
        CoreManager.getCoreManager().createGameRole(playerId, playerName);
    }


    /**
     * @param paymentListener 支付结果回调监听
     */
    public void setPayListener(PaymentListener paymentListener) {
        PaymentManager.getInstance().setListener(paymentListener);
    }



    /**
     * 上报选择服务器信息事件
     */
    public void selectServer(String areaId, String areaName) {

        CoreManager.getCoreManager().selectServer(areaId, areaName);

    }



    /**
     * 上报角色升级事件
     */
    public void levelUp(int level) {

        CoreManager.getCoreManager().roleLevelUpgrade(level);

    }


    /**
     * 判断哪个支付
     */
    public static void paymentDefault(PaymentParam paymentParam) {
        System.out.println("xxxx2:" + CacheUtil.getString("isOpenChangePay"));

        // The check passes only for "1", in any case. Any other value, including null, routes to
        // paymentDefault. For example, "1" goes to tppChange and "0" to paymentDefault.
        if ("1".equalsIgnoreCase(CacheUtil.getString("isOpenChangePay"))) {
            CoreManager.getCoreManager().tppChange(paymentParam);
            LogUtil.i("hdd-pay2");
        } else {
            // paymentParam is dereferenced here, so a null parameter throws on this branch.
            LogUtil.i("hdd-pay3:" + paymentParam.getProductId());
            CoreManager.getCoreManager().paymentDefault(paymentParam);
        }
    }



    /**
     * 退出登录
     */
    public void logout() {
        CoreManager.getCoreManager().logout();
    }



    /**
     * Same tracking path that showLoginView uses, with caller-supplied name and parameters.
     */
    public void postEvent(String event, Map<String, Object> params) {
        CoreManager.getCoreManager().trackEvent(event, params);
    }


    /**
     * 保存图片到相册的方法
     * @param bitmap 要保存的图片Bitmap
     * @param context 上下文
     */
    public void saveImg(Bitmap bitmap, Context context) {
        ImageManager.getInstance().saveImageToGalleryLegacy(bitmap, context);
    }


    /**
     * 权限请求结果回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host's permission results are passed unchanged to ImageManager, which also performs
        // saveImg.
        ImageManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Forwards the level and tag to PaymentManager without checking them.
     */
    public void csPopSingle(String level, String tag) {

        PaymentManager.getInstance().csPopSingle(level, tag);

    }


    /**
     * 显示绑定对话框 showBindDialog
     */
    public static void showBindDialog() {
        // Already-bound accounts are only logged; the dialog is requested only when CoreManager
        // reports no binding.
        if (!accountIsBinded()) {
            CoreManager.getCoreManager().showBindDialog();
        } else {
            LogUtil.i("Account is bind, no need to bind again");
        }
    }

    /**
     * 获取账号绑定状态 accountIsBinded
     */
    public static boolean accountIsBinded() {
        return CoreManager.getCoreManager().isAccountBind();
    }


    /**
     * 翻译
     */
    public static void csTranslate(String message, String sourceLang, String targetLang, TranslationCallback translationCallback) {
        CoreManager.getCoreManager().translate(message, sourceLang, targetLang, translationCallback);
    }


    public void showGooglePlayReview() {
        try {
            // The try block catches only exceptions thrown while setting up the request. Failures
            // of the asynchronous tasks arrive in the listeners and are logged there.
            ReviewManager manager = ReviewManagerFactory.create(ContextManager.CURRENT_ACTIVITY);
            Task<ReviewInfo> request = manager.requestReviewFlow();

            // launchReviewFlow needs the ReviewInfo produced by this request, so the second task
            // can start only inside this listener.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    // 启动评分流程
                    Task<Void> flow = manager.launchReviewFlow(ContextManager.CURRENT_ACTIVITY, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> {
                        if (flowTask.isSuccessful()) {
                            LogUtil.i("Google Play 评分界面已显示");
                        } else {
                            LogUtil.i("Google Play 评分界面显示失败: " + flowTask.getException());
                        }
                    });
                } else {
                    LogUtil.i("请求评分流程失败: " + task.getException());
                }
            });

        } catch (Exception e) {
            LogUtil.i("Google Play 评分功能调用失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
