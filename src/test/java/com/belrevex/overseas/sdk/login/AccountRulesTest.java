/*
 * Drives the login SDK in Robolectric through the Unity bridge. The helpers imported from
 * AccountJobsTest press and read views by resource name, and TestSupport reads the answers that
 * reach Unity. Three tests stop StandInServer before they launch, and stopServer stops it again
 * after every test. The tests check AccountManager's saved list both directly and on the login
 * screen. They also cover the replay of the stored login type on the next BelrevexLogin, the saved
 * password after a change, and the dialog shown for each bind answer.
 */
package com.belrevex.overseas.sdk.login;

import static com.belrevex.overseas.sdk.login.AccountJobsTest.launch;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.nothingMore;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.tap;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.text;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.toast;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.type;
import static com.belrevex.overseas.sdk.login.AccountJobsTest.view;
import static com.mirero.mrsg.gg.tx.TestSupport.await;
import static com.mirero.mrsg.gg.tx.TestSupport.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.google.gson.Gson;
import com.mirero.mrsg.gg.tx.BelreVexUtils;
import com.mirero.mrsg.gg.tx.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;

/** The rules the login and account jobs rest on: saved accounts, login-type replay, password change, bind dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @After
    public void stopServer() {
        // Runs after every test, including the bind test, which never stops the server itself, so
        // the next test does not meet a server that is still running.
        StandInServer.stop();
    }

    /** Registers alice01 / secret1 from the login screen and closes the saved-account dialog. */
    private static long registerAlice(BelreVexUtils bridge) throws Exception {
        bridge.BelrevexLogin();
        tap("hl_Belrevex_Login");
        tap("hl_login_regist_account");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        // The register answer is the first login message. Its uid is read before button1 dismisses
        // the dialog that follows.
        long uid = awaitUnity(1).getJSONObject("res").getLong("uid");
        tap("android:button1");
        return uid;
    }

    @Test
    public void savedAccountsComeNewestFirstOnceEachAndDeleteFromTheList() throws Exception {
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        // uid 2 is stored twice, so alice01 must appear once with the later password. uid 4 is
        // stored with type 1 and no password.
        AccountManager.storeAccount(1L, "guest", "guest", -2);
        AccountManager.storeAccount(2L, "alice01", "secret1", 0);
        AccountManager.storeAccount(3L, "bob0001", "secret2", 0);
        AccountManager.storeAccount(2L, "alice01", "secret9", 0);
        AccountManager.storeAccount(4L, "g-player", null, 1);
        // The list is newest first. alice01's second store moves it ahead of bob0001 and guest,
        // and g-player never enters the list.
        assertEquals("a third-party login only sets the type", Arrays.asList("alice01", "bob0001", "guest"), AccountManager.getmUserNames());
        assertEquals("secret9", AccountManager.getAccountByIndex(0).getPassword());
        // The guest entry goes and carol01 comes in at the front, so the list still holds three
        // names.
        AccountManager.removeGuestRecoveryAndStoreNew(5L, "carol01", "secret3", 0);
        assertEquals("a new account replaces the device's guest entries",
                Arrays.asList("carol01", "alice01", "bob0001"), AccountManager.getmUserNames());
        // Index 2 is bob0001 in the list just checked. The type 0 from the last store survives
        // this removal.
        AccountManager.removeAccountByIndex(2);
        assertEquals("deleting another entry keeps the type", 0, AccountManager.getLoginType());

        // With the type cleared, BelrevexLogin shows the list instead of replaying, so the first
        // saved name, carol01, fills the account field.
        AccountManager.clearLoginType();
        bridge.BelrevexLogin();
        assertEquals("carol01", text("hl_login_edit_account"));
        // more_user opens the options for the shown account, and option_item_del deletes it.
        tap("more_user");
        tap("option_item_del");
        assertEquals("deleting the shown account shows the next", "alice01", text("hl_login_edit_account"));
        tap("more_user");
        tap("option_item_del");
        // Once alice01 is deleted the list is empty, so the guest button shows and the count is 0.
        assertTrue("with none left the screen offers guest login", view("hl_trialLogin").isShown());
        assertEquals(0, AccountManager.getmCount());
    }

    @Test
    public void theStoredLoginTypeIsReplayedUntilALogoutOrAFailedLogin() throws Exception {
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        bridge.BelrevexLogin();
        // The first run logs in as guest, which stores the guest type for the next BelrevexLogin.
        tap("hl_trialLogin");
        awaitUnity(1);
        tap("android:button1");
        bridge.BelrevexLogin();
        // awaitUnity(1, 2) waits for the second login answer. The replay needs no tap and reports
        // channel guest.
        assertEquals("a guest login replays as a trial login", "guest", awaitUnity(1, 2).getJSONObject("res").getString("channel"));
        bridge.BelrevexLogout();
        // Logout sets the type to -1, so the next login only shows the list and sends no answer,
        // as nothingMore confirms.
        assertEquals(-1, AccountManager.getLoginType());
        bridge.BelrevexLogin();
        assertEquals("after a logout the list waits for the user", AccountManager.SP_GUEST_CN, text("hl_login_edit_account"));
        assertTrue(nothingMore(1, 2));

        // Switches to account login and registers alice01. The answer comes third, because the
        // guest login and its replay came first.
        tap("hl_third_party_login_layout");
        tap("hl_login_regist_account");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        long alice = awaitUnity(1, 3).getJSONObject("res").getLong("uid");
        tap("android:button1");
        bridge.BelrevexLogin();
        assertEquals("an account login replays without a tap", alice, awaitUnity(1, 4).getJSONObject("res").getLong("uid"));

        // Overwriting the saved password makes the replay fail. A failed replay must clear the
        // type and open LoginFragment with the name filled in.
        AccountManager.storeAccount(alice, "alice01", "stale11", 0);
        bridge.BelrevexLogin();
        // The fragment appears only after the refused request returns, so the test waits for it
        // before checking that it is visible.
        await(() -> TestSupport.host.foreground().getFragmentManager().findFragmentByTag("LoginFragment") != null);
        assertTrue(TestSupport.host.foreground().getFragmentManager().findFragmentByTag("LoginFragment").isVisible());
        assertEquals("a refused replay opens account login with the account", "alice01", text("hl_login_edit_account"));
        assertEquals(-1, AccountManager.getLoginType());
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        StandInServer.stop();
        BelreVexUtils bridge = launch();
        registerAlice(bridge);
        // Account management changes the password from secret1 to secret9. The success toast must
        // show, and the saved entry must follow.
        bridge.AccountManageFunc();
        tap("hl_sdk_change_pwd");
        type("hl_sdk_old_pwd", "secret1");
        type("hl_et_pwd", "secret9");
        tap("hl_Submit");
        toast("Password changed");
        assertEquals("the saved account follows", "secret9", AccountManager.getAccountByIndex(0).getPassword());
        bridge.BelrevexLogout();

        // After logout the old password is refused with a toast, and no login answer reaches
        // Unity.
        bridge.BelrevexLogin();
        tap("hl_third_party_login_layout");
        type("hl_login_edit_account", "alice01");
        type("hl_et_pwd", "secret1");
        tap("hl_Submit");
        toast("wrong account or password");
        assertTrue(nothingMore(1, 1));
        // Finishing the login screen and logging in again shows the saved entry. Its stored
        // secret9 logs in with status 1, as the second login answer.
        TestSupport.host.foreground().finish();
        bridge.BelrevexLogin();
        tap("hl_Login");
        assertEquals(1, awaitUnity(1, 2).getInt("status"));
    }

    @Test
    public void bindAnswersShowTheirDialogs() throws Exception {
        // Does not stop the server first; stopServer still stops it afterwards.
        launch();
        // Indexed by bindChannelTag. Tag 0 shows no dialog, so its slot is null.
        String[] texts = {null, "google is already bound", "google account already used. Switch?", "New google account. Switch?"};
        // The tags run from 3 down to 0, so each dialog is dismissed with button2 before the next
        // broadcast. Tag 0, which logs straight in, comes last.
        for (int tag = 3; tag >= 0; tag--) {
            User user = new Gson().fromJson("{\"uid\":7,\"accessToken\":\"t\",\"channel\":\"google\",\"extendInfo\":{\"bindChannelTag\":"
                    + tag + "}}", User.class);
            Intent bind = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND").putExtra("user", new LoginInfo(user, 1, "g"))
                    .putExtra("BIND_CHANNEL", "google").putExtra("BIND_SHOW", "g@example.com");
            // The bind broadcast carries the LoginInfo, the channel and the address to show as
            // extras.
            LocalBroadcastManager.getInstance(TestSupport.host.foreground()).sendBroadcast(bind);
            if (tag > 0) {
                assertEquals(texts[tag], text("android:message"));
                tap("android:button2");
            }
        }
        // Only tag 0 sends a login answer. It carries uid 7 from the user JSON and shows the
        // bound-account toast.
        assertEquals("tag 0 logs straight in", 7, awaitUnity(1).getJSONObject("res").getLong("uid"));
        assertEquals("Log in to bound account", ShadowToast.getTextOfLatestToast());
        // A failed bind report for google shows a dialog that names the channel.
        ThirdPartyLoginInter.bindLoginFailreportInfo("google", "Message: refused", true);
        assertEquals("Binding google failed", text("android:message"));
    }
}
