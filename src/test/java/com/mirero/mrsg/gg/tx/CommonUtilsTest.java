/*
 * Checks the WeChat pay and single-location calls of CommonUtils against what reaches Unity.
 * TestSupport.unity(code) returns the JSON bodies sent under an action. UnityPlayer.MESSAGES holds
 * the raw send lines with their target object and method. startApp runs before each test.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The WeChat pay and location calls of CommonUtils, and the JSON shapes Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Before
    public void start() throws Exception {
        TestSupport.startApp();
    }

    @Test
    public void launchPayOfWxSendsErrorCancelAndCompleteToUnity() throws Exception {
        new CommonUtils("GameRoot", "onSdk").launchPayOfWx("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");

        List<JSONObject> sent = TestSupport.unity(OrUnitySdk.Me_Action_Pay);
        // Three messages in order: an error because WeChat is not installed, a cancel, and a
        // completion.
        assertEquals(3, sent.size());
        assertTrue(UnityPlayer.MESSAGES.get(0).startsWith("UnitySendMessage GameRoot.onSdk "));
        JSONObject error = sent.get(0);
        assertEquals("wx", error.getString("platform"));
        assertEquals(OrUnitySdk.Status_FailOrError, error.getInt("status"));
        assertEquals("微信没有安装", error.getJSONObject("res").getString("msg"));
        // The error's res carries the message and a non-empty stack array.
        assertTrue(error.getJSONObject("res").getJSONArray("stack").length() > 0);
        assertEquals(OrUnitySdk.Status_Cancel, sent.get(1).getInt("status"));
        assertFalse("a cancel carries no res", sent.get(1).has("res"));
        assertEquals(OrUnitySdk.Status_SuccessOrCompleted, sent.get(2).getInt("status"));
        assertEquals(2, sent.get(2).getJSONObject("res").getInt("2"));
    }

    @Test
    public void launchPayOfWxWithAMissingFieldThrowsAndSendsNothing() {
        try {
            // Only appid is present, so reading a required field throws before anything is sent to
            // Unity.
            new CommonUtils("GameRoot", "onSdk").launchPayOfWx("{\"appid\":\"a\"}");
            fail("expected the JSONException to surface");
        } catch (RuntimeException expected) {
            assertTrue(UnityPlayer.MESSAGES.isEmpty());
        }
    }

    @Test
    public void singleLocRegistersTheLocationListenerForTheGameObject() throws Exception {
        new CommonUtils("GameRoot", "onLoc").singleLoc();
        // Fires the listener that singleLoc registered, with a nested cause, so the error JSON can
        // be checked.
        OrUnitySdk.locActionListener.onError("gaode", OrUnitySdk.Me_Action_Loc, new Exception("outer", new Exception("inner")));

        JSONObject error = TestSupport.unity(OrUnitySdk.Me_Action_Loc).get(0);
        // Messages go to the object and method given to this CommonUtils, here onLoc.
        assertTrue(UnityPlayer.MESSAGES.get(0).startsWith("UnitySendMessage GameRoot.onLoc "));
        // The cause chain is written nested: res.cause.msg holds the inner exception's message.
        assertEquals("inner", error.getJSONObject("res").getJSONObject("cause").getString("msg"));
    }
}
