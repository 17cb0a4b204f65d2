/*
 * Keeps process-wide handles to the Application and the foreground Activity, and runs a one-time
 * SDK startup the first time an activity resumes. init stores the Application and registers
 * lifecycle callbacks. onActivityCreated and onActivityResumed overwrite the static
 * CURRENT_ACTIVITY. The first resume triggers the core, third-party, Firebase, login, tracking and
 * install-referrer setup, then polls the cache flag "ipc_ready" once a second to deliver the
 * result to the InitCallBack. getApplication falls back to reflection when init was never called,
 * and getContext builds on it; the static fields are read and written without synchronization.
 */
package com.bb.cssdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.firebase.FirebaseManager;
import com.bb.cssdk.inter.InitCallBack;
import com.bb.cssdk.third.InstallReferrer;
import com.bb.cssdk.third.ThirdManager;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ContextManager {

    /**
     * Instance-level view of the static CURRENT_ACTIVITY; it stays null until an activity has been
     * created or resumed after init.
     */
    public Activity getCurrentAcitivty() {
        return CURRENT_ACTIVITY;
    }

    /**
     * Last activity seen in onActivityCreated or onActivityResumed; nothing clears it on pause or
     * destroy, so it can still point at an activity that has finished.
     */
    public static Activity CURRENT_ACTIVITY;
    public static Application APP;

    /**
     * Guards the startup in onActivityResumed; once set it stays true for the life of the process,
     * so later resumes only log.
     */
    private static boolean isInit = false;

    @SuppressLint("LongLogTag")
    public static void init(Application application, InitCallBack initCallBack) {
        try {
            APP = application;
            if (application != null) {
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        CURRENT_ACTIVITY = activity;
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        System.out.println("开始初始化activity!!");
                        CURRENT_ACTIVITY = activity;
                        // Lifecycle callbacks arrive on the main thread, so this check-then-set
                        // runs the startup block once per process even when several activities
                        // resume in turn.
                        if (!isInit) {
                            LogUtil.i("isInit");
                            isInit = true;
                            CoreManager.getCoreManager().ipc();
                            ThirdManager.initAF(application);
                            FirebaseManager.getInstance().initFirebase();
                            CoreManager.getCoreManager().initFBLogin(application);
                            CoreManager.getCoreManager().trackingInit();
                            // Install referrer is started with the resumed activity, while the
                            // other steps receive the application or nothing.
                            InstallReferrer.start(activity);
                            // The task first runs after 200 ms, then every 1000 ms on the Timer's
                            // own thread, so onSuccess is called off the main thread; e.g. if
                            // ipc_ready turns true 1.5 s after the resume, the checks at 200 ms
                            // and 1200 ms miss it and the one at 2200 ms reports it.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    boolean ipc_ready = CacheUtil.getBoolean("ipc_ready");
                                    if (ipc_ready) {
                                        if (initCallBack != null) {
                                            initCallBack.onSuccess(CacheUtil.getBoolean("showGameType"));
                                            // Clearing the flag after delivery means a later read
                                            // of "ipc_ready" sees false until something sets it
                                            // again; with a null callback the flag is left true.
                                            CacheUtil.put("ipc_ready", false);
                                        }
                                        // cancel() stops this task and timer.cancel() ends the
                                        // Timer's background thread, which would otherwise keep
                                        // running after polling is done.
                                        cancel();
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                    }
                                }
                            }, 200, 1000);
                        } else {
                            LogUtil.i("init is true");
                        }
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                    }
                });
            } else {
                LogUtil.i("app is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        if (APP == null) {
            try {
                APP = (Application)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (APP != null) {
                    return APP;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                APP = (Application)Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null);
                if (APP != null) {
                    return APP;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return APP;
    }

    public static Context getContext(){
        // Dereferences the result of getApplication, so this throws NullPointerException when
        // neither init nor the reflective lookups supplied an Application.
        return getApplication().getApplicationContext();
    }
}
