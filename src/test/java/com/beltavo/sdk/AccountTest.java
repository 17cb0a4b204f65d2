/*
 * guestLogin opens the login view, taps the guest button and returns the _didLoginSuccess data;
 * the tests read its accountId and token. Dialogs are then driven by setting text and clicking.
 * posts() reads the forms the backend recorded for an api. The backend and the SDK singletons
 * outlive a single test, so the tests filter recorded posts by values unique to this run, such as
 * a nanoTime email or the login's accountId and token.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.bb.cssdk.Commons;
import com.bb.cssdk.R;
import com.bb.cssdk.manager.OnlineHelper;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.ui.LoginDialog;
import com.bb.cssdk.utils.CUtil;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * What the game does with a logged-in account: bind a guest account, log out, and the online
 * heartbeat, against the backend stand-in.
 */
public class AccountTest extends SdkTestBase {

    @Test
    public void bindGuestAccount() throws Exception {
        JSONObject guest = guestLogin();
        // A new guest account starts unbound.
        assertFalse(bridge.checkAccountBind(new JSONObject()).getBoolean("accountIsBinded"));

        bridge.showBindDialog(new JSONObject());
        waitFor("the bind dialog", () -> dialog().findViewById(R.id.bind_button) != null && dialog().isShowing());
        Dialog bind = dialog();
        // The nanoTime suffix keeps this run's upgrade post apart from the others recorded by the
        // same backend.
        String email = "bind" + System.nanoTime() + "@test.example";
        type(bind, R.id.email_edit, email);
        // Five characters is too short: the click gives the password_length_error toast, and the
        // same dialog is reused for the retry.
        type(bind, R.id.password_edit, "12345");
        bind.findViewById(R.id.bind_button).performClick();
        assertEquals(activity.getString(R.string.password_length_error), toast());

        type(bind, R.id.password_edit, "secret1");
        bind.findViewById(R.id.bind_button).performClick();
        // Waits for the success toast and for the dialog to close.
        waitFor("the bind toast", () -> activity.getString(R.string.bind_success).equals(toast()) && !bind.isShowing());
        Map<String, String> upgrade = posts("upgrade", "email", email).get(0);
        assertEquals(guest.getString("accountId"), upgrade.get("accountId"));
        assertEquals(guest.getString("token"), upgrade.get("token"));
        // The server receives the MD5 hex of the password, not the text typed.
        assertEquals(CUtil.md5("secret1"), upgrade.get("password"));
        assertTrue(bridge.checkAccountBind(new JSONObject()).getBoolean("accountIsBinded"));
        // The bind logs the account in again; its callback comes a second later, within this test.
        waitFor("the bind's login callback", () -> lua("_didLoginSuccess").size() == 2);

        // A bound account gets no bind dialog.
        Dialog latest = dialog();
        bridge.showBindDialog(new JSONObject());
        // Runs everything posted to the main looper, so a dialog shown late would already have
        // replaced the one in latest.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(latest, dialog());
    }

    @Test
    public void logoutClearsTheSavedAccount() throws Exception {
        guestLogin();
        bridge.logout(new JSONObject());
        SharedPreferences prefs = activity.getSharedPreferences(Commons.SP_NAME, Context.MODE_PRIVATE);
        // Logout stores "" rather than removing the keys; a null default would show a removal.
        assertEquals("", prefs.getString(Commons.SP_ACCOUNT_ID_KEY, null));
        assertEquals("", prefs.getString(Commons.SP_TOKEN_KEY, null));
        assertEquals("", CommonData.token);
        assertEquals(1, lua("_didLogout").size());
    }

    @Test
    public void onlineHeartbeatAfterLogin() throws Exception {
        // The original value is kept so the finally block can restore it for later tests.
        JsonElement interval = backend.config().get("onlineInterval");
        backend.config().addProperty("onlineInterval", 1);
        try {
            // The heartbeat thread is one per JVM and may still be asleep for an earlier test's
            // interval: stop it, so this login starts a new one.
            OnlineHelper.getInstance().stop();
            JSONObject login = guestLogin();
            // A second post within waitFor's time comes only with the server's 1 s interval.
            waitFor("two online posts", () -> posts("online", "accountId", login.optString("accountId")).stream()
                    .filter(form -> login.optString("token").equals(form.get("token"))).count() >= 2);
        } finally {
            // add() puts the saved element back under the same key.
            backend.config().add("onlineInterval", interval);
        }
    }

    // ---- helpers ----

    private JSONObject guestLogin() throws Exception {
        bridge.showLoginView(new JSONObject());
        waitFor("the login dialog", () -> dialog() instanceof LoginDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_youke).performClick();
        // The returned object is the data of the _didLoginSuccess event.
        return waitForLua("_didLoginSuccess");
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Returns the forms the backend recorded for api whose field equals value, in the backend's
     * order; the bind test takes the first.
     */
    private static List<Map<String, String>> posts(String api, String field, String value) {
        return backend.tracked(api).stream().filter(form -> value.equals(form.get(field))).collect(Collectors.toList());
    }
}
