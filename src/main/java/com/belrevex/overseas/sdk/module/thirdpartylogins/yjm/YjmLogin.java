/*
 * Logs in again with an SDK account and password through the server's repeatCodeAccount call. If
 * either value is empty, it falls back to the first stored account. The reply's sameUid flag
 * decides the next step. A different uid can be confirmed in a dialog that first broadcasts
 * LOGOUT. The same uid, or a different uid when isShowDialog is false, goes straight to
 * refreshLoginInfo. refreshLoginInfo saves the user's channel data, broadcasts a local LOGIN with
 * a LoginInfo holding the recovery id and code, and closes the account manager activity.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.yjm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;

public class YjmLogin {


    public void doLogin(final Activity mActivity, final String account, final String password, final boolean isShowDialog) {


        // uid stays null unless a stored account is used; isDefaultLogin records whether that
        // fallback happened.
        Long uid = null;
        boolean isDefaultLogin = false;
        String account_ = account;
        String password_ = password;
        // If either argument is empty, the account, uid and password all come from the stored
        // account at index 0. If nothing is stored, the original values are sent unchanged; for
        // example, account "a" with password "" is sent as is.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(0);

            if (accountInfo != null) {
                account_ = accountInfo.getAccount();
                uid = accountInfo.getUid();

                password_ = accountInfo.getPassword();
                isDefaultLogin = true;
            }
        }

        // Without a stored account, the uid is taken from the current login. Explicit credentials
        // always take this path, so a current login must exist here.
        if (uid == null) {
            uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();


        }

        // This is a final copy so the anonymous listener can tell a fallback login apart in
        // onError.
        final boolean finalIsDefaultLogin_ = isDefaultLogin;
        BelrevexHttpMethods.getInstance().repeatCodeAccount(mActivity, uid, account_, password_, new AbsObserverOnNextAndErrorListener2<User>() {
            @Override
            public void onNext(User user) {
                // A reply without a uid is reported and stops here; no login data is applied.
                if (user.getUid() == null) {
                    ThirdPartyLoginInter.reportInfo("belrevexAccount", "User:" + user.toString(), false);
                    return;
                }
                // A reply with no extendInfo, or with no sameUid key, ends without any login or
                // dialog.
                if (user != null && user.getExtendInfo() != null) {
                    Map<String, Object> extendInfo = user.getExtendInfo();
                    if (extendInfo.containsKey("sameUid")) {
                        // The value is unboxed, so the server has to send sameUid as a boolean.
                        boolean isSameUid = (boolean) extendInfo.get("sameUid");
                        if (!isSameUid) {
                            if (isShowDialog) {
                                showSwitchAccount(mActivity, user);
                            } else {
                                refreshLoginInfo(mActivity, user);
                            }
                        } else {
                            refreshLoginInfo(mActivity, user);
                        }
                    }
                }
            }

            @Override
            public void onError(BelrevexException e) {
                Log.e("accessSDK:", e.toString());
                //默认账号登录失败时上报，否则提示错误。
                if (finalIsDefaultLogin_) {
                    ThirdPartyLoginInter.reportInfo("belrevexAccount", "Message:" + e.getMessage(), false);
                } else {
                    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showSwitchAccount(final Activity mActivity, final User user) {

        // The message string is formatted with an empty argument.
        String dialogMsg = mActivity.getString(R.string.hl_bind_channel_uid_used, "");

        AlertDialog dialog;

        dialog = new AlertDialog.Builder(mActivity, R.style.Belrevex_Dialog_CustomTheme)
                .setMessage(dialogMsg).setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // LOGOUT is queued before refreshLoginInfo broadcasts LOGIN, so receivers
                        // handle the logout first. The negative button only dismisses the dialog,
                        // and no login follows.
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT"));
                        refreshLoginInfo(mActivity, user);
                    }

                }).setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The buttons are recoloured after show(), because AlertDialog.getButton returns null
        // until the dialog is shown. Any error here is only logged, so the dialog stays up.
        try {
            int nightModeFlags = mActivity.getApplicationContext().getResources().getConfiguration().uiMode;
            // 33 is UI_MODE_TYPE_NORMAL (1) plus UI_MODE_NIGHT_YES (0x20). Other UI types in night
            // mode do not match.
            if (nightModeFlags == 33) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            LogUtil.e("UI Mode exception:" + e.getMessage());
        }
        // Full-screen handling is applied after show().
        Util.setDialogFullScreen(dialog);
    }

    private void refreshLoginInfo(Activity mActivity, User user) {
        SharedpreferencesUtil loginSharedPref = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
        Map<String, String> listData = new HashMap<String, String>();
        listData.put("channelUid", user.getChannelUid());
        listData.put("channel", user.getChannel());
        listData.put("email", user.getEmail());
        listData.put("accessToken", user.getAccessToken());
        listData.put("nickName", user.getNikeName());
        // These values are stored as the server returned them, so null fields are saved as null.
        loginSharedPref.saveListData(listData);


        String recovery_id = user.getRecovery_id();
        String recovery_code = user.getRecovery_code();
        // The recovery id is passed to the constructor and is also set as the account, with the
        // recovery code as the password, so receivers get these as credentials.
        LoginInfo loginInfo = new LoginInfo(user, 6, recovery_id);
        loginInfo.setAccount(recovery_id);
        loginInfo.setPassword(recovery_code);
        // This path always broadcasts LOGIN, never BIND.
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intent.putExtra("loginResult", true);
        intent.putExtra("user", loginInfo);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

        if(NewAccountManagerActivity.ac!=null){
            NewAccountManagerActivity.ac.finish();
        }
    }
}
