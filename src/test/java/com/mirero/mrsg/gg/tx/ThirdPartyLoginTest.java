/*
 * Robolectric tests that drive the SDK's third-party logins through a BelreVexUtils bridge and
 * check what reaches the game through TestSupport.unity/awaitUnity, along with the state the SDK
 * leaves behind: access tokens, shared preferences and sessions held by StandInServer. The static
 * helpers start a fresh app. loginHead opens the login screen. autoLoginApp first turns
 * showLoginView off in the server settings, so BelrevexLogin goes to the auto-login page. Each
 * test that uses autoLoginApp turns the setting back on in finally. Tests steer the sign-ins by
 * writing preference files before a click, and they write belrevex_account loginType and the
 * thirdpartUserInfo accessToken to choose which path the next BelrevexLogin takes.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.facebook.AccessToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Third-party logins: Facebook, Google, Twitter and the recovery code, through their sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void facebookRowSignsInOrReportsTheCancel() throws Exception {
        BelreVexUtils bridge = loginHead();
        List<String> errors = loginErrors();
        prefs("facebook_standin").edit().putBoolean("cancel", true).commit();
        TestSupport.host.view("hl_third_party_login_layout", "Facebook").performClick();
        // The error arrives as a local broadcast after the click returns, so the test polls the
        // list instead of reading it at once.
        TestSupport.await(() -> !errors.isEmpty());
        assertEquals("[facebook:cancel]", errors.toString());
        // A cancelled sign-in reports only the broadcast error and sends the game no login result.
        assertTrue(TestSupport.unity(1).isEmpty());

        prefs("facebook_standin").edit().putBoolean("cancel", false).commit();
        // The cancel left no login screen to click, so login is asked again and the test waits for
        // BaseContentActivity before clicking the row.
        bridge.BelrevexLogin();
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        TestSupport.host.view("hl_third_party_login_layout", "Facebook").performClick();
        JSONObject user = TestSupport.awaitUnity(1).getJSONObject("res");
        assertEquals("facebook", user.getString("channel"));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), user.getString("channelUid"));
        // The token handed to the game must be a session that the server actually holds, not just
        // a well-formed string.
        assertTrue(StandInServer.start().sessions.containsKey(user.getString("accessToken")));
        FacebookLogin.disconnectFromFacebook();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleRowSignsInWithPlayGames() throws Exception {
        // Written before the app starts, so the Play Games sign-in answers with the uid "g-ann"
        // checked below.
        prefs("playgames_standin").edit().putString("player_id", "g-ann").commit();
        loginHead();
        TestSupport.host.view("hl_third_party_login_layout", "Google").performClick();
        JSONObject user = TestSupport.awaitUnity(1).getJSONObject("res");
        assertEquals("google", user.getString("channel"));
        assertEquals("g-ann", user.getString("channelUid"));
        assertEquals(user.getString("accessToken"), prefs("thirdpartUserInfo").getString("accessToken", null));
        GoogleLogout.getInstance().logOut(TestSupport.host.foreground());
        // Logout blanks the kept token to an empty string instead of removing the key, hence ""
        // rather than null.
        assertEquals("", prefs("thirdpartUserInfo").getString("accessToken", null));
    }

    @Test
    public void twitterLinkedInTheAccountCentreThenLoggedIn() throws Exception {
        BelreVexUtils bridge = autoLoginApp();
        try {
            bridge.BelrevexLogin();
            // The first login must finish before the account centre can be opened from it.
            TestSupport.awaitUnity(1);
            bridge.AccountManageFunc();
            TestSupport.await(() -> TestSupport.host.foreground() instanceof NewAccountManagerActivity);
            TestSupport.host.view("hl_fragment_new_accountbind_twitter").performClick();
            // The Twitter bind click ends in a dialog with this message, and confirming it with
            // the positive button leads to the Twitter login checked below.
            clickDialog("twitter is already bound", DialogInterface.BUTTON_POSITIVE);
            JSONObject user = TestSupport.awaitUnity(1, 2).getJSONObject("res");
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            assertEquals("twitter", user.getString("channel"));
            assertEquals(String.valueOf(session.getUserId()), user.getString("channelUid"));
            // Exactly one code-2 message reached the game during the switch.
            assertEquals(1, TestSupport.unity(2).size());
            TwitterLogin.logout();
            assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        } finally {
            // Restored in finally, so later tests that share these server settings get the login
            // screen again even when this test fails.
            showLoginView(true);
        }
    }

    @Test
    public void facebookSignInFromTheAutoLoginPageSendsTheProfileName() throws Exception {
        BelreVexUtils bridge = autoLoginApp();
        try {
            prefs("facebook_standin").edit().putString("name", "Ann Fb").commit();
            // With loginType 2 kept, the auto-login page signs in again through Facebook, as the
            // channel assertion below confirms.
            prefs("belrevex_account").edit().putInt("loginType", 2).commit();
            bridge.BelrevexLogin();
            assertEquals("facebook", TestSupport.awaitUnity(1).getJSONObject("res").getString("channel"));
            String id = AccessToken.getCurrentAccessToken().getUserId();
            // Asking from a different udid for the same Facebook uid returns the account's data,
            // whose nikeName must be the profile name that the sign-in sent.
            assertEquals("Ann Fb", otherDevice("user/bindChannelOrLogin", "channel=facebook&channelUid=" + id + "&sessionId=s").getString("nikeName"));
        } finally {
            showLoginView(true);
        }
    }

    @Test
    public void recoveryCodeAfterARefusedTokenLogin() throws Exception {
        BelreVexUtils bridge = autoLoginApp();
        try {
            bridge.BelrevexLogin();
            TestSupport.awaitUnity(1);
            // The user from the first login supplies the recovery id and code typed below.
            User guest = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser();
            // The device's last session was a recovery-code login whose token no longer holds.
            prefs("belrevex_account").edit().putInt("loginType", 6).commit();
            prefs("thirdpartUserInfo").edit().putString("accessToken", "stale").commit();
            bridge.BelrevexLogin();
            // The refused token login lands in the account centre, where the recovery fields live.
            TestSupport.await(() -> TestSupport.host.foreground() instanceof NewAccountManagerActivity);
            type("hl_recovery_id_edit_account", guest.getRecovery_id());
            type("hl_recovery_code_edit_account", "wrong");
            // Clearing old toasts makes the await below wait for the toast from this submit rather
            // than an earlier one.
            ShadowToast.reset();
            TestSupport.host.view("hl_repeat_code_submit").performClick();
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("wrong recovery code", ShadowToast.getTextOfLatestToast());
            type("hl_recovery_code_edit_account", guest.getRecovery_code());
            TestSupport.host.view("hl_repeat_code_submit").performClick();
            assertEquals("belrevexAccount", TestSupport.awaitUnity(1, 2).getJSONObject("res").getString("channel"));
            // The token that login kept logs in by itself next time.
            bridge.BelrevexLogin();
            JSONObject user = TestSupport.awaitUnity(1, 3).getJSONObject("res");
            // The recovery login restores the same uid as the first user, not a new account.
            assertEquals(guest.getUid().longValue(), user.getLong("uid"));
            assertEquals("belrevexAccount", user.getString("channel"));
        } finally {
            showLoginView(true);
        }
    }

    /** A fresh app, initialised, with the login head open. */
    static BelreVexUtils loginHead() throws Exception {
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        // Waits for the init answer, so login is only asked once the SDK has initialised.
        TestSupport.awaitUnity(0);
        bridge.BelrevexLogin();
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        return bridge;
    }

    /** A fresh app whose SDK server turns the login screen off: login is the auto-login page. */
    static BelreVexUtils autoLoginApp() throws Exception {
        // Set before startApp, so the app sees the login screen as turned off from the moment it
        // starts.
        showLoginView(false);
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        return bridge;
    }

    static void showLoginView(boolean show) throws Exception {
        // The value is written into the channelInfo object of the live server settings, so it
        // affects every app that reads them afterwards.
        StandInServer.start().sdk.settings.getJSONObject("channelInfo").put("showLoginView", show);
    }

    static SharedPreferences prefs(String name) {
        // These are the same private preference files the app reads and writes, so tests can seed
        // or inspect its state directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The "loginResult:failMsg" of every login error reported from now on. */
    static List<String> loginErrors() {
        List<String> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, loginResult "facebook" with failMsg "cancel" is recorded as
                // "facebook:cancel".
                errors.add(intent.getStringExtra("loginResult") + ":" + intent.getStringExtra("failMsg"));
            }
        }, new IntentFilter("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR"));
        return errors;
    }

    static void type(String idName, String text) {
        ((TextView) TestSupport.host.view(idName)).setText(text);
    }

    static void clickDialog(String message, int button) throws Exception {
        // The dialog appears asynchronously, so the helper polls until one is showing before
        // casting and reading it.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request to the stand-in server from another device; its answer's data. */
    static JSONObject otherDevice(String path, String form) throws Exception {
        // The request goes to the local server's /sdk/ routes, and the udid header makes it look
        // like a second device to the server.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/sdk/" + path).openConnection();
        http.setRequestProperty("udid", "another-device");
        // Enabling output makes HttpURLConnection send the form as a POST body.
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException on an error status, so only a successful answer is
        // parsed, and only its "data" object is returned.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }
}
