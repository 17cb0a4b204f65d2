/*
 * Runs the SDK's login flows under Robolectric the way the game does: the bridge asks for the
 * login view, the test types into and clicks the SDK's dialogs, and each flow is checked by what
 * it leaves behind. The checks cover Lua callbacks, the account id and token saved in shared
 * preferences, toasts, and the forms the backend recorded per api. The helpers open a dialog by
 * calling showLoginView and waiting for a new showing dialog of the expected type. Lua callback
 * lists and backend records pile up within a test, so checks count or index into them rather than
 * taking the first entry.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.bb.cssdk.Commons;
import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.ui.AutoLoginDialog;
import com.bb.cssdk.ui.FrogetPwdDialog;
import com.bb.cssdk.ui.LoginDialog;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The login jobs as the game runs them: Lua asks for the login view, the player types into and
 * clicks the SDK's dialogs, and the backend stand-in answers.
 */
public class LoginTest extends SdkTestBase {

    @Test
    public void showLoginViewPicksLoginDialogOrAutoLogin() throws Exception {
        openLoginDialog();
        // Auto login needs both a saved account id and a saved token.
        save("100001", "");
        // With an id but an empty token, the call must still produce a fresh LoginDialog, or this
        // helper times out waiting for one.
        openLoginDialog();
        save("100001", "saved-token");
        try {
            openAutoLoginDialog();
        } finally {
            // The shown auto login dialog has a pending token login; cancelling it in finally
            // keeps it from firing into later tests even when the open fails.
            CoreManager.getCoreManager().cancelAutoLoginTimer();
        }
    }

