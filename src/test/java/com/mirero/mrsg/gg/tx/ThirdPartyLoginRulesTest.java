/*
 * Checks the rules third-party logins rest on through the app's local broadcasts and Unity
 * messages. A quick login takes its login type from the channel the saved account came from. A
 * bind tag in a sign-in answer either logs in directly or raises a dialog whose buttons sign out
 * or switch accounts. Accounts are made through the server as if on another device, and
 * preferences hold what the app has saved. A third test checks that Facebook web requests end
 * their thread and keep the token's value out of the log.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLoginByWebUtil;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.facebook.AccessToken;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** The rules the third-party logins rest on: the origin channel's login type, and the bind tags' dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginRulesTest {

    @Test
    public void quickLoginTakesTheLoginTypeOfTheOriginChannel() throws Exception {
        BelreVexUtils bridge = ThirdPartyLoginTest.autoLoginApp();
        try {
            List<String> sent = loginBroadcasts();
            // Each pair is a channel and the loginType saved for it; belrevexAccount (6) gets a
            // trial account instead of a channel-bound one.
            String[][] cases = {{"google", "1"}, {"facebook", "2"}, {"twitter", "5"}, {"belrevexAccount", "6"}};
            for (int i = 0; i < cases.length; i++) {
                String channel = cases[i][0];
                int type = Integer.parseInt(cases[i][1]);
                JSONObject account = channel.equals("belrevexAccount") ? ThirdPartyLoginTest.otherDevice("user/trialLogin", "")
                        : ThirdPartyLoginTest.otherDevice("user/bindChannelOrLogin", "channel=" + channel + "&channelUid=" + channel + "-7&sessionId=s");
                // The saved loginType, channelUid and accessToken are what the next BelrevexLogin
                // uses to log in without asking.
                ThirdPartyLoginTest.prefs("belrevex_account").edit().putInt("loginType", type).commit();
                ThirdPartyLoginTest.prefs("thirdpartUserInfo").edit().putString("channelUid", channel + "-7")
                        .putString("accessToken", account.getString("accessToken")).commit();
                bridge.BelrevexLogin();
                // Each login adds one action-1 Unity message, so round i waits for i+1 of them and
                // reads the channel from the newest message's res.
                assertEquals(channel, TestSupport.awaitUnity(1, i + 1).getJSONObject("res").getString("channel"));
                assertEquals(type, AccountManager.getLoginType());
            }
            // Third-party types go out as BIND with their channel; type 6 goes out as LOGIN with
            // no BIND_CHANNEL, shown as null.
            assertEquals("[BIND 1 google, BIND 2 facebook, BIND 5 twitter, LOGIN 6 null]", sent.toString());
        } finally {
            // Runs even when an assertion fails, so showLoginView is true again for later tests.
            ThirdPartyLoginTest.showLoginView(true);
        }
    }

    @Test
    public void bindTagsLogInOrAskAndCloseSignsOut() throws Exception {
        TestSupport.startApp();
        new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        User user = new Gson().fromJson(ThirdPartyLoginTest.otherDevice("user/trialLogin", "").toString(), User.class);

        bind(user, null, "google");
        bind(user, 0, "google");
        // Tags null and 0 together yield one login message to Unity and no dialog.
        assertEquals(1, TestSupport.unity(1).size());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // With google saved as the signed-in channel, tag 1 asks first, and the negative button
        // clears the saved accessToken to an empty string.
        ThirdPartyLoginTest.prefs("thirdpartUserInfo").edit().putString("channel", "google").putString("accessToken", "t").commit();
        bind(user, 1, "google");
        ThirdPartyLoginTest.clickDialog("google is already bound", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ThirdPartyLoginTest.prefs("thirdpartUserInfo").getString("accessToken", null));

        // A current Facebook token is set first, so the tag-2 dialog's negative button can be seen
        // to clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAt", "fb-7", Collections.singleton("public_profile"), "n", "e"));
        bind(user, 2, "facebook");
        ThirdPartyLoginTest.clickDialog("facebook account already used. Switch?", DialogInterface.BUTTON_NEGATIVE);
        assertNull(AccessToken.getCurrentAccessToken());

        bind(user, 3, "twitter");
        // Accepting the tag-3 dialog logs in as the user: a second action-1 message with its uid,
        // and one action-2 message.
        ThirdPartyLoginTest.clickDialog("New twitter account. Switch?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(user.getUid().longValue(), TestSupport.awaitUnity(1, 2).getJSONObject("res").getLong("uid"));
        assertEquals(1, TestSupport.unity(2).size());
    }

    @Test
    public void facebookWebRequestsEndTheirThreadAndLogNoParameterValue() throws Exception {
        StandInServer.start();
        Bundle params = new Bundle();
        params.putString("access_token", "EAAsecret");
        List<Thread> threads = new ArrayList<>();
        FacebookLoginByWebUtil.asyncRequest("http://127.0.0.1:" + StandInServer.PORT + "/sdk/me", params, "POST",
                new FacebookLoginByWebUtil.IRequestListener() {
                    public void onMalformedURLException(MalformedURLException e) { threads.add(Thread.currentThread()); }
                    public void onIOException(IOException e) { threads.add(Thread.currentThread()); }
                    public void onFileNotFoundException(FileNotFoundException e) { threads.add(Thread.currentThread()); }
                    public void onComplete(String response) { threads.add(Thread.currentThread()); }
                });
        TestSupport.await(() -> !threads.isEmpty());
        // The listener ran on the request's thread; joining for up to five seconds shows that
        // thread ends after answering.
        threads.get(0).join(5000);
        assertFalse("the request's thread ends", threads.get(0).isAlive());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("EAAsecret")));
    }

    /** What a sign-in sends when the server's answer carries this bind tag. */
    private static void bind(User user, Integer tag, String channel) throws Exception {
        user.getExtendInfo().put("bindChannelTag", tag);
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
        intent.putExtra("loginResult", true);
        intent.putExtra("user", new LoginInfo(user, 1, "shown"));
        intent.putExtra("BIND_CHANNEL", channel);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver
        // and shows any dialog before bind returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "LOGIN|BIND loginType BIND_CHANNEL" of every login result sent from now on. */
    private static List<String> loginBroadcasts() {
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        filter.addAction("com.belrevex.overseas.sdk.receiver.local.BIND");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Keeps the action's last segment, so a google bind with loginType 1 is recorded
                // as "BIND 1 google".
                sent.add(action.substring(action.lastIndexOf('.') + 1) + " "
                        + ((LoginInfo) intent.getSerializableExtra("user")).getLoginType() + " " + intent.getStringExtra("BIND_CHANNEL"));
            }
        }, filter);
        return sent;
    }
}
