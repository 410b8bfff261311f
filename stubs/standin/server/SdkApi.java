/*
 * Stand-in for the SDK server: the paths under /sdk/, routed here by StandInServer. Accounts,
 * tokens, verification codes, orders and BI records are kept in memory; the channel switches, pay
 * types and short-term items come from sdk.json beside it, the products from the access server's
 * items.json. Every answer is {"code":0,"msg":"ok","data":...}; a failure carries one of the codes
 * below, which the SDK client hands on as BelrevexException codes.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkApi {

    /** The SDK's own BelrevexException codes. */
    public static final int SECRET_VERIFY_LIMIT = 1002;
    public static final int CHANNEL_LOGIN_VALIDATE_FAILED = 1003;
    public static final int CHANNEL_BIND_LOGIN_FAILED = 1004;
    /** The server's codes. */
    public static final int MISSING_PARAM = 2000;
    public static final int WRONG_PASSWORD = 2001;
    public static final int NAME_USED = 2002;
    public static final int WRONG_CODE = 2003;
    public static final int INVALID_TOKEN = 2004;
    public static final int UNKNOWN_ORDER = 2005;

    /**
     * sdk.json; settable: "channelInfo" is the init answer (showFloatWindow, showLoginView, ...),
     * "trialCaptcha" makes guest logins ask for the verification dialog's ticket.
     */
    public final JSONObject settings;
    /** Account name (username, email or phone) -> the verification code last sent to it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Order id -> the registered order; "status" is "registered", then "paid". */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** BI records in arrival order; "log" names the kind (updateBiLog, biLog, customBiLog). */
    public final List<Map<String, String>> biRecords = Collections.synchronizedList(new ArrayList<>());

    /** The access server's sessions: SDK tokens go there too, so its validateSid accepts them. */
    private final Map<String, JSONObject> sessions;
    private final JSONObject items;
    private final Map<Long, Account> accounts = new HashMap<>();
    /** Device id (request header "udid") -> its guest account, and the account last bound on it. */
    private final Map<String, Long> deviceGuests = new HashMap<>();
    private final Map<String, Long> deviceAccounts = new HashMap<>();
    private final Random random = new Random();
    private long nextUid = 500000;
    private long nextOrder = 1;

    SdkApi(Map<String, JSONObject> sessions, JSONObject items, JSONObject settings) {
        this.sessions = sessions;
        this.items = items;
        this.settings = settings;
    }

    /** One SDK account; name() is what it logs in with. */
    private static class Account {
        long uid;
        String username;
        String nikeName;
        String password;
        String email;
        String phone;
        String deviceId;
        String recoveryId;
        String recoveryCode;
        boolean guest;
        /** channel -> channel uid of the linked third-party accounts. */
        final Map<String, String> links = new LinkedHashMap<>();

        String name() {
            return username != null ? username : email != null ? email : phone;
        }
    }

    /** path is the part after /sdk/; udid is the device header, null when absent. */
    synchronized JSONObject route(String path, Map<String, String> p, String udid) throws Exception {
        switch (path) {
            case "init": {
                if (!items.has(String.valueOf(p.get("channelId")))) return fail(MISSING_PARAM, "unknown channel");
                JSONObject info = new JSONObject(settings.getJSONObject("channelInfo").toString());
                info.put("clientIp", "127.0.0.1");
                JSONObject bind = new JSONObject();
                Account bound = accounts.get(deviceAccounts.get(udid));
                if (bound != null) {
                    bind.put("username", bound.username).put("email", bound.email != null ? bound.email : bound.phone);
                    info.put("currentDeviceBindAccount", bound.name());
                }
                return ok(info.put("bindLoginInfo", bind));
            }
            case "user/trialLogin": {
                if (settings.optBoolean("trialCaptcha") && (empty(p.get("ticket")) || empty(p.get("randStr")))) {
                    return fail(SECRET_VERIFY_LIMIT, "please pass the verification");
                }
                Account a = accounts.get(deviceGuests.get(udid));
                if (a == null) {
                    a = create(null, null, udid);
                    a.guest = true;
                    a.username = "游客" + a.uid;
                    if (udid != null) deviceGuests.put(udid, a.uid);
                }
                return ok(user(a, "guest", null, null));
            }
            case "user/login": {
                Account a = byName(p.get("username"));
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    return fail(WRONG_PASSWORD, "wrong account or password");
                }
                return ok(user(a, "belrevex", null, null));
            }
            case "user/register": {
                String name = p.get("username");
                if (empty(name) || empty(p.get("password"))) return fail(MISSING_PARAM, "account and password needed");
                if (byName(name) != null) return fail(NAME_USED, "account already used");
                Account a = create(name, p.get("password"), udid);
                bindOnDevice(a, null, udid);
                return ok(user(a, "belrevex", null, null));
            }
            case "user/verifyCode": {
                String account = p.get("account");
                if (empty(account)) return fail(MISSING_PARAM, "account needed");
                boolean known = byName(account) != null;
                if ("find".equals(p.get("type")) && !known) return fail(WRONG_PASSWORD, "unknown account");
                if (!"find".equals(p.get("type")) && known) return fail(NAME_USED, "account already used");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                System.out.println("[sdk] verification code for " + account + ": " + code);
                return ok("code sent");
            }
            case "user/registerByCode": {
                String account = p.get("account");
                if (empty(account) || empty(p.get("password"))) return fail(MISSING_PARAM, "account and password needed");
                if (byName(account) != null) return fail(NAME_USED, "account already used");
                if (!useCode(account, p.get("code"))) return fail(WRONG_CODE, "wrong verification code");
                Account a = create(null, p.get("password"), udid);
                setAddress(a, account);
                bindOnDevice(a, null, udid);
                return ok(user(a, "belrevex", null, null));
            }
            case "user/tokenLogin": {
                Account a = byToken(p.get("accessToken"));
                long uid = parseLong(p.get("uid"));
                if (a == null || (uid > 0 && uid != a.uid)) return fail(CHANNEL_BIND_LOGIN_FAILED, "login expired, please log in again");
                return ok(user(a, p.get("channel"), null, null));
            }
            case "user/channelLogin": {
                String channel = p.get("type");
                String channelUid = p.get("channelUserId");
                if (empty(channel) || empty(channelUid) || empty(p.get("channelToken"))) {
                    return fail(CHANNEL_LOGIN_VALIDATE_FAILED, "channel login not valid");
                }
                Account a = byLink(channel, channelUid);
                if (a == null) a = link(create(null, null, udid), channel, channelUid, null);
                return ok(user(a, channel, channelUid, 0));
            }
            case "user/bindChannelOrLogin": {
                String channel = p.get("channel");
                String channelUid = p.get("channelUid");
                if (empty(channel) || empty(channelUid)) return fail(MISSING_PARAM, "channel and channelUid needed");
                Account linked = byLink(channel, channelUid);
                if ("true".equals(p.get("isAuthorize"))) {
                    // Quick login with the SDK token kept from the channel's last login.
                    Account a = byToken(p.get("accessToken"));
                    if (a == null || a != linked) return fail(CHANNEL_BIND_LOGIN_FAILED, "authorization expired");
                    return ok(user(a, channel, channelUid, 0));
                }
                if (empty(p.get("sessionId"))) return fail(CHANNEL_LOGIN_VALIDATE_FAILED, "channel login not valid");
                Account current = byToken(p.get("token"));
                Account a;
                int tag;
                if (current == null) {
                    // Not logged in: a login by channel, with a new account the first time.
                    a = linked != null ? linked : link(create(null, null, udid), channel, channelUid, p.get("nickName"));
                    tag = 0;
                } else if (linked == null) {
                    a = link(current, channel, channelUid, null);
                    tag = 1;
                } else {
                    a = linked;
                    tag = linked == current ? 0 : 2;
                }
                return ok(user(a, channel, channelUid, tag));
            }
            case "user/recoveryLogin": {
                if (empty(p.get("recoveryId"))) { // no code: the logged-in account's own id and code, to link
                    Account own = byToken(p.get("token"));
                    return own == null ? fail(INVALID_TOKEN, "not logged in") : ok(user(own, "belrevexAccount", null, null));
                }
                Account a = null;
                for (Account each : accounts.values()) {
                    if (each.recoveryId.equals(p.get("recoveryId"))) a = each;
                }
                if (a == null || !a.recoveryCode.equals(p.get("recoveryCode"))) return fail(WRONG_PASSWORD, "wrong recovery code");
                JSONObject user = user(a, "belrevexAccount", null, null);
                user.getJSONObject("extendInfo").put("sameUid", a.uid == parseLong(p.get("uid")));
                return ok(user);
            }
            case "user/changePwd": {
                Account a = byToken(p.get("token"));
                if (a == null) return fail(INVALID_TOKEN, "not logged in");
                if (a.password == null || !a.password.equals(p.get("oldPwd"))) return fail(WRONG_PASSWORD, "wrong password");
                if (empty(p.get("newPwd"))) return fail(MISSING_PARAM, "new password needed");
                a.password = p.get("newPwd");
                return ok("password changed");
            }
            case "user/bindPhone": {
                Account a = byToken(p.get("token"));
                String phone = p.get("phone");
                if (a == null) return fail(INVALID_TOKEN, "not logged in");
                if (empty(phone)) return fail(MISSING_PARAM, "phone or email needed");
                if (byName(phone) != null) return fail(NAME_USED, "account already used");
                if (!useCode(phone, p.get("code"))) return fail(WRONG_CODE, "wrong verification code");
                setAddress(a, phone);
                bindOnDevice(a, p.get("newPwd"), udid);
                return ok("bound");
            }
            case "user/bindAccount": {
                Account a = byToken(p.get("token"));
                String account = p.get("account");
                if (a == null) return fail(INVALID_TOKEN, "not logged in");
                if (empty(account) || empty(p.get("newPwd"))) return fail(MISSING_PARAM, "account and password needed");
                if (byName(account) != null) return fail(NAME_USED, "account already used");
                a.username = account;
                bindOnDevice(a, p.get("newPwd"), udid);
                return ok("bound");
            }
            case "user/findPwd": {
                Account a = byName(p.get("account"));
                if (a == null) return fail(WRONG_PASSWORD, "unknown account");
                if (!useCode(p.get("account"), p.get("verifyCode"))) return fail(WRONG_CODE, "wrong verification code");
                if (empty(p.get("newPwd"))) return fail(MISSING_PARAM, "new password needed");
                a.password = p.get("newPwd");
                return ok(user(a, "belrevex", null, null));
            }
            case "user/delete": {
                Account a = byToken(p.get("token"));
                if (a == null) return fail(INVALID_TOKEN, "not logged in");
                accounts.remove(a.uid);
                deviceGuests.values().remove(a.uid);
                deviceAccounts.values().remove(a.uid);
                sessions.values().removeIf(s -> s.optLong("uid") == a.uid);
                return ok("deleted");
            }
            case "user/sendActivation": {
                if (byToken(p.get("accessToken")) == null) return fail(INVALID_TOKEN, "not logged in");
                return ok("activation sent");
            }
            case "pay/productInfo": {
                JSONArray list = items.optJSONArray(String.valueOf(p.get("channel_id")));
                return list == null ? fail(MISSING_PARAM, "unknown channel") : ok(list);
            }
            case "pay/thirdPartyPayment":
                return ok(settings.getJSONObject("payTypes"));
            case "pay/shortTermItem":
                return ok(settings.getJSONObject("shortTermItems"));
            case "pay/supportThirdPay":
                return ok(settings.getBoolean("supportThirdPay"));
            case "pay/orderRegist": {
                // A cash-card order carries no item: the pay screen clears it.
                if ((empty(p.get("itemId")) && !"cashcard".equals(p.get("payType"))) || parseLong(p.get("itemAmount")) <= 0) return fail(MISSING_PARAM, "item and amount needed");
                String orderId = "SDK" + System.currentTimeMillis() + "-" + nextOrder++;
                Map<String, String> order = new HashMap<>(p);
                order.put("status", "registered");
                orders.put(orderId, order);
                JSONObject answer = new JSONObject().put("orderId", orderId);
                if (!empty(p.get("channel")) && !"google".equals(p.get("channel"))) {
                    answer.put("purchaseUrl", "http://127.0.0.1:" + StandInServer.PORT + "/sdk/pay/page?orderId=" + orderId);
                }
                return ok(answer);
            }
            case "pay/page": {
                Map<String, String> order = orders.get(p.get("orderId"));
                return order == null ? fail(UNKNOWN_ORDER, "unknown order") : ok(new JSONObject(order));
            }
            case "pay/googleConfirm": {
                Map<String, String> order = orders.get(p.get("orderId"));
                if (order == null) return fail(UNKNOWN_ORDER, "unknown order");
                // The client sends the purchase JSON and signature URL-encoded once more.
                order.put("purchaseData", URLDecoder.decode(String.valueOf(p.get("purchaseData")), "UTF-8"));
                order.put("status", "paid");
                return ok("confirmed");
            }
            case "bi/biLog":
            case "bi/customBiLog":
                if (empty(p.get(path.equals("bi/biLog") ? "event" : "eventName"))) return fail(MISSING_PARAM, "event needed");
                // fall through
            case "bi/updateBiLog": {
                Map<String, String> record = new HashMap<>(p);
                record.put("log", path.substring(3));
                biRecords.add(record);
                return ok("recorded");
            }
            default:
                return fail(MISSING_PARAM, "no such path: /sdk/" + path);
        }
    }

    private Account create(String username, String password, String udid) {
        Account a = new Account();
        a.uid = nextUid++;
        a.username = username;
        a.password = password;
        a.deviceId = udid;
        a.recoveryId = "BV" + a.uid;
        a.recoveryCode = UUID.randomUUID().toString().substring(0, 8);
        accounts.put(a.uid, a);
        return a;
    }

    private Account link(Account a, String channel, String channelUid, String nickName) {
        a.links.put(channel, channelUid);
        if (a.nikeName == null) a.nikeName = nickName;
        return a;
    }

    /** An account registered or bound on a device: no guest any more, and the device's bound account. */
    private void bindOnDevice(Account a, String password, String udid) {
        if (!empty(password)) a.password = password;
        a.guest = false;
        if (udid != null) deviceAccounts.put(udid, a.uid);
    }

    private static void setAddress(Account a, String address) {
        if (address.contains("@")) a.email = address;
        else a.phone = address;
    }

    private boolean useCode(String account, String code) {
        return code != null && codes.remove(account, code);
    }

    private Account byName(String name) {
        if (empty(name)) return null;
        for (Account a : accounts.values()) {
            if (name.equals(a.username) || name.equals(a.email) || name.equals(a.phone)) return a;
        }
        return null;
    }

    private Account byLink(String channel, String channelUid) {
        for (Account a : accounts.values()) {
            if (channelUid.equals(a.links.get(channel))) return a;
        }
        return null;
    }

    private Account byToken(String token) {
        JSONObject session = token == null ? null : sessions.get(token);
        return session == null ? null : accounts.get(session.optLong("uid"));
    }

    /**
     * The answered user, with a new access token that the access server's validateSid accepts too;
     * bindChannelTag (0 already bound, 1 bound now, 2 linked to another account) for channel logins.
     */
    private JSONObject user(Account a, String channel, String channelUid, Integer bindChannelTag) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        String uidText = channelUid != null ? channelUid : String.valueOf(a.uid);
        String nickName = a.nikeName != null ? a.nikeName : a.name();
        sessions.put(token, new JSONObject().put("uid", a.uid).put("channel", channel).put("channelUid", uidText)
                .put("accessToken", token).put("nickName", nickName != null ? nickName : ""));
        return new JSONObject().put("uid", a.uid).put("username", a.username).put("nikeName", nickName)
                .put("accessToken", token).put("channel", channel).put("channelUid", uidText)
                .put("email", a.email).put("phone", a.phone).put("device_id", a.deviceId)
                .put("recovery_id", a.recoveryId).put("recovery_code", a.recoveryCode)
                .put("extendInfo", ext(a, channel).put("bindChannelTag", bindChannelTag));
    }

    /** originChannel, codeId and the linked channels as the JSON text the bind screen searches. */
    private static JSONObject ext(Account a, String channel) throws Exception {
        JSONArray bound = new JSONArray();
        for (Map.Entry<String, String> e : a.links.entrySet()) {
            bound.put(new JSONObject().put("channel", e.getKey()).put("channelUid", e.getValue()));
        }
        return new JSONObject().put("originChannel", channel).put("codeId", a.recoveryId)
                .put("tripartiteBindInfo", bound.toString());
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }
}
