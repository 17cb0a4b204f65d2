// Stand-in for the Play Install Referrer library's listener; InstallReferrerClient calls it.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
