/*
 * The first test records the current counts before asserting, so only growth since then counts. It
 * checks the printed init result, the cached privacy URL and the start of each library, and waits
 * for install and first-open tracking. It then restarts and expects one open post and no new
 * install or first-open. restart() resets ContextManager.isInit and builds a new game activity, so
 * the SDK initialises again while the preferences survive. The second test removes showGameType
 * from the server config and puts it back in finally.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.utils.CacheUtil;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app start the base runs (manifest application, game activity resumed) and later
 * starts of the same installed app.
 */
public class AppStartTest extends SdkTestBase {

    @Test
    public void firstStartInitsTheSdkAndALaterStartPostsOpen() throws Exception {
        // The backend keeps posts from the base's app start and from other tests, so the counts
        // are read first.
        int installs = backend.tracked("tracking-install").size();
        int opens = backend.tracked("tracking-open").size();
        int firstOpens = customEvents("event_first_open");

        // The init callback printed a true result.
        assertTrue(printed("result:true"));
        // The privacy URL cached under privacyPolicyHtml is the backend URL plus "privacy".
        assertEquals(backend.url() + "privacy", CacheUtil.getString("privacyPolicyHtml"));
        // The manifest has no AF_DEV_KEY meta-data.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FirebaseAnalytics.getLoggedEventNames().contains("first_SdkLoginLoading"));

        // InstallReferrer reports the install 2 s after the first resume, on the main looper.
        waitFor("tracking-install", () -> backend.tracked("tracking-install").size() > installs);
        waitFor("event_first_open at the server", () -> customEvents("event_first_open") > firstOpens);
        assertTrue(AppsFlyerLib.getInstance().getLoggedEventNames().contains("event_first_open"));
        assertTrue(FirebaseAnalytics.getLoggedEventNames().contains("event_first_open"));

        AppsFlyerLib.getInstance().clear();
        restart();
        waitFor("tracking-open", () -> backend.tracked("tracking-open").size() > opens);
        // Still one more install than at the start: the first start's install and none from the
        // restart.
        assertEquals(installs + 1, backend.tracked("tracking-install").size());
        assertFalse(AppsFlyerLib.getInstance().getLoggedEventNames().contains("event_first_open"));
        // The restart adds no server event_first_open beyond the one from the first start.
        assertEquals(firstOpens + 1, customEvents("event_first_open"));
    }

    @Test
    public void withoutShowGameTypeTheInitCallbackGetsFalse() throws Exception {
        JsonElement showGameType = backend.config().remove("showGameType");
        try {
            restart();
            // The init callback arrives later, so the test waits for the printed false result.
            waitFor("InitCallBack with false", () -> printed("result:false"));
        } finally {
            backend.config().add("showGameType", showGameType);
        }
    }

    /** A later start of the installed app: a new process (isInit false) keeps its preferences. */
    private static void restart() throws Exception {
        // isInit is static, so the field is set on a null target; clearing it makes the next setup
        // run init as a new process would.
        Field isInit = ContextManager.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Counts the tracking-customer-event forms whose trackingCustomerEvent equals name.
     */
    private static int customEvents(String name) {
        int n = 0;
        for (Map<String, String> form : backend.tracked("tracking-customer-event")) {
            if (name.equals(form.get("trackingCustomerEvent"))) {
                n++;
            }
        }
        return n;
    }
}
