// Stand-in for the AppsFlyer SDK's AppsFlyerLib. It sends nothing anywhere: it keeps the dev key,
// whether start ran, and the events it is given, so tests can read them.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean started;
    private final List<String> loggedEventNames = new ArrayList<>();
    private final Map<String, Map<String, Object>> lastEventValues = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private AppsFlyerLib() {
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void setCustomerUserId(String customerUserId) {
    }

    public synchronized void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean debugLog) {
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEventNames.add(eventName);
        lastEventValues.put(eventName, eventValues);
    }

    /** Test control: the names of the logged events, in order. */
    public synchronized List<String> getLoggedEventNames() {
        return new ArrayList<>(loggedEventNames);
    }

    /** Test control: the values given with the last event of this name, or null. */
    public synchronized Map<String, Object> getLastEventValues(String eventName) {
        return lastEventValues.get(eventName);
    }

    /** Test control: the dev key given to init. */
    public synchronized String getDevKey() {
        return devKey;
    }

    /** Test control: whether start ran. */
    public synchronized boolean isStarted() {
        return started;
    }

    /** Test control: forget the dev key, start and the events. */
    public synchronized void clear() {
        devKey = null;
        started = false;
        loggedEventNames.clear();
        lastEventValues.clear();
    }
}
