/*
 * Drives FastSdk.invokeSpecialFunction and FastSdk.supportShortterm from the game's side and
 * checks each effect where it lands: the chooser intent the game activity starts,
 * AppsFlyerLib.EVENTS, notifications, server records and the answers a CommonCallback writes into
 * calls. The first test depends on order: the app is started and logged in before the share calls,
 * each share check consumes the next started activity, and the indexes into calls assume answers
 * arrive in the order the calls are made.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** Special functions and the short-term pay query, called through FastSdk after init and login. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFunctionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every callback call as "code data". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps only data[0] and drops the ok flag, so a push answer with code 3 and a JSON payload is
     * stored as "3 {...}".
     */
    private final CommonCallback callback = (code, ok, data) -> calls.add(code + " " + data[0]);

    @Test
    public void specialFunctionsShareLinkPushAndReport() throws Exception {
        // Saved before the app starts, so the later 111 answer can carry this URI as requestURI.
        app.getSharedPreferences("facebook_applinks", 0).edit().putString("deferred_link", "https://game.example/gift?ref=ad7").commit();
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        // The deferred link is fetched once the access server's config arrives, so 111 comes first.
        FastSdk.invokeSpecialFunction(111, callback);
        TestSupport.awaitUnity(0);
        assertTrue(calls.toString(), calls.get(0).startsWith("111 {") && calls.get(0).contains("\"requestURI\":\"https://game.example/gift?ref=ad7\""));
        ReportExitTest.guestLogin(bridge);
        Activity game = UnityPlayer.currentActivity;

        // 112 takes a title and a text; shared() returns the intent inside the chooser, whose
        // EXTRA_TEXT is that text.
        FastSdk.invokeSpecialFunction(112, "Invite", "Join me");
        assertEquals("Join me", shared(game).getStringExtra(Intent.EXTRA_TEXT));
        Uri image = Uri.parse("content://com.mirero.mrsg.gg.tx.file.global/cache/a.png");
        FastSdk.invokeSpecialFunction(113, "Shot", image);
        assertEquals(image, shared(game).getParcelableExtra(Intent.EXTRA_STREAM));
        FastSdk.invokeSpecialFunction(114, "Shots", new ArrayList<>(Arrays.asList(image, image)));
        assertEquals(2, shared(game).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        FastSdk.invokeSpecialFunction(115, "Replay", image);
        assertEquals("*/*", shared(game).getType());

        // Code 8 takes an event name and a String value, recorded as the name followed by a map of
        // name to value.
        FastSdk.invokeSpecialFunction(8, "tutorial", "done");
        assertTrue(AppsFlyerLib.EVENTS.contains("tutorial {tutorial=done}"));

        // After 120 registers the callback, the three broadcasts answer in order with codes 3, 2
        // and 1 at indexes 1 to 3, behind the 111 answer at index 0.
        FastSdk.invokeSpecialFunction(120, callback);
        push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, 0);
        push(XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED);
        push(XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED);
        TestSupport.await(() -> calls.size() == 4);
        assertTrue(calls.toString(), calls.get(1).startsWith("3 {\"title\":\"Sale\""));
        assertTrue(calls.get(2).startsWith("2 {\"title\":\"Sale\""));
        assertTrue(calls.get(3).startsWith("1 {\"title\":\"Sale\"") && calls.get(3).contains("\"msgId\":42"));

        // The String[] is cast to Object so it is one argument rather than the varargs array;
        // after 121 with vip and zone3 and 122 with vip, 123 lists only zone3.
        FastSdk.invokeSpecialFunction(121, (Object) new String[]{"vip", "zone3"});
        FastSdk.invokeSpecialFunction(122, (Object) new String[]{"vip"});
        FastSdk.invokeSpecialFunction(123, callback);
        TestSupport.await(() -> calls.size() == 5);
        assertEquals("0 [[\"zone3\",\"创建角色:否\"]]", calls.get(4));
        // 124 takes no argument and empties what 123 reports, answered as "0 [[]]".
        FastSdk.invokeSpecialFunction(124);
        FastSdk.invokeSpecialFunction(123, callback);
        TestSupport.await(() -> calls.size() == 6);
        assertEquals("0 [[]]", calls.get(5));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        FastSdk.invokeSpecialFunction(125);
        assertEquals(0, shadowOf(notifications).size());
        FastSdk.invokeSpecialFunction(126);
        FastSdk.invokeSpecialFunction(127, callback);
        assertEquals("0 " + XGPushConfig.getToken(app), calls.get(6));
        // 128 takes a map and a Boolean true; the map reaches the crm_user_info record as the JSON
        // text in extendData.
        FastSdk.invokeSpecialFunction(128, Collections.singletonMap("vip", 2), true);
        assertEquals("{\"vip\":2}", ReportExitTest.recorded("crm_user_info").get("extendData"));
        TestSupport.await(() -> new File(app.getFilesDir(), "tpns_log.txt").exists());
    }

    @Test
    public void aMissingOrWrongParameterIsIgnored() throws Exception {
        TestSupport.startApp();
        new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        int afEvents = AppsFlyerLib.EVENTS.size();
        // Each row is a code followed by its arguments, with one missing, of the wrong type, or a
        // Boolean given as the text "true".
        Object[][] wrong = {{112, "only a title"}, {113, "Shot", "not a uri"}, {114, "Shots", "not a list"}, {115},
                {8, "tutorial"}, {8, "tutorial", 1}, {120, "not a callback"}, {121, Arrays.asList("vip")}, {122},
                {123, "not a callback"}, {127}, {127, "not a callback"}, {128, Collections.singletonMap("vip", 2)},
                {128, Collections.singletonMap("vip", 2), "true"}, {273, "not a callback"}};
        for (Object[] call : wrong) {
            // copyOfRange drops the code, so {115} passes an empty array; an Object[] passed here
            // is used as the varargs array itself.
            FastSdk.invokeSpecialFunction((Integer) call[0], Arrays.copyOfRange(call, 1, call.length));
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(afEvents, AppsFlyerLib.EVENTS.size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("belrevex")) assertFalse(item.msg.startsWith("CRM user info"));
        assertEquals("push is not registered", "", XGPushConfig.getToken(app));
        // The single valid 123 query must be the only answer, and its empty list shows the List
        // given to 121 set no tag.
        FastSdk.invokeSpecialFunction(123, callback);
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals("only the last, right call answers", Arrays.asList("0 [[]]"), calls);
    }

    @Test
    public void shorttermSupportIsTheSdkServersAnswer() throws Exception {
        ReportExitTest.guestLogin();
        Boolean[] answer = new Boolean[1];
        FastSdk.supportShortterm(isSupport -> answer[0] = isSupport);
        TestSupport.await(() -> answer[0] != null);
        assertEquals(true, answer[0]);

        // Turning supportThirdPay off in the server settings makes the next answer false; the
        // finally sets it true again for later tests.
        StandInServer.start().sdk.settings.put("supportThirdPay", false);
        try {
            FastSdk.supportShortterm(isSupport -> answer[0] = isSupport);
            TestSupport.await(() -> !answer[0]);
            assertEquals(false, answer[0]);
        } finally {
            StandInServer.start().sdk.settings.put("supportThirdPay", true);
        }
    }

    /** The shared intent inside the system chooser the game started. */
    private static Intent shared(Activity game) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // chooser in start order.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void push(String action, int type) {
        // setPackage keeps the broadcast inside this app; for ACTION_FEEDBACK, type tells shown
        // from clicked, and every push carries msgId 42 as a long.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("type", type)
                .putExtra("title", "Sale").putExtra("content", "50% off").putExtra("msgId", 42L));
    }
}
