/*
 * Drives the app's Android-side entry points under Robolectric the way the system would reach
 * them. The messaging services are found through the package manager and sent token and message
 * intents. The heartbeat code's alarms are fired through the shadow AlarmManager, and the services
 * those alarms name are then started. Deep-link VIEW intents go to the game activity. start builds
 * and runs any service by class name, and fireAlarm needs exactly one alarm to be scheduled when
 * it is called. Results are read back from Robolectric's logs, shared preferences, the
 * StandInServer's BI records and the event lists the SDK libraries keep.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BIPollingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import standin.server.StandInServer;

/** The Android-side handlers, each reached the way Android reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    /**
     * The application Robolectric creates for the test; package lookups, preferences, alarms and
     * started services all resolve through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagingServicesTakeNewTokensAndMessages() {
        // Only services in this package whose filters take the messaging action match, and two are
        // expected; each is sent both a new token and a message, so both paths run in both
        // services.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(2, services.size());
        for (ResolveInfo service : services) {
            start(service.serviceInfo.name, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
            start(service.serviceInfo.name, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m1")
                    .putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "News").putExtra("gift", "g7"));
        }
        // Only the first two lines under this tag are checked, token before message, because the
        // loop sends the token first.
        assertEquals("Refreshed token: fcm-2", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg);
        assertEquals("Message m1 title: Hi, body: News", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(1).msg);
        // anyMatch rather than an index, since other lines may be logged under the AppsFlyer tag
        // before this one.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.equals("uninstall token fcm-2")));
        // The new token must also be kept in the "tpns_standin" preferences under "fcmToken".
        assertEquals("fcm-2", app.getSharedPreferences("tpns_standin", 0).getString("fcmToken", null));
    }

    /** Creates the intent's service as Android does and hands it the intent. */
    @SuppressWarnings("unchecked")
    private Service start(String name, Intent intent) {
        try {
            // Setting the class makes the intent explicit, so the service receives it addressed to
            // itself, as Android delivers it.
            intent.setClassName(app, name);
            // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with no flags
            // and start id 1; the cast holds because the name comes from the manifest or an
            // alarm's intent.
            return Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            // A service class named in the manifest or an alarm that cannot be loaded fails the
            // test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the one alarm set, which carries this action, and starts the service it names. */
    private Service fireAlarm(String action) {
        // With exactly one alarm scheduled, the next-scheduled alarm is the one the caller means,
        // and its action must match.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(action, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Firing sends the alarm's PendingIntent; the application shadow records the service
        // start, and getNextStartedService takes it off that record.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Intent intent = shadowOf(app).getNextStartedService();
        return start(intent.getComponent().getClassName(), intent);
    }

    @Test
    public void heartbeatAndFloatWindowRunWhileLoggedIn() throws Exception {
        // The channelInfo object is changed in place, so the settings served to the app ask for
        // the float window; the finally block puts false back.
        JSONObject channelInfo = StandInServer.start().sdk.settings.getJSONObject("channelInfo");
        channelInfo.put("showFloatWindow", true);
        try {
            BelreVexUtils bridge = ReportExitTest.guestLogin();
            // The shadow window manager lists the views added to the game's window; after login
            // the floating ImageView is expected among them.
            ShadowWindowManagerImpl windows = Shadow.extract(UnityPlayer.currentActivity.getWindowManager());
            assertTrue(windows.getViews().stream().anyMatch(view -> view instanceof ImageView));

            // The login armed the heartbeat alarm; one beat must post a "beat" record whose data
            // carries the uid that the login callback (code 1) returned.
            Service beat = fireAlarm("com.belrevex.heartbeat.Services.start");
            String data = ReportExitTest.recorded("beat").get("data");
            assertTrue(data, data.contains("\"uid\":\"" + TestSupport.awaitUnity(1).getJSONObject("res").get("uid") + "\""));
            assertFalse(shadowOf(beat).isStoppedBySelf());
            // A beat re-arms the alarm, so exactly one is scheduled again.
            assertEquals("the beat arms the next one", 1, alarms().getScheduledAlarms().size());
            BelrevexChannelInfo channel = BelrevexChannelInfo.getInstance();
            // With the channel singleton cleared, the beat lacks the game's data; the old instance
            // is kept and restored right after.
            BelrevexChannelInfo.setInstance(null);
            assertTrue("without the game's data the beat stops", shadowOf(fireAlarm("com.belrevex.heartbeat.Services.start")).isStoppedBySelf());
            assertEquals("and arms no next one", 0, alarms().getScheduledAlarms().size());
            BelrevexChannelInfo.setInstance(channel);
            // The failed beat left no alarm, so polling is started again with the beat interval;
            // logout then has a beat alarm to replace.
            BIPollingService.startPollingService(app, BIPollingService.BEAT_SECONDS);

            bridge.BelrevexLogout();
            // Logout is confirmed through callback code 2 before the window and the alarm are
            // checked.
            TestSupport.awaitUnity(2);
            assertFalse(windows.getViews().stream().anyMatch(view -> view instanceof ImageView));
            assertTrue("the stop alarm replaces the next beat", shadowOf(fireAlarm("com.belrevex.heartbeat.Services.stop")).isStoppedBySelf());
        } finally {
            channelInfo.put("showFloatWindow", false);
        }
    }

    @Test
    public void deepLinksReachTheChannel() throws Exception {
        TestSupport.startApp();
        // channelCode is ch7 here and ch8 in the later link, so the assertion at the end shows
        // which link the login used.
        Uri link = Uri.parse("https://game.example/open?deep_link_value=fruit&channelCode=ch7");
        ActivityController<MainActicity> game = Robolectric.buildActivity(MainActicity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        // The lookaheads match ACTION and CLASSFIELD in any order within the logged map;
        // CLASSFIELD carries the link's deep_link_value.
        assertTrue(AppsFlyerLib.EVENTS.toString(), AppsFlyerLib.EVENTS.stream().anyMatch(event ->
                event.matches("appsflyerLink \\{(?=.*ACTION=appsflyerLink)(?=.*CLASSFIELD=fruit).*")));

        // newIntent hands the second link to the running activity; after the login, its ch8
        // replaces ch7 in the login response's extend info.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?channelCode=ch8")));
        ReportExitTest.guestLogin(bridge);
        assertEquals("ch8", AbstractChannelInterfaceImpl.userLoginResponse.getExtendInfo().get("openInstall_channelCode"));
    }
}
