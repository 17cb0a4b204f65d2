/*
 * Keeps a background loop that reports the user as online while an account id and token are set,
 * then waits an interval taken from the response, 120 seconds by default. A single worker thread
 * repeatedly calls the private run method, so each pass is one request, one sleep and one round of
 * online callbacks. The first message in the response data may be shown once through the VIP
 * callback, and its id is cached so later polls skip it. The start method creates the thread, and
 * stop ends it by clearing the thread's flag.
 */
package com.bb.cssdk.manager;

import android.text.TextUtils;

import com.bb.cssdk.inter.ModOnlineCallback;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHelper {

    /**
     * The instance is built when SingletonHolder is first loaded, which is on the first call here.
     */
    public static OnlineHelper getInstance() {
        return OnlineHelper.SingletonHolder.instance;
    }

    private OnlineThread onLineThread;

    /**
     * A thread is created only when none is held, so repeated calls share one loop; after stop
     * clears the field, a later start creates a new thread.
     */
    public void start() {
        if(onLineThread == null) {
            onLineThread = new OnlineThread() {
                @Override
                public void run() {
                    while(flag) {
                        OnlineHelper.this.run();
                    }
                }
            };
            onLineThread.start();
        }
    }

    /**
     * This only clears the flag without interrupting, so a sleeping thread finishes its wait and
     * callbacks before the loop exits.
     */
    public void stop() {
        if (onLineThread != null) {
            onLineThread.stopThread();
            onLineThread = null;
        }
    }

    private void run(){
        System.out.println("online report");

        // When called on the worker thread, this stops its own loop, and the online callbacks are
        // not fired on this pass.
        if(TextUtils.isEmpty(CommonData.accountId)|| TextUtils.isEmpty(CommonData.token)){
            stop();
        }else{
            System.out.println("online report.");

            String result = getOnLineRequest().startOutOfSelfThread();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.optInt("resultCode");

                    /* 检查是否提示用户信息 */
                    try {
                        // A missing data object, missing message array or empty array leaves a
                        // null and throws; the catch below logs it and polling continues.
                        JSONArray msgArray = jsonObject.optJSONObject("data").optJSONArray("message");
                        JSONObject item = msgArray.optJSONObject(0);
                        final String msgId = item.optString("id");
                        final String msgContent = item.optString("content");
                        LogUtil.i("message size " + msgArray.length() + "msg: " + msgContent);

                        //此处判断是否需要展示, 如果需要展示, 就把该消息的存入缓存中(msgId作为key, 内容为内容)
                        if(!TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(msgId)) {
                            // For example, id "42" gives key "msgId42"; a cached value means the
                            // message was already shown.
                            String key = "msgId" + msgId;
                            String cacheContent = CacheUtil.getString(key, null);
                            /* 还没有提示过这个信息*/
                            if(cacheContent == null) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The id is cached even when no VIP callback is
                                        // registered, so such a message is never offered again.
                                        CacheUtil.put(key, msgContent);
                                        if(ModuleManager.getInstance().getModVipCallback() != null) {
                                            ModuleManager.getInstance().getModVipCallback().showMsg(msgContent);
                                        }
                                    }
                                }, 5);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i("没有VIP信息");
                    }




                    int time = 60 * 2;
                    try {
                        switch (resultCode) {
                            case 200:
                                // The interval is in seconds; for example, 30 sleeps 30000 ms, and
                                // an absent interval falls back to 120.
                                time = jsonObject.optJSONObject("data").optInt("interval", 60 * 2);
                                Thread.sleep(time * 1000L);

                                break;
                            default:
                                Thread.sleep(time * 1000L);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An interruption here escapes to the outer catch, which waits another 120
                        // seconds.
                        Thread.sleep(60 * 1000 * 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(60 * 1000 * 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(60 * 1000 * 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            /* 回调 */
            if(ModuleManager.getInstance().getModOnlineCallback() != null) {
                for(ModOnlineCallback callback : ModuleManager.getInstance().getModOnlineCallback()) {
                    callback.onRevokeOnline();
                }
            }
        }
    }


    private static class OnlineThread extends Thread{
        /**
         * Volatile so the loop sees a stopThread call made from another thread.
         */
        volatile boolean flag;

        @Override
        public synchronized void start() {
            // The flag is set before the thread begins, so the loop's first check passes.
            flag = true;
            super.start();
        }

        public synchronized void stopThread() {
            flag = false;
        }
    }

    private static class SingletonHolder {
        private static final OnlineHelper instance = new OnlineHelper();
    }

    /**
     * Called once per polling pass, so every report uses the request returned by this call.
     */
    private HttpRequest getOnLineRequest() {
        return SdkHttpRequest.trackingOnline();
    }

}
