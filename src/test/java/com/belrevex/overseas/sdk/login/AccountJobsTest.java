/*
 * Runs whole account flows the way a player would: calls on the BelreVexUtils bridge open the SDK
 * screens, and the helpers find views by id name, tap them, type into them and read them back.
 * Results are checked on what reaches Unity through awaitUnity, where an action number and an
 * optional count select the message (0 follows bridge creation, 1 each login, 2 each logout), and
 * on the codes and sessions StandInServer records. Status 1 marks success and 2 a refused login in
 * these checks.
 */
package com.belrevex.overseas.sdk.login;

import static com.mirero.mrsg.gg.tx.TestSupport.await;
import static com.mirero.mrsg.gg.tx.TestSupport.awaitUnity;
import static com.mirero.mrsg.gg.tx.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.google.gson.Gson;
import com.mirero.mrsg.gg.tx.BelreVexUtils;
import com.mirero.mrsg.gg.tx.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Own-account logins and the account centre, from the Unity bridge through the real screens,
 * SDK, channel and stand-in server, as a user taps and types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** A fresh server for each test, and none left behind with changed settings. */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Returns only after action 0 has reached Unity, so callers can start a login at once.
     */
    static BelreVexUtils launch() throws Exception {
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        awaitUnity(0);
        return bridge;
    }

    /** The view once it shows on the current screen. */
    static View view(String id) throws Exception {
        // Polls until the named view exists and is shown. An IllegalArgumentException from
        // host.view counts as "not yet there", since the screen holding it may still be opening.
        await(() -> {
            try {
                return TestSupport.host.view(id).isShown();
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        return TestSupport.host.view(id);
    }

    /**
     * The 100 ms settle lets the click's posted work run, so the next lookup sees the screen it
     * leads to.
     */
    static void tap(String id) throws Exception {
        view(id).performClick();
        TestSupport.host.settle(100);
    }

    /**
     * Sets the text directly, with no keyboard events and no settle.
     */
    static void type(String id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
    }

    static String text(String id) throws Exception {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Compares only the latest toast, so an earlier toast with the expected text does not count.
     */
    static void toast(String expected) throws Exception {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Runs the app a while and tells whether nothing more reached Unity for the action. */
    static boolean nothingMore(int action, int count) throws Exception {
        // Example: nothingMore(1, 1) holds when, after 800 ms, Unity still has only the first
        // login message, which shows a failed attempt sent nothing to the game.
        TestSupport.host.settle(800);
        return unity(action).size() == count;
    }

    @Test
    public void registerByNameAndByEmailCodeThenLogInWithThePassword() throws Exception {
        // Stops any running server first, so this test starts with no accounts or sessions.
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        bridge.BelrevexLogin();
        tap("hl_Belrevex_Login");
        tap("hl_Submit");
        // The empty form is rejected on the screen itself, before any request.
        assertEquals("an empty form is stopped on the screen", "Account and password required", ShadowToast.getTextOfLatestToast());
        tap("hl_login_regist_account");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        // The registration's user is kept so its uid can be matched against the later password
        // login.
        JSONObject alice = awaitUnity(1).getJSONObject("res");
        // The dialog from SaveAccountInfoUtil shows the new name and password; its OK button,
        // button1, dismisses it and finishes the activity.
        assertTrue(text("android:message").contains("Account: alice01\nPassword: secret1"));
        tap("android:button1");
        bridge.BelrevexLogout();
        awaitUnity(2);

        bridge.BelrevexLogin();
        // The login screen is expected to be prefilled with the last account used.
        assertEquals("alice01", text("hl_login_edit_account"));
        tap("hl_third_party_login_layout");
        tap("hl_login_regist_account");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "other22");
        tap("hl_Submit");
        assertTrue("a used name fails", nothingMore(1, 1));
        // Backs out of the name form to reach the phone or email registration.
        TestSupport.host.foreground().onBackPressed();
        tap("hl_login_regist_phone");
        // The phone field also takes an email address; the code goes to that address.
        type("hl_et_phone", "bob@example.com");
        tap("hl_send_icon");
        // "[1-6]?[0-9]s" accepts anything from 0s to 69s, so the exact tick reached is not
        // checked.
        assertTrue("the countdown replaces the send button", text("hl_yzm_djs").matches("[1-6]?[0-9]s"));
        assertFalse(TestSupport.host.view("hl_send_icon").isShown());
        type("hl_yzm_editText", "000000");
        type("hl_et_pwd", "secret2");
        tap("hl_Submit");
        assertTrue("a wrong code fails", nothingMore(1, 1));
        // Types the code the server recorded for that address, which is the only code it accepts.
        type("hl_yzm_editText", StandInServer.start().sdk.codes.get("bob@example.com"));
        tap("hl_Submit");
        // awaitUnity(1, 2) waits for the second login message, the first success after the refused
        // attempts.
        assertEquals(1, awaitUnity(1, 2).getInt("status"));
        bridge.AccountManageFunc();
        assertEquals("an email account goes by its email", "bob@example.com", text("hl_TextView_Account"));
        assertEquals("Email bound: bob@example.com", text("hl_sdk_notice"));
        tap("Hl_Sdk_Close");
        bridge.BelrevexLogout();

        bridge.BelrevexLogin();
        assertEquals("the newest account is shown first", "bob@example.com", text("hl_login_edit_account"));
        tap("hl_third_party_login_layout");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret9");
        tap("hl_Submit");
        toast("wrong account or password");
        assertTrue("a wrong password sends nothing", nothingMore(1, 2));
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        JSONObject login = awaitUnity(1, 3);
        // The password login resolves to the uid that the name registration created.
        assertEquals(alice.getLong("uid"), login.getJSONObject("res").getLong("uid"));
        // The token given to Unity must be a live session on the server.
        assertTrue(StandInServer.start().sessions.containsKey(login.getJSONObject("res").getString("accessToken")));
    }

    @Test
    public void guestRecoveryCodeLogsInAgainByTokenWhenTheServerHidesTheLoginView() throws Exception {
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        bridge.BelrevexLogin();
        // A trial login creates a guest account; its uid is kept for the later recovery checks.
        tap("hl_trialLogin");
        long guest = awaitUnity(1).getJSONObject("res").getLong("uid");
        User user = BelrevexHttpMethods.getInstance().getUser();
        // "Saved to /" shows the recovery picture was written to an absolute path rather than
        // failing to save.
        assertTrue("the recovery code is shown and saved as a picture", text("android:message").startsWith(
                "Recovery ID: " + user.getRecovery_id() + "\nRecovery code: " + user.getRecovery_code() + "\n\nSaved to /"));
        tap("android:button1");
        bridge.BelrevexLogout();
        bridge.BelrevexLogin();
        tap("hl_third_party_login_layout");
        tap("hl_login_repeat_code");
        type("hl_recovery_id_edit_account", user.getRecovery_id());
        type("hl_recovery_code_edit_account", user.getRecovery_code());
        tap("hl_repeat_code_submit");
        // A recovery-code login reports the channel "belrevexAccount".
        assertEquals("belrevexAccount", awaitUnity(1, 2).getJSONObject("res").getString("channel"));

        // The next start, with the server's login-view switch off: page 3 logs in by the stored type and token.
        StandInServer.start().sdk.settings.getJSONObject("channelInfo").put("showLoginView", false);
        // A new launch with the server's settings changed; logging in now needs no taps.
        bridge = launch();
        bridge.BelrevexLogin();
        JSONObject replay = awaitUnity(1).getJSONObject("res");
        assertEquals("belrevexAccount", replay.getString("channel"));
        // The recovery login continued the original guest account, since the replayed uid is the
        // guest's.
        assertEquals(guest, replay.getLong("uid"));
        bridge.AccountManageFunc();
        await(() -> TestSupport.host.foreground() instanceof NewAccountManagerActivity);
        assertTrue(TestSupport.host.foreground() instanceof NewAccountManagerActivity);
        tap("hl_fragment_new_accountbind_repeat_code");
        // The recovery code text may fill in after the screen opens, so the test waits for the
        // value before asserting.
        await(() -> user.getRecovery_code().equals(((TextView) TestSupport.host.view("hl_recovery_code_text")).getText().toString()));
        assertEquals(user.getRecovery_code(), text("hl_recovery_code_text"));

        TestSupport.host.foreground().finish();
        bridge.BelrevexLogout();
        bridge.BelrevexLogin();
        assertEquals("after a logout the stored type is gone: a guest login", "guest", awaitUnity(1, 2).getJSONObject("res").getString("channel"));
    }

    @Test
    public void withSdkTypeFalseTheChannelValidatesTheSessionOnTheAccessServer() throws Exception {
        TestSupport.startApp();
        // Flipping "sdkType" to false makes Util.isGlobal return false; editExtendInfo returns the
        // previous text, which the finally block puts back so later tests run the global edition.
        String shipped = TestSupport.editExtendInfo(info -> info.replace("\"sdkType\":true", "\"sdkType\":false"));
        try {
            BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
            awaitUnity(0);
            // HLSdk.isPhone is expected to be true in this edition.
            assertTrue("the other edition registers by phone", HLSdk.isPhone(TestSupport.host.foreground()));
            bridge.BelrevexLogin();
            tap("hl_trialLogin");
            JSONObject user = awaitUnity(1).getJSONObject("res");
            // The session the server issued for the token carries the same uid the game was given.
            JSONObject session = StandInServer.start().sessions.get(user.getString("accessToken"));
            assertEquals(session.getLong("uid"), user.getLong("uid"));

            // A login whose session the access server never issued is refused before the game hears of it.
            LoginInfo forged = new LoginInfo(new Gson().fromJson("{\"uid\":" + user.getLong("uid")
                    + ",\"accessToken\":\"forged\",\"channel\":\"guest\"}", User.class), -2, "guest");
            // Login type -2 is the trial type. The broadcast says the login succeeded, but its
            // token "forged" was never issued by the server.
            Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN").putExtra("loginResult", true).putExtra("user", forged);
            LocalBroadcastManager.getInstance(TestSupport.host.foreground()).sendBroadcast(intent);
            // The forged login reaches Unity as a second login message with status 2 and an
            // "invalid session" message, in place of a success.
            JSONObject refused = awaitUnity(1, 2);
            assertEquals(2, refused.getInt("status"));
            assertTrue(refused.getJSONObject("res").getString("msg").contains("invalid session"));

            bridge.BelrevexLogout();
            // Logout still reports success after the refused login.
            assertEquals(1, awaitUnity(2).getInt("status"));
        } finally {
            TestSupport.editExtendInfo(info -> shipped);
        }
    }

    @Test
    public void accountCentreChangesThePasswordBindsAnEmailAndOpensTheSandboxPassword() throws Exception {
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        // Opening the account centre with nobody logged in first goes through the login screen.
        bridge.AccountManageFunc();
        tap("hl_Belrevex_Login");
        tap("hl_login_regist_account");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        awaitUnity(1);
        // Closes the saved-account dialog, which also finishes its activity.
        tap("android:button1");

        bridge.AccountManageFunc();
        assertEquals("alice01", text("hl_TextView_Account"));
        tap("hl_sdk_change_pwd");
        type("hl_sdk_old_pwd", "wrong11");
        type("hl_et_pwd", "secret9");
        tap("hl_Submit");
        // The wrong old password is refused with a toast; the retry keeps the new password already
        // typed.
        toast("wrong password");
        type("hl_sdk_old_pwd", "secret1");
        tap("hl_Submit");
        tap("hl_sdk_bind_phone");
        type("hl_et_phone", "alice@example.com");
        tap("hl_send_icon");
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // the address.
        java.util.Map<String, String> codes = StandInServer.start().sdk.codes;
        await(() -> codes.containsKey("alice@example.com"));
        type("hl_yzm_editText", StandInServer.start().sdk.codes.get("alice@example.com"));
        type("hl_et_pwd", "secret9");
        tap("hl_Submit");
        toast("Bound successfully");
        tap("Hl_Sdk_Close");

        bridge.AccountManageFunc();
        assertEquals("the binding shows on the next visit", "Email bound: alice@example.com", text("hl_sdk_notice"));
        // Once an email is bound, the bind row is hidden on later visits.
        assertFalse(TestSupport.host.view("hl_ll_bind").isShown());
        view("hl_iv_head");
        // Eighteen direct clicks on the head image, with no settle between them, open the sandbox
        // password form.
        for (int i = 0; i < 18; i++) TestSupport.host.view("hl_iv_head").performClick();
        type("hl_sdk_old_pwd", "sandbox123");
        tap("hl_Submit");
        // The sandbox password is expected to leave "isSanbox" set to "true" in the "sanbox"
        // preferences file.
        assertEquals("true", TestSupport.host.foreground().getSharedPreferences("sanbox", 0).getString("isSanbox", ""));
    }
}
