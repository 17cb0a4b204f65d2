// Stand-in for the Facebook SDK's FacebookSdk. It contacts nothing; it records that init ran.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static volatile boolean initialized = false;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    /** Test control: whether sdkInitialize ran. */
    public static boolean isInitialized() {
        return initialized;
    }
}
