/*
 * Sends work to the main thread through one Handler bound to the main looper, created on first use
 * and shared by the posting, delayed posting and removal methods. Because they share it, removeJob
 * can cancel a runnable queued by either runOnUiThread overload. runOnOtherThread instead starts a
 * new thread on each call.
 */
package com.bb.cssdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static Handler MAIN_HANDLER;
    public static void runOnUiThread(Runnable runnable){
        if(MAIN_HANDLER==null){
            MAIN_HANDLER=new Handler(Looper.getMainLooper());
        }
        MAIN_HANDLER.post(runnable);
    }

    public static void removeJob(Runnable runnable){
        if(MAIN_HANDLER==null){
            MAIN_HANDLER=new Handler(Looper.getMainLooper());
        }
        // Removes only pending posts of this same Runnable instance; a run already in progress is
        // not stopped.
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static void runOnUiThread(Runnable runnable, int seconds){
        if(MAIN_HANDLER==null){
            MAIN_HANDLER=new Handler(Looper.getMainLooper());
        }
        // The delay is in whole seconds and is widened to long milliseconds, e.g. 3 becomes 3000
        // ms.
        MAIN_HANDLER.postDelayed(runnable, seconds*1000L);
    }

    public static void runOnOtherThread(Runnable runnable){
        new Thread(runnable).start();
    }
}
