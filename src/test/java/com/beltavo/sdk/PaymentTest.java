package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.gppay.GooglePlayHelper;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.ui.CsWebview;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The game's Lua calls paymentDefault / popSingle on the bridge after a guest login,
 * selectGameServer and enterGame (which sets up billing), against the store and backend stand-ins.
 */
public class PaymentTest extends SdkTestBase {

    private final List<Runnable> restore = new ArrayList<>();
    private String accountId;

    @After
    public void restoreConfig() {
        for (Runnable r : restore) {
            r.run();
        }
        backend.override("trade-id", null);
        backend.override("google-play-verify", null);
        // PaymentManager is a singleton: put the store route back for later tests.
        PaymentManager.getInstance().setShouldShowWebPay(1);
    }

    /** 18 and the PaymentParam(JSONObject) rule: the order carries the Lua keys. */
    @Test
    public void storePurchase() throws Exception {
        PlayStoreStandIn.addProduct("gem_330", "inapp", 4990000, "USD");
        loginAndEnterGame();

        // Unpaid (the store's default answer): started, ordered from trade-id, then failed.
        bridge.paymentDefault(new JSONObject("{\"productId\":\"gem_330\",\"amount\":4.99,\"currencyCode\":\"USD\",\"extra\":\"cp-7\"}"));
        assertEquals("gem_330", waitForLua("_paymentStart").optString("productId"));
        waitForLua("_paymentFailed");
        Map<String, String> order = mine("trade-id").get(0);
        assertEquals("gem_330", order.get("productId"));
        assertEquals("4.99", order.get("amount"));
        assertEquals("USD", order.get("currencyCode"));
        assertEquals("cp-7", order.get("extra"));
        assertEquals("4.99", order.get("originalAmount"));

        // Paid twice: verified, consumed, tracked; the spend_1 milestone fires once only.
        PlayStoreStandIn.setPurchasesPaid(true);
        for (int i = 1; i <= 2; i++) {
            UnityPlayer.clearMessages();
            pay("gem_330");
            assertEquals("gem_330", waitForLua("_paymentSuccess").optString("productId"));
            final int n = i;
            waitFor("purchase tracked", () -> count(AppsFlyerLib.getInstance().getLoggedEventNames(), "af_purchase") == n);
            assertTrue(PlayStoreStandIn.getOwnedPurchases().isEmpty());
            assertTrue(lua("_paymentFailed").isEmpty());
        }
        assertEquals(2, mine("google-play-verify").size());
        assertEquals("true", mine("google-play-verify").get(1).get("isFirstVerify"));
        assertEquals(4.99, (Double) AppsFlyerLib.getInstance().getLastEventValues("af_purchase").get("af_revenue"), 1e-9);
        assertEquals(4.99, FirebaseAnalytics.getLastParams("purchase").getDouble("value"), 1e-9);
        waitFor("event_purchase posted", () -> events("event_purchase") == 2 && events("spend_1") == 1);

        // Error paths: empty product id; the server's order for another product; verify refused.
        UnityPlayer.clearMessages();
        pay("");
        assertEquals("Payment product id is empty", waitForLua("_paymentFailed").optString("result"));

        UnityPlayer.clearMessages();
        // A product the store does not know has no currency code.
        pay("gem_unknown");
        assertEquals("Failed to get currency code from google iab:gem_unknown", waitForLua("_paymentFailed").optString("result"));

        UnityPlayer.clearMessages();
        backend.override("trade-id", form -> "{\"resultCode\":200,\"message\":\"ok\",\"data\":{\"tradeId\":\"T-x\",\"productId\":\"gem_60\"}}");
        pay("gem_330");
        assertEquals(String.format(activity.getString(R.string.product_id_mismatch), "gem_330", "gem_60"),
                waitForLua("_paymentFailed").optString("result"));
        backend.override("trade-id", null);

        UnityPlayer.clearMessages();
        // An order the backend never made: its verify refuses it.
        backend.override("trade-id", form -> "{\"resultCode\":200,\"message\":\"ok\",\"data\":{\"tradeId\":\"T-unknown\",\"productId\":\"gem_330\"}}");
        pay("gem_330");
        assertEquals("Validation error code 40004", waitForLua("_paymentFailed").optString("result"));
        assertTrue(lua("_paymentSuccess").isEmpty());
        assertEquals(1, PlayStoreStandIn.getOwnedPurchases().size());
        assertEquals(1, count(AppsFlyerLib.getInstance().getLoggedEventNames(), "spend_1"));
        assertEquals(0, count(AppsFlyerLib.getInstance().getLoggedEventNames(), "spend_100"));
    }

