/*
 * Sends the game's reports and exit calls through the BelreVexUtils bridge and FastSdk, and checks
 * where they land. Those places are the StandInServer's BI records and the event lists kept by
 * AppsFlyerLib, ReYunImpl and FirebaseAnalytics. guestLogin is shared with other tests: it starts
 * the app, waits for init and logs in as a guest. It then clears the BI records, so recorded,
 * which polls them by event name, only sees what was sent afterwards. The exit test checks that
 * back before init is left to the game, and that exit after init asks through a dialog before it
 * finishes the activity and kills the process.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.appsflyer.AppsFlyerLib;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.reyun.ReYunImpl;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Reports and exit, from the Unity bridge through FastSdk, the channel and the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ReportExitTest {
    /**
     * The role fields as JSON members without braces, so tests can splice them into an object next
     * to an action or other keys.
     */
    static final String ROLE = "\"money\":\"10\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"6\",\"zone_id\":\"3\","
            + "\"zone_name\":\"Zone 3\",\"vip_lev\":\"2\",\"commandHall_lev\":\"4\",\"belrevex_id\":\"2001\"";

    /** A fresh app start, init, and a guest login from the SDK's login screen. */
    static BelreVexUtils guestLogin() throws Exception {
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        // Init callback code 0 must arrive before login is called.
        TestSupport.awaitUnity(0);
        guestLogin(bridge);
        return bridge;
    }

    static void guestLogin(BelreVexUtils bridge) throws Exception {
        bridge.BelrevexLogin();
        // Login opens the SDK's login activity; the trial-login view is tapped only once that
        // activity is in the foreground.
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        TestSupport.host.view("hl_trialLogin").performClick();
        // Login callback code 1 with status 1 is the successful guest login.
        assertEquals(1, TestSupport.awaitUnity(1).getInt("status"));
        // Clearing the records means later lookups cannot match events sent during login.
        StandInServer.start().sdk.biRecords.clear();
    }

    /** The SDK server's BI record of this event (custom or not), once it has arrived. */
    static Map<String, String> recorded(String event) throws Exception {
        List<Map<String, String>> records = StandInServer.start().sdk.biRecords;
        // Waits until a match exists, then searches again and returns the first record that
        // matches.
        TestSupport.await(() -> find(records, event) != null);
        return find(records, event);
    }

    private static Map<String, String> find(List<Map<String, String>> records, String event) {
        // The scan holds the list's lock, so it does not iterate while a holder of the same lock
        // changes the list.
        synchronized (records) {
            // Custom events name themselves under "eventName" and the others under "event", so
            // both keys are checked.
            for (Map<String, String> r : records) if (event.equals(r.get("eventName")) || event.equals(r.get("event"))) return r;
        }
        return null;
    }

    @Test
    public void reportsReachTheSdkServerAppsFlyerReYunAndFirebase() throws Exception {
        BelreVexUtils bridge = guestLogin();
        // Action 2 is reported as event "5" (level_up); serverid comes from zone_id 3, and
        // commandHall_lev 4 is folded into EXTRA as "command_hall_lev:4".
        bridge.SetUserExtData("{" + ROLE + ",\"action\":2}");
        Map<String, String> levelUp = recorded("5");
        assertEquals("3", levelUp.get("serverid"));
        assertTrue(levelUp.get("extendData"), levelUp.get("extendData").contains("\"EXTRA\":\"command_hall_lev:4\""));
        assertTrue(AppsFlyerLib.EVENTS.contains("level_up {af_success=true}"));
        // The ReYun line carries the uid the server record holds.
        assertTrue(lastOf(ReYunImpl.EVENTS).startsWith("level_up " + levelUp.get("uid") + " "));
        assertTrue(lastOf(FirebaseAnalytics.EVENTS), lastOf(FirebaseAnalytics.EVENTS).startsWith("level_up {action=5, balance=10, extra=command_hall_lev:4, level=6, role_id=r1,"));

        // A player action's name becomes the event name and also appears as ACTION in the extend
        // data.
        bridge.PlayerAction("{\"action\":\"open_shop\"," + ROLE + "}");
        assertTrue(recorded("open_shop").get("extendData").contains("\"ACTION\":\"open_shop\""));
        bridge.DungeonFight("{\"stage_entry\":3,\"fight_type\":\"old\",\"hero_entry_list\":\"1,2\",\"hero_ability\":90,"
                + "\"is_auto\":\"1\",\"move_drag_number\":1,\"skill_drag_number\":2,\"skill_drag_cancel_number\":0,"
                + "\"skill_click_number\":4,\"skill_auto_number\":5,\"soilder_drag_number\":6,\"soilder_drag_cancel_number\":0,"
                + "\"soilder_auto_number\":7,\"is_win\":\"win\",\"duration\":60,\"role_id\":\"r1\",\"role_level\":\"6\","
                + "\"create_role_days\":2,\"create_role_time\":1700000000,\"commandHall_lev\":\"4\",\"role_power\":12345678901,"
                + "\"vip_lev\":2,\"zone_id\":\"3\",\"zone_name\":\"Zone 3\",\"belrevex_id\":\"2001\"}");
        String fight = recorded("dungeon_fight").get("extendData");
        // role_power 12345678901 exceeds the int range and still arrives whole as a string;
        // commandHall_lev 4 is sent as role_base_level.
        assertTrue(fight, fight.contains("\"role_power\":\"12345678901\"") && fight.contains("\"role_base_level\":\"4\""));

        int events = FirebaseAnalytics.EVENTS.size();
        bridge.SetUserExtData("{" + ROLE + ",\"action\":9}");
        try {
            bridge.SetUserExtData("{\"money\":\"10\",\"action\":1}");
            fail("a missing key throws");
        } catch (RuntimeException expected) {
        }
        // Action 9 maps to no event, and a report missing the role keys throws, so the Firebase
        // event count stays unchanged.
        assertEquals("neither an unknown action nor a missing key sends anything", events, FirebaseAnalytics.EVENTS.size());
    }

    @Test
    public void userExtDataMirrorsZoneAndServerAndMapsTheActionCode() throws Exception {
        guestLogin();
        Context game = UnityPlayer.currentActivity;
        FastSdk.setUserExtData(game, data("ACTION", "1", "ZONE_ID", "7", "ZONE_NAME", "Zone 7"));
        // ACTION 1 is sent as code 2 (enter_server), ZONE_ID 7 is copied to the server id, and
        // ZONE_NAME is sent as SERVER_NAME.
        assertEquals("7", HLSdk.getServerId());
        assertTrue(lastOf(ReYunImpl.EVENTS), lastOf(ReYunImpl.EVENTS).matches("enter_server (?=.*\"ACTION\":\"2\")(?=.*\"SERVER_NAME\":\"Zone 7\").*"));
        FastSdk.setUserExtData(game, data("ACTION", "2", "SERVER_ID", "8", "SERVER_NAME", "Server 8"));
        // The reverse copy works too: ACTION 2 is sent as code 5, SERVER_ID 8 becomes the zone id,
        // and SERVER_NAME becomes ZONE_NAME.
        assertEquals("8", HLSdk.getZoneId());
        assertTrue(lastOf(ReYunImpl.EVENTS).matches("level_up (?=.*\"ACTION\":\"5\")(?=.*\"ZONE_NAME\":\"Server 8\").*"));
        FastSdk.setUserExtData(game, data("ACTION", "3"));
        assertTrue(lastOf(ReYunImpl.EVENTS).matches("create_role .*\"ACTION\":\"4\".*"));

        // A non-numeric action goes to AppsFlyer as a custom event with ACTION=9, and SERVER_ID 9
        // becomes the zone id.
        FastSdk.setUserExtData(game, data("ACTION", "oversea_custom", "SERVER_ID", "9"));
        assertEquals("9", HLSdk.getZoneId());
        assertTrue(lastOf(AppsFlyerLib.EVENTS).matches("oversea_custom \\{(?=.*ACTION=9)(?=.*ZONE_ID=9).*"));
        int reyun = ReYunImpl.EVENTS.size();
        FastSdk.setUserExtData(game, data("ACTION", "af_bonus", "SERVER_ID", "10"));
        assertTrue("af_ actions go to AppsFlyer only", lastOf(AppsFlyerLib.EVENTS).startsWith("af_bonus {"));
        // The af_ action did not copy SERVER_ID 10 into the zone id; it stays 9.
        assertEquals("9", HLSdk.getZoneId());
        assertEquals(reyun, ReYunImpl.EVENTS.size());
        int af = AppsFlyerLib.EVENTS.size();
        FastSdk.setUserExtData(game, data("SERVER_ID", "11"));
        assertEquals("no ACTION, nothing sent", af, AppsFlyerLib.EVENTS.size());
        assertEquals("9", HLSdk.getZoneId());
    }

    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate; an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    private static String lastOf(List<String> events) {
        // An empty list throws rather than returning null.
        return events.get(events.size() - 1);
    }

    @Test
    public void backBeforeInitIsTheGamesExitAndExitAsksBeforeFinishing() throws Exception {
        MainActicity game = TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        bridge.CheckExitFunc();
        // Before init, CheckExitFunc answers with callback code 5 and ExitType onCustomExit,
        // leaving the exit to the game.
        assertEquals("onCustomExit", TestSupport.awaitUnity(5).getJSONObject("res").getString("ExitType"));

        TestSupport.awaitUnity(0);
        bridge.CheckExitFunc();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After init the exit check shows a dialog; its negative button closes it and leaves the
        // game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.await(() -> !dialog.isShowing());
        assertFalse(game.isFinishing());

        bridge.ExitFunc();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(game::isFinishing);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The confirmed exit adds no second code-5 callback; the only one is the onCustomExit sent
        // before init.
        assertEquals(1, TestSupport.unity(5).size());
    }
}