    @Test
    public void emailLoginThroughTheDialog() throws Exception {
        // A new address per run keeps accounts from colliding with those other tests registered on
        // the same backend.
        String email = unique("signin");
        JSONObject registered = registerAndLogout(email, "secret1");
        LoginDialog dialog = openLoginDialog();
        type(dialog, R.id.edit_account, email);
        type(dialog, R.id.edit_pwd, "wrong-password");
        dialog.findViewById(R.id.btn_sure).performClick();
        // The backend's refusal is shown as a toast and the dialog stays open, so the same dialog
        // is reused for the retry below.
        waitForToast("Wrong password");

        type(dialog, R.id.edit_pwd, "secret1");
        dialog.findViewById(R.id.btn_sure).performClick();
        // registerAndLogout produced the first _didLoginSuccess, so the dialog's own login is the
        // second entry, at index 1.
        waitFor("the signin's login", () -> lua("_didLoginSuccess").size() == 2);
        JSONObject login = lua("_didLoginSuccess").get(1);
        assertEquals(registered.getString("accountId"), login.getString("accountId"));
        // signin gives the account a new token, and that is the one the game gets and the SDK keeps.
        assertNotEquals(registered.getString("token"), login.getString("token"));
        assertEquals(login.getString("token"), saved(Commons.SP_TOKEN_KEY));
        waitFor("the login dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void registerInTheDialogChecksInputThenSignsUp() throws Exception {
        String taken = unique("taken");
        registerAndLogout(taken, "secret1");
        String email = unique("signup");
        LoginDialog dialog = openLoginDialog();
        dialog.findViewById(R.id.text_reg_tab).performClick();
        // Each row holds email, password, repeated password and the expected toast. Each row fixes
        // the previous row's fault, so every check is reached in turn: empty email, a 5-character
        // password, a mismatch, a bad format, and finally the unchecked terms box.
        String[][] rejected = {
                {"", "secret1", "secret1", activity.getString(R.string.please_enter_email)},
                {email, "12345", "12345", activity.getString(R.string.password_length_error)},
                {email, "secret1", "secret2", activity.getString(R.string.password_mismatch_error)},
                {"not-an-email", "secret1", "secret1", activity.getString(R.string.email_format_error)},
                {email, "secret1", "secret1", activity.getString(R.string.terms_not_checked_error)},
        };
        for (String[] input : rejected) {
            register(dialog, input[0], input[1], input[2]);
            waitForToast(input[3]);
        }
        // Every rejected attempt was stopped in the dialog, so the backend saw no signup for this
        // address.
        assertTrue(posts("signup", "email", email).isEmpty());

        // Ticking the terms box stays in effect for both submissions below.
        dialog.findViewById(R.id.layout_cbx).performClick();
        register(dialog, taken, "secret1", "secret1");
        waitForToast("This email is already registered");

        register(dialog, email, "secret1", "secret1");
        waitFor("the signup's login", () -> lua("_didLoginSuccess").size() == 2);
        // The password is posted as its md5 hash. Only the accepted signup used this address, so
        // it is entry 0.
        assertEquals(CUtil.md5("secret1"), posts("signup", "email", email).get(0).get("password"));
        assertEquals(lua("_didLoginSuccess").get(1).getString("accountId"), saved(Commons.SP_ACCOUNT_ID_KEY));
        waitFor("the login dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void guestLogin() throws Exception {
        LoginDialog dialog = openLoginDialog();
        dialog.findViewById(R.id.btn_youke).performClick();
        JSONObject login = waitForLua("_didLoginSuccess");
        assertFalse(login.getString("accountId").isEmpty());
        assertEquals(login.getString("accountId"), saved(Commons.SP_ACCOUNT_ID_KEY));
        assertEquals(login.getString("token"), saved(Commons.SP_TOKEN_KEY));
        assertEquals(login.getString("accountId"), CoreManager.getCoreManager().getAccountId());
        waitFor("the login dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void autoLoginSwitchAccountAndRejectedToken() throws Exception {
        // The guest login saves an account id and token, which makes each following showLoginView
        // open the auto login dialog.
        openLoginDialog().findViewById(R.id.btn_youke).performClick();
        JSONObject guest = waitForLua("_didLoginSuccess");
        String accountId = guest.getString("accountId");

        AutoLoginDialog switching = openAutoLoginDialog();
        // Switching account closes the auto login dialog before its timer sends the token login,
        // and shows a LoginDialog instead.
        switching.findViewById(R.id.btn_change_account).performClick();
        assertFalse(switching.isShowing());
        assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());

        openAutoLoginDialog();
        // Left alone, this auto login sends the token login; the guest login plus this one make a
        // count of 2.
        waitFor("the token login", () -> lua("_didLoginSuccess").size() == 2);
        assertEquals(accountId, lua("_didLoginSuccess").get(1).getString("accountId"));
        // One token login: the switched-away auto login, due 2 s after its start, sent nothing.
        List<Map<String, String>> tokenLogins = posts("token", "accountId", accountId);
        assertEquals(1, tokenLogins.size());
        assertEquals(guest.getString("token"), tokenLogins.get(0).get("token"));

        // A token the backend does not accept makes the auto login fall back to the login dialog
        // with an expiry toast.
        save(accountId, "expired-token");
        AutoLoginDialog rejected = openAutoLoginDialog();
        waitFor("the login dialog after the rejected token",
                () -> dialog() instanceof LoginDialog && dialog().isShowing() && !rejected.isShowing());
        waitForToast("Login expired, please log in again");
        // Entry 1, because entry 0 is the token login checked above.
        assertEquals("expired-token", posts("token", "accountId", accountId).get(1).get("token"));
    }

    @Test
    public void forgotPassword() throws Exception {
        String email = unique("forgot");
        registerAndLogout(email, "secret1");
        openLoginDialog().findViewById(R.id.text_forget_pwd).performClick();
        assertTrue(dialog() instanceof FrogetPwdDialog);
        Dialog forgot = dialog();
        // Each row is the typed email and the expected toast; the unknown address gets the
        // backend's refusal text.
        String[][] cases = {
                {"", activity.getString(R.string.please_enter_email_forget)},
                {"not-an-email", activity.getString(R.string.invalid_email_format)},
                {email, activity.getString(R.string.email_sent)},
                {unique("unknown"), "This email is not registered"},
        };
        for (String[] input : cases) {
            type(forgot, R.id.edt_email, input[0]);
            forgot.findViewById(R.id.btn_sure).performClick();
            waitForToast(input[1]);
        }
        // Only the registered address should produce a reset request for it, and only once.
        assertEquals(1, posts("password-reset-request", "email", email).size());

        // The debug email turns the SDK's log on: nothing under its tag before, its lines and tracking toasts after.
        assertTrue(ShadowLog.getLogsForTag("CsSdk").isEmpty());
        type(forgot, R.id.edt_email, "logswitch@debug.example");
        forgot.findViewById(R.id.btn_sure).performClick();
        waitForToast(activity.getString(R.string.debug_log_enabled));
        bridge.trackEvent(new JSONObject().put("eventName", "debug_check").put("eventValue", new JSONObject()));
        waitForToast("Tracking event: debug_check");
        assertFalse(ShadowLog.getLogsForTag("CsSdk").isEmpty());
        // The log switch is a static flag, so it is turned off again to keep later tests quiet.
        LogUtil.ENABLE_LOG = false;
    }

    @Test
    public void facebookLoginThroughUtilActivity() throws Exception {
        LoginDialog dialog = openLoginDialog();
        // A cancelled Facebook result gives the failure toast and finishes the helper activity.
        UtilActivity cancelled = startFacebookLogin(dialog);
        deliverFacebookResult(cancelled, Activity.RESULT_CANCELED, null);
        waitForToast(activity.getString(R.string.fb_login_failed));
        assertTrue(cancelled.isFinishing());

        String userId = unique("fb");
        UtilActivity util = startFacebookLogin(dialog);
        // The success result carries the access token and user id, which the SDK posts to the
        // third api with thirdType facebook.
        deliverFacebookResult(util, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-access-token")
                .putExtra(LoginManager.EXTRA_USER_ID, userId));
        JSONObject login = waitForLua("_didLoginSuccess");
        Map<String, String> third = posts("third", "thirdId", userId).get(0);
        assertEquals("facebook", third.get("thirdType"));
        assertEquals("fb-access-token", third.get("thirdAccessToken"));
        assertFalse(login.getString("accountId").isEmpty());
        assertEquals(activity.getString(R.string.facebook_login_success), toast());
        assertTrue(util.isFinishing());
    }

    @Test
    public void privacyAndServiceLinksOpenThePagesFromIpc() throws Exception {
        LoginDialog dialog = openLoginDialog();
        dialog.findViewById(R.id.text_privacy).performClick();
        // loadedUrl reads the current dialog's web view, so each click must have opened a dialog
        // whose page is the backend url plus the path.
        assertEquals(backend.url() + "privacy", loadedUrl());
        dialog.findViewById(R.id.text_service).performClick();
        assertEquals(backend.url() + "service", loadedUrl());
    }

    // ---- helpers ----

    private static String unique(String name) {
        // The nanoTime suffix makes each address differ between calls and runs.
        return name + System.nanoTime() + "@test.example";
    }

    private LoginDialog openLoginDialog() throws Exception {
        // Capturing the current dialog makes the wait require a new instance, since an earlier
        // LoginDialog may still be showing.
        Dialog before = dialog();
        bridge.showLoginView(new JSONObject());
        waitFor("the login dialog", () -> dialog() != before && dialog() instanceof LoginDialog && dialog().isShowing());
        return (LoginDialog) dialog();
    }

    private AutoLoginDialog openAutoLoginDialog() throws Exception {
        Dialog before = dialog();
        bridge.showLoginView(new JSONObject());
        waitFor("the auto login dialog", () -> dialog() != before && dialog() instanceof AutoLoginDialog && dialog().isShowing());
        return (AutoLoginDialog) dialog();
    }

    /** An account made through the SDK's register call; logging out leaves nothing saved. */
    private JSONObject registerAndLogout(String email, String password) throws Exception {
        // The count before registering gives the index of this registration's own login in the
        // callback list.
        int before = lua("_didLoginSuccess").size();
        CoreManager.getCoreManager().regFast(email, password);
        waitFor("the signup's login", () -> lua("_didLoginSuccess").size() > before);
        // Logging out clears the saved account, so the next showLoginView opens the plain login
        // dialog.
        bridge.logout(new JSONObject());
        return lua("_didLoginSuccess").get(before);
    }

    /**
     * The text is set directly, with no key events, as the dialogs read the field contents on
     * click.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void register(Dialog dialog, String email, String password, String again) {
        type(dialog, R.id.edt_reg_account, email);
        type(dialog, R.id.edt_reg_pwd, password);
        type(dialog, R.id.edt_reg_repwd, again);
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts, so an equal text shown earlier does not satisfy the wait
        // until it is shown again.
        waitFor("the toast \"" + text + "\"", () -> text.equals(toast()));
    }

    private void save(String accountId, String token) {
        // commit writes synchronously, so the SDK sees these values on the next showLoginView.
        activity.getSharedPreferences(Commons.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(Commons.SP_ACCOUNT_ID_KEY, accountId)
                .putString(Commons.SP_TOKEN_KEY, token)
                .commit();
    }

    private String saved(String key) {
        // Returns null when the key was never written.
        return activity.getSharedPreferences(Commons.SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    private static List<Map<String, String>> posts(String api, String field, String value) {
        // value.equals keeps forms that lack the field out of the result instead of failing on
        // them.
        return backend.tracked(api).stream().filter(form -> value.equals(form.get(field))).collect(Collectors.toList());
    }

    private UtilActivity startFacebookLogin(Dialog dialog) {
        // Clearing first means the next started activity is the one this click started.
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.image_fb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UtilActivity.class.getName(), intent.getComponent().getClassName());
        // UtilActivity chooses its job from the action_key extra.
        assertEquals("FBLogin", intent.getStringExtra("action_key"));
        // setup runs the activity through create, start and resume with that intent, which is when
        // it starts the Facebook login for result.
        return Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
    }

    private static void deliverFacebookResult(UtilActivity util, int resultCode, Intent data) {
        // The activity UtilActivity started for result must be the Facebook login; receiveResult
        // hands the code and data back as its activity result.
        Intent login = shadowOf(util).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(util).receiveResult(login, resultCode, data);
    }

    private String loadedUrl() {
        // The web view belongs to whichever dialog is current, so this must run right after the
        // click that opened the page.
        WebView webView = dialog().findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
