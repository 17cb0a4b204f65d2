/*
 * Reports an app install to DataManager, first collecting Google Play install referrer details
 * when it can. start reads the cached long "appInstallTime". If it is set, the referrer lookup is
 * skipped and only the delayed report is scheduled. Otherwise an InstallReferrerClient connects,
 * and a successful setup leads to handleReferrerInfo, which caches the raw referrer and a
 * URL-encoded summary before scheduling the report. Any other setup result schedules the report
 * directly, and every path ends in sendInstall.
 */
package com.bb.cssdk.third;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.utils.CacheUtil;

import java.net.URLEncoder;

public class InstallReferrer {

    public static void start(Context context) {
        try {
            // -1 marks a value that was never stored; any other value, including 0, takes the
            // shortcut below.
            long appInstallTime = CacheUtil.getLong("appInstallTime", -1L);
            if (appInstallTime != -1) {
                // new Handler() binds to the calling thread's Looper, so start needs a thread that
                // has one. Without it the constructor throws, and the catch below only prints the
                // error.
                sendInstall(new Handler(), 2000);
                return;
            }
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context)
                    .build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK reads referrer details; every other setup code skips the read but
                    // still schedules the install report.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // 开启链接成功
                            handleReferrerInfo(referrerClient);
                            break;

                        default:
                            sendInstall(new Handler(), 2000);
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleReferrerInfo(InstallReferrerClient installReferrerClient) {
        try {
            // The finally block below calls endConnection for success and RemoteException alike,
            // so the client is always closed after this single read.
            ReferrerDetails response = installReferrerClient.getInstallReferrer();
            String InstallReferrer = response.getInstallReferrer(); //query带入的关键数据
            long ReferrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds(); //点击推广链接的时间，格式：unix时间
            long InstallBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();//同上
            boolean GoogleInstantParam = response.getGooglePlayInstantParam();//bool 格式： false/true
            long ReferrerClickTimestampServerSeconds = response.getReferrerClickTimestampServerSeconds();//格式：unix时间
            long InstallBeginTimestampServerSeconds = response.getInstallBeginTimestampServerSeconds();//同上
            String InstallVersion = response.getInstallVersion();//app版本号
            // The referrer query is cached raw, unencoded, under this key.
            CacheUtil.put("qwradslfkjalser", InstallReferrer);
            String campaignOther;
            try {
                // Example: begin 120, click 100, instant false, version "1.2", server times 121
                // and 101 give
                // "appInstallTime=120&referrerClickTime=100&instantExperienceLaunched=false&installVersion=1.2&installBeginTimestampServerSeconds=121&referrerClickTimestampServerSeconds=101";
                // encoding turns each '=' into %3D and each '&' into %26. A null version prints as
                // "null".
                String format = String.format("appInstallTime=%s&referrerClickTime=%d&instantExperienceLaunched=%s&installVersion=%s&installBeginTimestampServerSeconds=%d&referrerClickTimestampServerSeconds=%d",
                        InstallBeginTimestampSeconds, ReferrerClickTimestampSeconds,
                        GoogleInstantParam, InstallVersion,
                        InstallBeginTimestampServerSeconds,
                        ReferrerClickTimestampServerSeconds);
                campaignOther = URLEncoder.encode(format, "UTF-8");
            } catch (Exception e) {
                // On failure the exception message is cached instead, so "campaignOther" can hold
                // a non-query string or null.
                campaignOther = e.getLocalizedMessage();
            }
            CacheUtil.put("campaignOther", campaignOther);
            sendInstall(new Handler(), 2000);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The install is still reported, without referrer data in the cache.
            sendInstall(new Handler(), 2000);
        } finally {
            installReferrerClient.endConnection();
        }
    }

    /**
     * A null handler reports at once on the calling thread; otherwise time is a delay in
     * milliseconds, 2000 in every call here.
     */
    public static void sendInstall(Handler mHandler, int time) {
        if (mHandler == null) {
            DataManager.getInstance().trackingInstall();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataManager.getInstance().trackingInstall();
                }
            }, time);
        }
    }

}
