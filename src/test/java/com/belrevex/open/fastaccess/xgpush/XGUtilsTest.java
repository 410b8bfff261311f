/*
 * Robolectric tests of XGUtils: one registers a callback and then broadcasts push intents at the
 * app's own package to see them turned into message objects, and one adds and removes tags in a
 * group and queries them back. Push callbacks append to a shared list in arrival order. The
 * assertions cast by position, so they rely on the text message arriving before the click
 * feedback.
 */
package com.belrevex.open.fastaccess.xgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.mirero.mrsg.gg.tx.TestSupport;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Arrays;

/** XG push: registration, tags, and push broadcasts reaching the game's callback through XGReceiver. */
@RunWith(RobolectricTestRunner.class)
public class XGUtilsTest {
    /**
     * The Robolectric application that registration, broadcasts and tag calls all use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback in the order events arrive; the first push test reads it by index.
     */
    private final List<Object> received = new ArrayList<>();

    @Test
    public void pushBroadcastsReachTheRegisteredCallback() throws Exception {
        XGUtils.register(app, new XGPushCallback() {
            public void onNotifactionMessage(XGPushNotifactionMessage message) { received.add(message); }
            public void onNotifactionClickedResult(XGPushNotifactionResult result) { received.add(result); }
            public void onTextMessage(XGPushTextMessage message) { received.add(message); }
        });
        TestSupport.await(() -> false);
        // Registration must have produced a non-empty token before any broadcast is sent.
        assertFalse(XGUtils.getXGToken(app).isEmpty());

        // A push-message action with type 0 is expected to reach onTextMessage as an
        // XGPushTextMessage whose content is "text".
        app.sendBroadcast(push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, 0).putExtra("title", "Hi").putExtra("content", "text"));
        // Feedback of type TYPE_NOTIFICATION_CLICKED is expected to become an
        // XGPushNotifactionResult carrying the title, activity name and msgId 42 taken from the
        // extras.
        app.sendBroadcast(push(XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED)
                .putExtra("title", "Sale").putExtra("activityName", "Main").putExtra("msgId", 42L));
        // Both broadcasts are delivered asynchronously, so the test waits for two entries before
        // reading any.
        TestSupport.await(() -> received.size() == 2);

        XGPushTextMessage text = (XGPushTextMessage) received.get(0);
        assertEquals("text", text.getContent());
        XGPushNotifactionResult clicked = (XGPushNotifactionResult) received.get(1);
        assertEquals("Sale", clicked.getTitle());
        assertEquals("Main", clicked.getActivityName());
        assertEquals(42L, clicked.getMsgId());
    }

    @Test
    public void tagsAreKeptPerGroupAndQueriedAsOneArray() throws Exception {
        // Adding {vip, zone3} and then deleting {vip} from group "game" should leave only {zone3}.
        XGUtils.appendTags(app, "game", new HashSet<>(Arrays.asList("vip", "zone3")));
        XGUtils.delTags(app, "game", new HashSet<>(Arrays.asList("vip")));
        final JSONArray[] result = new JSONArray[1];
        // The query answers through a callback, so the result goes into a one-slot array that the
        // lambda can write.
        XGUtils.queryTags(app, "game", tags -> result[0] = tags);
        TestSupport.await(() -> result[0] != null);
        assertEquals(1, result[0].length());
        // The outer array holds one entry per group, and the group's own array is ["zone3"]; this
        // is why the length is 1 rather than the tag count.
        assertEquals("[\"zone3\"]", result[0].get(0).toString());
    }

    /**
     * Restricting the intent to the app's package keeps the broadcast inside the app, and the int
     * "type" extra picks which kind of push the receiver sees.
     */
    private Intent push(String action, int type) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra("type", type);
    }
}
