// Stand-in for the Play Install Referrer library's ReferrerDetails: the getters InstallReferrer
// reads. Without a Play Store the client never hands one out.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private String installReferrer;
    private long referrerClickTimestampSeconds;
    private long installBeginTimestampSeconds;
    private boolean googlePlayInstantParam;
    private long referrerClickTimestampServerSeconds;
    private long installBeginTimestampServerSeconds;
    private String installVersion;

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public boolean getGooglePlayInstantParam() {
        return googlePlayInstantParam;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickTimestampServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }
}
