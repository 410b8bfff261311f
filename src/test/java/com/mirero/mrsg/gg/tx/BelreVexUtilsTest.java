/*
 * Runs the Unity bridge BelreVexUtils in Robolectric, after TestSupport.startApp and with
 * StandInServer. Constructing a bridge starts init, whose answer is read with awaitUnity(0). Later
 * calls produce login, logout and goods answers, each read under its own code. A test that stops
 * the server or edits the channel config restores it in finally, so later tests find it as
 * shipped.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevex.overseas.sdk.activity.BaseContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Init, guest login and logout, from the Unity bridge through the real channel and SDK. */
@RunWith(RobolectricTestRunner.class)
public class BelreVexUtilsTest {

    @Test
    public void initSendsTheChannelFieldsAndThePushToken() throws Exception {
        TestSupport.startApp();
        // Construction alone triggers init. The first two arguments name the game object and
        // method that receive the messages.
        new BelreVexUtils("GameRoot", "onSdk", 1);
        JSONObject init = TestSupport.awaitUnity(0);
        assertEquals(1, init.getInt("status"));
        JSONObject res = init.getJSONObject("res");
        assertEquals(101, res.getInt("channelId"));
        assertEquals("2001", res.getString("biGameId"));
        assertEquals("2001", res.getString("productId"));
        assertEquals("BELREVEX_GLOBAL", res.getString("channel"));
        // The push token comes as a separate message under code 10, so it is awaited on its own.
        assertTrue(TestSupport.awaitUnity(10).getJSONObject("res").getString("firebaseToken").length() > 10);
    }

    @Test
    public void initFailsWhenTheServerIsDown() throws Exception {
        TestSupport.startApp();
        StandInServer.stop();
        try {
            new BelreVexUtils("GameRoot", "onSdk", 1);
            assertEquals(2, TestSupport.awaitUnity(0).getInt("status"));
        } finally {
            // Restarted in finally, so the next test finds the server up even if the assert
            // failed.
            StandInServer.start();
        }
    }

    @Test
    public void initWithoutSdkTypeInTheChannelConfigSucceeds() throws Exception {
        TestSupport.startApp();
        // editExtendInfo returns the text as shipped. Here it removes sdkType, and the finally
        // passes the saved text back.
        String shipped = TestSupport.editExtendInfo(info -> info.replace("\"sdkType\":true,", ""));
        try {
            new BelreVexUtils("GameRoot", "onSdk", 1);
            assertEquals(1, TestSupport.awaitUnity(0).getInt("status"));
        } finally {
            TestSupport.editExtendInfo(info -> shipped);
        }
    }

    @Test
    public void guestLoginFromTheLoginScreenThenLogout() throws Exception {
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        bridge.BelrevexLogin();
        // The login screen is a BaseContentActivity, so the test waits for it before clicking
        // guest login.
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        TestSupport.host.view("hl_trialLogin").performClick();

        JSONObject login = TestSupport.awaitUnity(1);
        assertEquals(1, login.getInt("status"));
        JSONObject user = login.getJSONObject("res");
        // The token Unity receives must be a session the server holds. channelUid repeats the uid
        // as a string.
        assertTrue(StandInServer.start().sessions.containsKey(user.getString("accessToken")));
        assertEquals(String.valueOf(user.getLong("uid")), user.getString("channelUid"));

        bridge.BelrevexLogout();
        assertEquals(1, TestSupport.awaitUnity(2).getInt("status"));
    }

    @Test
    public void afterTheGameActivityIsRecreatedLoginAndGoodsStillReachTheGame() throws Exception {
        TestSupport.startApp();
        new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        // After recreateGame the game builds a new bridge, and awaitUnity(0, 2) waits for the
        // second init answer. Login and goods must then still reach Unity.
        TestSupport.host.recreateGame();
        // The game starts over on the new activity.
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0, 2);
        bridge.BelrevexLogin();
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        TestSupport.host.view("hl_trialLogin").performClick();
        assertEquals(1, TestSupport.awaitUnity(1).getInt("status"));
        bridge.BelrevexGetProductInfo();
        assertEquals(1, TestSupport.awaitUnity(3).getInt("status"));
    }
}
