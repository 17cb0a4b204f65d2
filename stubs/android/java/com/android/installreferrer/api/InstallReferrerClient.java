// Stand-in for the Play Install Referrer library's client. It answers as a device without the Play
// Store (SERVICE_UNAVAILABLE) unless a test has set referrer details with setReferrerDetailsForTest;
// then setup answers OK and getInstallReferrer returns them. Answers are posted to the main Looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static volatile ReferrerDetails detailsForTest;

    /** Test control: the details a later client returns; null goes back to "no Play Store". */
    public static void setReferrerDetailsForTest(ReferrerDetails details) {
        detailsForTest = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private InstallReferrerClient() {
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        final int responseCode = detailsForTest != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(responseCode);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return detailsForTest;
    }

    public void endConnection() {
    }
}
