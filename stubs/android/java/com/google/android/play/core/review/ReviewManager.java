// Stand-in for the Play In-App Review library's ReviewManager. It shows nothing: both calls answer
// with completed gms Tasks (the real play-services-tasks), and launched flows are counted for tests.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    private static int launchCount = 0;

    /** Test control: how many review flows were launched in this process. */
    public static synchronized int getLaunchCount() {
        return launchCount;
    }

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchCount++;
        }
        return Tasks.forResult(null);
    }
}