    /** 19: isOpenChangePay "1" shows the tpp-change page; its buttons decide the result. */
    @Test
    public void changePayPage() throws Exception {
        PlayStoreStandIn.addProduct("gem_330", "inapp", 4990000, "USD");
        ipcWith("isOpenChangePay", "1");
        loginAndEnterGame();

        pay("gem_330");
        CsWebview page = payPage();
        assertEquals("gem_330", mine("tpp-change").get(0).get("productId"));
        // A page of another host, reached from the pay page, gets no bridge and no file access.
        WebView view = webView("/pay/");
        String payUrl = shadowOf(view).getLastLoadedUrl();
        load(view, "https://elsewhere.example/checkout");
        assertFalse(page.isCanOpenBS());
        page.closeWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog().isShowing());
        assertFalse(view.getSettings().getAllowFileAccess());
        load(view, payUrl);
        page.inAppPay();
        assertEquals("gem_330", waitForLua("_paymentStart").optString("productId"));
        waitForLua("_paymentFailed");
        assertEquals(1, mine("trade-id").size());
        closed();

        UnityPlayer.clearMessages();
        pay("gem_330");
        payPage().webPayStatus(1);
        assertEquals("gem_330", waitForLua("_paymentSuccess").optString("productId"));
        assertTrue(AppsFlyerLib.getInstance().getLoggedEventNames().contains("af_purchase"));
        closed();

        UnityPlayer.clearMessages();
        pay("gem_330");
        payPage().webPayStatus(0);
        assertEquals("Pay fail", waitForLua("_paymentFailed").optString("result"));
        closed();

