/*
 * Calls the bridge methods that Lua uses and checks three sinks: the last event values the
 * AppsFlyer library keeps, the last Firebase params, and the forms posted to the backend's
 * tracking apis. The AppsFlyer and Firebase checks run right after the bridge call, while the
 * server posts are awaited. A nanoTime id goes into server and role ids, so the checks find this
 * test's posts among those recorded for other tests. The level test edits the backend's ipc
 * config, reloads it through CoreManager.ipc(), and restores the list in finally.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.CoreManager;
import com.bb.cssdk.utils.CacheUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The game's events from Lua reach AppsFlyer, Firebase and the server's tracking apis.
 */
public class GameEventsTest extends SdkTestBase {

    /**
     * JUnit creates a new instance for each test, so every test method gets its own id.
     */
    private final String id = String.valueOf(System.nanoTime());

    @Test
    public void serverRoleAndEnterGameReachEverySink() throws Exception {
        bridge.selectGameServer(new JSONObject().put("serverID", "s" + id).put("serverName", "North"));
        bridge.createGameRole(new JSONObject().put("roleID", "r" + id).put("roleName", "Hero"));
        bridge.enterGame(new JSONObject().put("roleID", "r" + id).put("roleName", "Hero").put("level", 12));

        // Slot meanings differ per event: selectServer puts the server id in af_param_1,
        // createRole puts the role id in af_param_3, and enterGame puts the level there and the
        // server name in af_param_5.
        assertEquals("s" + id, af("event_selectServer").get("af_param_1"));
        assertEquals("North", FirebaseAnalytics.getLastParams("event_selectServer").getString("af_param_2"));
        assertEquals("r" + id, af("event_createRole").get("af_param_3"));
        // createRole carries the server chosen by the earlier selectGameServer.
        assertEquals("s" + id, FirebaseAnalytics.getLastParams("event_createRole").getString("af_param_1"));
        // The int level 12 reaches AppsFlyer as the string "12" in this slot.
        assertEquals("12", af("event_enterGame").get("af_param_3"));
        assertEquals("North", FirebaseAnalytics.getLastParams("event_enterGame").getString("af_param_5"));

        // Server posts are asynchronous, so each is awaited and matched on this test's ids.
        waitForPost("tracking-server", f -> ("s" + id).equals(f.get("serverId")));
        waitForPost("tracking-role", f -> ("r" + id).equals(f.get("roleId")) && ("s" + id).equals(f.get("serverId")));
        waitForPost("tracking-open-server", f -> ("r" + id).equals(f.get("roleId")) && "12".equals(f.get("level")));
        waitForEvent("event_selectServer");
        waitForEvent("event_createRole");
        waitForEvent("event_enterGame");
    }

    @Test
    public void levelMilestonesComeFromTheConfigListOrTheDefault() throws Exception {
        bridge.createGameRole(new JSONObject().put("roleID", "r" + id).put("roleName", "Hero"));
        // The ipc config's list is "L10/L20/L30/".
        bridge.roleLevelUpgrade(new JSONObject().put("level", 10));
        // AppsFlyer keeps the level as the Integer 10; Firebase gets "10".
        assertEquals(10, af("event_roleLevelUpgrade").get("af_param_5"));
        // 10 matches "L10/" in the config list, so the milestone event fires along with
        // roleLevelUpgrade.
        assertEquals("r" + id, af("event_roleLevel10").get("af_param_3"));
        assertEquals("10", FirebaseAnalytics.getLastParams("event_roleLevel10").getString("af_param_5"));
        waitForEvent("event_roleLevel10");

        bridge.roleLevelUpgrade(new JSONObject().put("level", 3));  // "L3/" is not "L30/"
        bridge.roleLevelUpgrade(new JSONObject().put("level", 40)); // in the default list only
        assertEquals(40, af("event_roleLevelUpgrade").get("af_param_5"));
        List<String> names = AppsFlyerLib.getInstance().getLoggedEventNames();
        assertFalse(names.contains("event_roleLevel3"));
        // While the config list is set it replaces the default, so 40 fires no milestone.
        assertFalse(names.contains("event_roleLevel40"));

        JsonObject json = backend.config().getAsJsonObject("json");
        // remove() returns the element that the finally block puts back.
        JsonElement list = json.remove("level-event-list");
        try {
            // ipc() fetches the config again; the cache updates later, so the test waits until the
            // key reads as "".
            CoreManager.getCoreManager().ipc();
            waitFor("ipc config without level-event-list", () -> CacheUtil.getUrlJsonConfig("level-event-list").isEmpty());
            // With no list in the config, the default list applies, and it includes 40.
            bridge.roleLevelUpgrade(new JSONObject().put("level", 40));
            assertEquals("r" + id, af("event_roleLevel40").get("af_param_3"));
            waitForEvent("event_roleLevel40");
        } finally {
            json.add("level-event-list", list);
        }
    }

    @Test
    public void trackEventHandsNestedValuesOnAsMapsAndLists() throws Exception {
        String name = "shop_" + id;
        // An object holding an array of objects that in turn hold an array, to check nesting more
        // than one level deep.
        JSONObject value = new JSONObject("{\"gold\":5,\"order\":{\"items\":[{\"sku\":\"i1\",\"tags\":[\"a\"]}]}}");
        bridge.trackEvent(new JSONObject().put("eventName", name).put("eventValue", value));

        // The nested JSON reaches AppsFlyer as Maps and Lists, as SDKBase.JsonToMapTree builds
        // them.
        Map<?, ?> order = (Map<?, ?>) af(name).get("order");
        Map<?, ?> item = (Map<?, ?>) ((List<?>) order.get("items")).get(0);
        assertEquals("i1", item.get("sku"));
        assertEquals(List.of("a"), item.get("tags"));
        // AppsFlyer keeps the number as the Integer 5, while Firebase gets the string "5".
        assertEquals(5, af(name).get("gold"));
        assertEquals("5", FirebaseAnalytics.getLastParams(name).getString("gold"));
        // The server gets the value as JSON text inside the data field.
        waitForPost("tracking-customer-event", f -> name.equals(f.get("trackingCustomerEvent"))
                && f.get("data").contains("\"gold\":5"));
    }

    /**
     * Fails the test when AppsFlyer logged no values for the event; otherwise returns the last
     * values logged.
     */
    private static Map<String, Object> af(String event) {
        Map<String, Object> values = AppsFlyerLib.getInstance().getLastEventValues(event);
        assertTrue("AppsFlyer got no " + event, values != null);
        return values;
    }

    /**
     * Passes once any form recorded for api matches, before waitFor gives up.
     */
    private static void waitForPost(String api, Predicate<Map<String, String>> match) {
        waitFor(api + " at the server", () -> backend.tracked(api).stream().anyMatch(match));
    }

    /** The event at the server's tracking-customer-event, with this test's ids in its data. */
    private void waitForEvent(String event) {
        // The data must contain this test's id, so an older post of the same event does not count.
        waitForPost("tracking-customer-event", f -> event.equals(f.get("trackingCustomerEvent"))
                && f.get("data").contains(id));
    }
}
