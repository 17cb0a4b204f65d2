/*
 * Each test gets a fresh app with an initialised bridge, so subclasses only drive the bridge and
 * check what comes back. Before every test, startApp does four things in order. It starts the
 * backend and the stdout tee once per JVM. It wipes the captured output and the static state of
 * the SDK, UnityPlayer, AppsFlyer, Firebase and the billing store. It builds and resumes
 * UnityPlayerActivity and waits for the init callback to print its result. Last, it hands the sdk
 * object of the sdk_info.json asset to InitSDK. The helpers poll the captured stdout,
 * UnityPlayer's recorded messages and Robolectric's latest toast and dialog.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.network.CommonData;
import com.beltavo.sdk.SDKMgr.SDKEskyfunAndroid;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localbackend.LocalBackend;

/**
 * Starts the app as the game does: MainApplication from the manifest, the game activity, the
 * backend stand-in answering, and the Lua bridge created and initialised by the Unity host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static, so one backend serves every test class in the JVM; it is started only on the first
     * startApp and never stopped here.
     */
    protected static LocalBackend backend;
    /**
     * Holds everything printed to System.out since the last startApp reset; written from any
     * thread, so every access locks on it.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    protected UnityPlayerActivity activity;
    protected SDKEskyfunAndroid bridge;

    @Before
    public void startApp() throws Exception {
        // Only the first test's setup reaches this block, so System.out is wrapped once and not
        // wrapped again in every test.
        if (backend == null) {
            backend = LocalBackend.start(0);
            // The backend's URL is published before any SDK code runs, so the SDK's host lookup
            // can find it.
            System.setProperty("cssdk.host", backend.url());
            final PrintStream console = System.out;
            // The stream copies each byte to the real console and into OUT. Tests can then assert
            // on log lines and still show them in the build output; autoflush is set with the true
            // argument.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (OUT) {
                        OUT.write(b);
                    }
                }
            }, true));
        }
        // Clears output left over from an earlier test, so printed() only sees lines from this app
        // start.
        synchronized (OUT) {
            OUT.reset();
        }
        // The SDK keeps its state in static fields; a new app start begins from a clean slate.
        Field isInit = com.bb.cssdk.manager.ContextManager.class.getDeclaredField("isInit");
        // isInit is private and static; without resetting it, a second app start in the same JVM
        // would find the context manager already initialised.
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        // Empty account id and token put the SDK back in the logged-out state before the activity
        // starts.
        CommonData.accountId = "";
        CommonData.token = "";
        UnityPlayer.clearMessages();
        AppsFlyerLib.getInstance().clear();
        FirebaseAnalytics.clear();
        PlayStoreStandIn.reset();

        // setup() runs create, start, postCreate, resume and visible, as a device would when the
        // game opens.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Init finishes on later looper turns or other threads, so the test waits for the
        // callback's "result:" line before creating the bridge.
        waitFor("InitCallBack", () -> printed("result:"));
        bridge = new SDKEskyfunAndroid();
        // The whole asset is read into one string before parsing; line breaks are dropped, which
        // JSON does not need.
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("sdk_info.json")));
        StringBuilder text = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            text.append(line);
        }
        // The bridge only gets the "sdk" object of the asset; getJSONObject throws if the asset
        // has no such object, which fails the setup.
        bridge.InitSDK("EskyfunAndroid", new JSONObject(text.toString()).getJSONObject("sdk"), activity);
    }

    /** Runs the main looper, with its clock following real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock, 15 seconds from the call, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 20 ms and runs what is due, so posted and delayed
            // main-thread work runs in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives real background threads, such as network calls to the backend, time to
                // post their results before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the deadline passes without the condition holding; the message names
        // what was awaited.
        assertTrue("timed out waiting for " + what, false);
    }

    /**
     * A plain substring check over all output since startApp, so a match may come from any earlier
     * line.
     */
    protected static boolean printed(String text) {
        synchronized (OUT) {
            return OUT.toString().contains(text);
        }
    }

    /** The data of each CallLua message sent to the game under this event name. */
    protected static List<JSONObject> lua(String event) {
        // Returns matches in the order UnityPlayer recorded them; an event sent twice appears
        // twice.
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            JSONObject json;
            try {
                // The third element of a message is its payload; messages whose payload is not
                // JSON are skipped rather than failing the scan.
                json = new JSONObject(message[2]);
            } catch (org.json.JSONException e) {
                continue;
            }
            if (event.equals(json.optString("event"))) {
                // optJSONObject gives null when "data" is missing or not an object, so the list
                // may hold nulls.
                found.add(json.optJSONObject("data"));
            }
        }
        return found;
    }

    /**
     * Returns the first matching message's data, even if more of the same event arrive later.
     */
    protected static JSONObject waitForLua(String event) {
        waitFor("Lua event " + event, () -> !lua(event).isEmpty());
        return lua(event).get(0);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
