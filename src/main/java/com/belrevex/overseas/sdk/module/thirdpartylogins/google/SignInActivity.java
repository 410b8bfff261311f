/*
 * Runs three Play Games calls in sequence, each started from the previous one's listener: sign-in,
 * a server auth code request and the current-player lookup. Any failure along the way reports
 * through ThirdPartyLoginInter and finishes the activity. The player id, display name and auth
 * code then go to bindChannelOrLogin. Its answer is saved to the "thirdpartUserInfo" preferences
 * and sent as a local LOGIN or BIND broadcast carrying a LoginInfo.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google login or bind through Play Games: signs the player in, gets a server auth code and the
 * player id, then logs in (or binds) on the SDK server and broadcasts the result. No content
 * view; it finishes when done.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept final so the nested listener asks the same client, which must already be signed in,
        // for server access.
        final GamesSignInClient client = PlayGames.getGamesSignInClient(this);
        client.signIn().addOnCompleteListener(signIn -> {
            // A failed task and a sign-in that did not authenticate both count as a cancel.
            if (!signIn.isSuccessful() || !signIn.getResult().isAuthenticated()) {
                ThirdPartyLoginInter.reportInfo("google", "cancel", true);
                finish();
                return;
            }
            // The second argument false asks for no forced token refresh; an empty client id from
            // serverClientId() is passed to Play Games as is.
            client.requestServerSideAccess(serverClientId(), false).addOnCompleteListener(access -> {
                if (!access.isSuccessful()) {
                    ThirdPartyLoginInter.reportInfo("google", "Message:" + access.getException(), true);
                    finish();
                    return;
                }
                // The auth code the SDK server redeems, sent as sessionId.
                final String token = access.getResult();
                PlayGames.getPlayersClient(this).getCurrentPlayer().addOnCompleteListener(player -> {
                    if (!player.isSuccessful()) {
                        ThirdPartyLoginInter.reportInfo("google", "Message:" + player.getException(), true);
                        finish();
                        return;
                    }
                    sendSignServer(player.getResult(), token);
                });
            });
        });
    }

    /**
     * The OAuth client id the server redeems the auth code with: "googleClientId" of the extendInfo
     * JSON of BuildPackageInfo, empty when missing.
     */
    private static String serverClientId() {
        try {
            // new JSONObject throws on a null or malformed extendInfo, giving "" through the
            // catch, and optString gives "" when the key is absent.
            return new JSONObject(BuildPackageInfo.getInstance().getExtendInfo()).optString("googleClientId");
        } catch (Exception e) {
            return "";
        }
    }

    private void sendSignServer(final Player player, String token) {
        final HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("channelUid", player.getPlayerId());
        argsMap.put("channel", "google");
        argsMap.put("sessionId", token);
        argsMap.put("nickName", player.getDisplayName());
        BelrevexHttpMethods.getInstance().bindChannelOrLogin(this, argsMap, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // An answer without a uid is reported with the last flag false, unlike the sign-in
                // failures, and nothing is saved or broadcast.
                if (user.getUid() == null) {
                    ThirdPartyLoginInter.reportInfo("google", "User:" + user, false);
                    finish();
                    return;
                }
                // The Play Games display name replaces whatever nickname the server sent.
                user.setNikeName(player.getDisplayName());
                Map<String, String> listData = new HashMap<>();
                listData.put("channelUid", player.getPlayerId());
                // With extendInfo present, the stored channel is its originChannel, or null when
                // that key is missing; GoogleLogout blanks the saved accessToken only when this
                // channel reads "google".
                listData.put("channel", user.getExtendInfo() == null ? "google" : (String) user.getExtendInfo().get("originChannel"));
                listData.put("email", "");
                listData.put("nickName", player.getDisplayName());
                listData.put("accessToken", user.getAccessToken());
                SharedpreferencesUtil.getInstance(SignInActivity.this, "thirdpartUserInfo").saveListData(listData);

                // Binding is for a user already logged in from the account centre; every other
                // case is a fresh login.
                Intent intent;
                if (!BelrevexChannelInfo.getInstance().isShowLoginView() && BelrevexChannelInfo.getInstance().getUserLoginInfo() != null
                        && !TextUtils.isEmpty(BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getAccessToken())) {
                    intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
                } else {
                    intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                }
                intent.putExtra("loginResult", true);
                // Carries loginType 1 and the display name as curAccount; receivers can read the
                // bind outcome through LoginInfo.getBindChannelTag from the user's extendInfo.
                intent.putExtra("user", new LoginInfo(user, 1, player.getDisplayName()));
                intent.putExtra("BIND_CHANNEL", "google");
                intent.putExtra("BIND_SHOW", player.getDisplayName());
                LocalBroadcastManager.getInstance(SignInActivity.this).sendBroadcast(intent);
                LogUtil.print("google sendBroadcast:" + player.getPlayerId());
                // This activity finishes first, and NewAccountManagerActivity.ac is finished
                // afterwards only when it is non-null.
                finish();
                if (NewAccountManagerActivity.ac != null) {
                    NewAccountManagerActivity.ac.finish();
                }
            }

            @Override
            public void onError(BelrevexException e) {
                // A bind-result error also finishes NewAccountManagerActivity.ac when non-null and
                // reports through bindLoginFailreportInfo; every other error, network ones
                // included, goes through reportInfo. Both paths finish this activity.
                if (e.getCode() == BelrevexException.CHANNEL_BIND_RESULT) {
                    if (NewAccountManagerActivity.ac != null) {
                        NewAccountManagerActivity.ac.finish();
                    }
                    ThirdPartyLoginInter.bindLoginFailreportInfo("google", "Message:" + e.getMessage(), true);
                } else {
                    ThirdPartyLoginInter.reportInfo("google", "Message:" + e.getMessage(), true);
                }
                finish();
            }
        });
    }
}