        UnityPlayer.clearMessages();
        config(backend.config(), "tppChangeUrlEmpty", new JsonPrimitive(true));
        pay("gem_330");
        waitForLua("_paymentFailed");
        assertEquals(4, mine("tpp-change").size());
        assertEquals(2, mine("trade-id").size());
        assertFalse(dialog().isShowing());
    }

    /** 20: web pay through WebPayDialog, the chooser, the error alert and the close button. */
    @Test
    public void webPay() throws Exception {
        ipcWith("isOpenTPayment", "1");
        loginAndEnterGame();

        PaymentManager.getInstance().setShouldShowWebPay(0);
        pay("gem_330");
        WebView page = webView("/pay/");
        assertEquals("gem_330", mine("tpp").get(0).get("productId"));
        // The page's confirm() is left to the web view's own dialog, which answers it.
        assertFalse(shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "Pay?", null));
        dialog().findViewById(R.id.btnBack).performClick();
        waitForLua("_otherPaymentFinish");
        assertFalse(dialog().isShowing());

        PaymentManager.getInstance().setShouldShowWebPay(2);
        pay("gem_330");
        waitFor("the chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cs_payment_select_msg), shadowOf(chooser).getMessage().toString());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        webView("/pay/");
        assertEquals(2, mine("tpp").size());
        // The back key closes it as the back button does.
        UnityPlayer.clearMessages();
        dialog().onBackPressed();
        waitForLua("_otherPaymentFinish");

        config(backend.config(), "tppError", new JsonPrimitive("Web pay is closed"));
        PaymentManager.getInstance().setShouldShowWebPay(0);
        UnityPlayer.clearMessages();
        pay("gem_330");
        waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != chooser
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Web pay is closed", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Web pay is closed", waitForLua("_paymentFailed").optString("result"));
    }

    /** 21: billing setup validates and consumes what an earlier run left; a pre-registration reward goes to the known role. */
    @Test
    public void recoveryAtBillingSetup() throws Exception {
        PlayStoreStandIn.addProduct("gem_330", "inapp", 4990000, "USD");
        Purchase reward = PlayStoreStandIn.addOwnedPurchase("gem_60", null, null);
        // The usual order for a new player: the role is created before enterGame sets up billing.
        loginAndEnterGame(true);
        waitFor("reward consumed", () -> PlayStoreStandIn.getOwnedPurchases().isEmpty()
                && AppsFlyerLib.getInstance().getLoggedEventNames().contains("gift"));
        assertTrue(backend.tracked("pre-activate").stream().anyMatch(f -> reward.getPurchaseToken().equals(f.get("receipt"))));
        Map<String, String> gift = mine("google-play-verify").get(0);
        assertEquals(reward.getPurchaseToken(), gift.get("receipt"));
        assertEquals("", gift.get("tradeId"));
        assertEquals("gem_60", waitForLua("_paymentSuccess").optString("productId"));
        waitFor("gift event posted", () -> events("gift") == 1);
        // A later role in the same session does not hand the consumed reward out again.
        bridge.createGameRole(new JSONObject("{\"roleID\":\"r10\",\"roleName\":\"Second\"}"));

        // A paid purchase whose verify is refused stays owned, its order cached ...
        backend.override("google-play-verify", form -> "{\"resultCode\":40004,\"message\":\"refused\",\"data\":[\"refused\"]}");
        PlayStoreStandIn.setPurchasesPaid(true);
        UnityPlayer.clearMessages();
        pay("gem_330");
        assertEquals("Validation error code 40004", waitForLua("_paymentFailed").optString("result"));
        backend.override("google-play-verify", null);
        assertEquals(1, PlayStoreStandIn.getOwnedPurchases().size());

        // ... and the next start's billing setup validates and consumes it.
        UnityPlayer.clearMessages();
        CUtil.getInstance().loadModule("com.bb.cssdk.gppay.GpHandler");
        bridge.enterGame(new JSONObject("{\"roleID\":\"r9\",\"roleName\":\"Hero\",\"level\":\"1\"}"));
        assertEquals("gem_330", waitForLua("_paymentSuccess").optString("productId"));
        waitFor("purchase consumed", () -> PlayStoreStandIn.getOwnedPurchases().isEmpty());
        List<Map<String, String>> verifies = mine("google-play-verify");
        assertEquals(3, verifies.size());
        assertEquals(verifies.get(1).get("tradeId"), verifies.get(2).get("tradeId"));
        assertEquals("false", verifies.get(2).get("isFirstVerify"));
        assertEquals(1, lua("_paymentSuccess").size());
        assertTrue(lua("_paymentFailed").isEmpty());
    }

    /** 22: popSingle opens the pop-up in the web view (type 1) or a browser (type 2), only when enabled. */
    @Test
    public void popSingle() throws Exception {
        int before = backend.tracked("popup-content").size();
        ipcWith("isOpenSDKPopup", "0");
        bridge.popSingle(new JSONObject("{\"level\":\"10\",\"tag\":\"shop\"}"));

        ipcWith("isOpenSDKPopup", "1");
        bridge.popSingle(new JSONObject("{\"level\":\"10\",\"tag\":\"shop\"}"));
        WebView shop = webView(backend.url() + "popup/shop");
        // With page history the back key and the back button step back in the page and keep it open.
        shadowOf(shop).setCanGoBack(true);
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().findViewById(R.id.btnBack).performClick();
        assertEquals(2, shadowOf(shop).getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog().isShowing());
        shadowOf(shop).setCanGoBack(false);
        dialog().findViewById(R.id.btnBack).performClick();
        closed();

        // No activity resolves the browser intent here, so the web view shows the page instead.
        bridge.popSingle(new JSONObject("{\"level\":\"20\",\"tag\":\"news\"}"));
        webView(backend.url() + "popup/news");
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog().findViewById(R.id.btnBack).performClick();
        closed();
        assertEquals(before + 2, backend.tracked("popup-content").size());
    }

    private void loginAndEnterGame() throws Exception {
        loginAndEnterGame(false);
    }

    private void loginAndEnterGame(boolean createRoleFirst) throws Exception {
        CoreManager.getCoreManager().loginYouke();
        // Only this guest's success counts: a login timer left by an earlier test may also answer.
        waitFor("guest login", () -> lua("_didLoginSuccess").stream()
                .anyMatch(d -> !CommonData.accountId.isEmpty() && CommonData.accountId.equals(d.optString("accountId"))));
        accountId = CommonData.accountId;
        bridge.selectGameServer(new JSONObject("{\"serverID\":\"9\",\"serverName\":\"S9\"}"));
        if (createRoleFirst) {
            bridge.createGameRole(new JSONObject("{\"roleID\":\"r9\",\"roleName\":\"Hero\"}"));
        }
        bridge.enterGame(new JSONObject("{\"roleID\":\"r9\",\"roleName\":\"Hero\",\"level\":\"1\"}"));
        waitFor("billing setup", () -> GooglePlayHelper.getHelper().isIabSetupOK());
    }

    private void pay(String productId) throws Exception {
        bridge.paymentDefault(new JSONObject().put("productId", productId).put("amount", "4.99")
                .put("currencyCode", "USD").put("extra", "cp-7"));
    }

    /** The backend's records of this api for the account logged in here. */
    private List<Map<String, String>> mine(String api) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> form : backend.tracked(api)) {
            if (accountId.equals(form.get("accountId"))) {
                found.add(form);
            }
        }
        return found;
    }

    private int events(String name) {
        int n = 0;
        for (Map<String, String> form : mine("tracking-customer-event")) {
            if (name.equals(form.get("trackingCustomerEvent"))) {
                n++;
            }
        }
        return n;
    }

    private static int count(List<String> names, String name) {
        return Collections.frequency(names, name);
    }

    /** Changes the backend's ipc json, runs ipc again and waits until the app has cached it. */
    private void ipcWith(String key, String value) {
        config(backend.config().getAsJsonObject("json"), key, new JsonPrimitive(value));
        CacheUtil.put("ipc_ready", false);
        CoreManager.getCoreManager().ipc();
        waitFor("ipc " + key, () -> CacheUtil.getBoolean("ipc_ready") && value.equals(CacheUtil.getUrlJsonConfig(key)));
    }

    private void config(JsonObject where, String key, JsonElement value) {
        final JsonElement old = where.get(key);
        restore.add(() -> where.add(key, old));
        where.add(key, value);
    }

    /** The showing SDK web view once it has loaded a url containing the text. */
    private WebView webView(String url) {
        waitFor("web view on " + url, () -> {
            Dialog d = dialog();
            WebView w = d == null || !d.isShowing() ? null : d.findViewById(R.id.webview);
            return w != null && String.valueOf(shadowOf(w).getLastLoadedUrl()).contains(url);
        });
        return dialog().findViewById(R.id.webview);
    }

    /** The tpp-change page's script bridge, as the page calls it. */
    private CsWebview payPage() {
        WebView view = webView("/pay/");
        return load(view, shadowOf(view).getLastLoadedUrl());
    }

    /** The web view loads the url as its engine does, with the page's start and finish, and gives its script bridge. */
    private static CsWebview load(WebView view, String url) {
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        view.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        return (CsWebview) shadowOf(view).getJavascriptInterface("java");
    }

    private void closed() {
        final Dialog d = dialog();
        waitFor("web view closed", () -> !d.isShowing());
    }
}
