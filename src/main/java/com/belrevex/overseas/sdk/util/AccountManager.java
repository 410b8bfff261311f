package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts saved on this device for the login screens, most recent first, and the type of the last
 * login (for auto-login). Kept in the preferences "belrevex_account": "accounts" (JSON list of
 * AccountInfo), "loginType" (int, -1 when none) and "bind_&lt;uid&gt;_&lt;channel&gt;" (the shown
 * name of a channel account already bound to uid). Login types are those of LoginTypeConstants.
 * Only logins that can be replayed from the list are saved in it: platform accounts (0), trial and
 * guest (-2, -3; account "guest") and recovery codes (6). Third-party logins only set the type.
 * Needs ResUtils.init to have run.
 */
public class AccountManager {

    /**
     * Label shown for the saved "guest" entry.
     */
    public static String SP_GUEST_CN = "游客";

    private static final String PREFS = "belrevex_account";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final Gson GSON = new Gson();

    /**
     * One saved login: for type 6 the account is the recovery id and the password the recovery
     * code.
     */
    public static class AccountInfo {
        private Long uid;
        private String account;
        private String password;
        private int loginType;

        public AccountInfo() {
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        public int getLoginType() {
            return loginType;
        }

        public Long getUid() {
            return uid;
        }
    }

    public static synchronized int getLoginType() {
        return prefs(ResUtils.getContext()).getInt(KEY_LOGIN_TYPE, -1);
    }

    /**
     * After a failed login or a logout, so the next screen does not log in by itself.
     */
    public static synchronized void clearLoginType() {
        prefs(ResUtils.getContext()).edit().putInt(KEY_LOGIN_TYPE, -1).apply();
    }

    public static synchronized AccountInfo getAccountByIndex(int index) {
        List<AccountInfo> accounts = load();
        return index >= 0 && index < accounts.size() ? accounts.get(index) : null;
    }

    /**
     * Removing the most recent account also clears the login type when that login was its own, so
     * the next screen does not log in as the account below it.
     */
    public static synchronized void removeAccountByIndex(int index) {
        List<AccountInfo> accounts = load();
        if (index < 0 || index >= accounts.size()) {
            return;
        }
        AccountInfo removed = accounts.remove(index);
        save(accounts);
        if (index == 0 && removed.loginType == getLoginType()) {
            clearLoginType();
        }
    }

    /**
     * The saved account names in list order; "guest" stands for the guest entry.
     */
    public static synchronized List<String> getmUserNames() {
        List<String> names = new ArrayList<>();
        for (AccountInfo info : load()) {
            names.add(info.account);
        }
        return names;
    }

    public static synchronized int getmCount() {
        return load().size();
    }

    /**
     * Records a successful login: sets the login type and moves the account to the top of the list
     * (replacing an entry with the same name).
     */
    public static synchronized void storeAccount(Long uid, String account, String password, int loginType) {
        prefs(ResUtils.getContext()).edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
        if (!isListed(loginType) || TextUtils.isEmpty(account)) {
            return;
        }
        List<AccountInfo> accounts = load();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (account.equals(accounts.get(i).account)) {
                accounts.remove(i);
            }
        }
        AccountInfo info = new AccountInfo();
        info.uid = uid;
        info.account = account;
        info.password = password;
        info.loginType = loginType;
        accounts.add(0, info);
        save(accounts);
    }

    /**
     * After registering: the guest entries (trial, guest, recovery code) belong to the device's
     * guest identity, which the new account replaces, so they go before the new account is stored.
     */
    public static synchronized void removeGuestRecoveryAndStoreNew(Long uid, String account, String password, int loginType) {
        List<AccountInfo> accounts = load();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            int type = accounts.get(i).loginType;
            if (type == -2 || type == -3 || type == 6) {
                accounts.remove(i);
            }
        }
        save(accounts);
        storeAccount(uid, account, password, loginType);
    }

    /**
     * Remembers that the channel account shown as shown (e.g. an email) is bound to uid.
     */
    public static synchronized void saveBindInfo(Activity activity, Long uid, String channel, String shown) {
        prefs(activity).edit().putString("bind_" + uid + "_" + channel, shown).apply();
    }

    private static boolean isListed(int loginType) {
        return loginType == 0 || loginType == -2 || loginType == -3 || loginType == 6;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<AccountInfo> load() {
        String json = prefs(ResUtils.getContext()).getString(KEY_ACCOUNTS, null);
        List<AccountInfo> accounts = json == null ? null
                : GSON.<List<AccountInfo>>fromJson(json, new TypeToken<List<AccountInfo>>() {
                }.getType());
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    private static void save(List<AccountInfo> accounts) {
        prefs(ResUtils.getContext()).edit().putString(KEY_ACCOUNTS, GSON.toJson(accounts)).apply();
    }
}
