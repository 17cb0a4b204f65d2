// Stand-in for Firebase Analytics. It sends nothing anywhere: it keeps the events it is given, so
// tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<String> loggedEventNames = new ArrayList<>();
    private static final Map<String, Bundle> lastParams = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    private FirebaseAnalytics() {
    }

    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            loggedEventNames.add(name);
            lastParams.put(name, params);
        }
    }

    /** Test control: the names of the logged events, in order. */
    public static synchronized List<String> getLoggedEventNames() {
        return new ArrayList<>(loggedEventNames);
    }

    /** Test control: the params given with the last event of this name, or null. */
    public static synchronized Bundle getLastParams(String name) {
        return lastParams.get(name);
    }

    /** Test control: forget the events. */
    public static synchronized void clear() {
        loggedEventNames.clear();
        lastParams.clear();
    }
}
