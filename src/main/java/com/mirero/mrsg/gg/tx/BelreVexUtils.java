/*
 * Lets a Unity game drive a FastSdk account, payment and event-reporting flow on Android, and hear
 * back about the results. Construction stores the Unity target names and registers a result
 * listener with OrUnitySdk. It then installs the system, account and payment listeners on FastSdk,
 * calls FastSdk.onCreate, and requests a Firebase messaging token. Unity then calls the public
 * methods. Some forward straight to FastSdk: login, logout, goods query, exit and the account
 * center. The others parse a JSON string into a PlayerInfo or a map and report it. Asynchronous
 * SDK results come back through the installed listeners, which pack their data into a HashMap for
 * the listener stored under "belrevex".
 */
package com.mirero.mrsg.gg.tx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.access.open.fastaccess.channel.request.EventType;
import com.belrevex.access.open.fastaccess.channel.request.GoodsInfo;
import com.belrevex.access.open.fastaccess.channel.request.PayParams;
import com.belrevex.access.open.fastaccess.channel.request.PlayerInfo;
import com.belrevex.access.open.fastaccess.channel.result.InitResult;
import com.belrevex.access.open.fastaccess.channel.result.LoginResult;
import com.belrevex.access.open.fastaccess.interf.HLAccountListener;
import com.belrevex.access.open.fastaccess.interf.HLPaymentListener;
import com.belrevex.access.open.fastaccess.interf.HLSystemListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge from Unity calls to FastSdk. All fields are static, so every instance shares one log
 * flag, one pair of Unity target names and the activity captured by the first construction.
 * Results reach Unity through the listener stored under "belrevex", with these action codes: 0 init,
 * 1 login, 2 logout, 3 goods query, 4 pay, 5 custom exit, 10 push token.
 */
public class BelreVexUtils {

    /**
     * Log tag for every message. Most logs are gated by enableLog, but the token messages and the
     * StartGameExtData check-point line are always written.
     */
    private static String TAG = "BelreVex_Utils_";
    /**
     * Only the value 1 turns on the gated logs; 0 (the default) or any other value silences them.
     * Every construction overwrites it, so the most recent flag applies to all instances.
     */
    private static int enableLog = 0;
    /**
     * Unity game object name passed to the result listener. It starts null, and an empty or null
     * constructor argument keeps whatever an earlier construction stored.
     */
    private static String u3dGameObject;
    private static String u3dCallback;
    /**
     * Acts as the first-construction guard. While it is null, the constructor captures both
     * context and curActivity; after that, neither is replaced.
     */
    private static Context context;
    /**
     * Passed to FastSdk.onCreate and openAccountCenter. onExitSuccess instead reads
     * UnityPlayer.currentActivity at the moment the callback fires.
     */
    private static Activity curActivity;

    /**
     * On the first call, UnityPlayer.currentActivity must be non-null, because the application
     * context is read from it. Every call re-registers the result listener and re-runs
     * BelreVexInit, so FastSdk gets fresh listeners and another onCreate each time.
     */
    public BelreVexUtils(String u3dGoName, String u3dCallbackName, int logFlag) {
        enableLog = logFlag;
        if (context == null) {
            curActivity = UnityPlayer.currentActivity;
            context = UnityPlayer.currentActivity.getApplicationContext();
        }
        // These are static fields reached through this. An empty name therefore leaves the name
        // from a previous construction in place, and the listener is built from that value.
        if (!TextUtils.isEmpty(u3dGoName))
            this.u3dGameObject = u3dGoName;
        if (!TextUtils.isEmpty(u3dCallbackName))
            this.u3dCallback = u3dCallbackName;

        // Must run before BelreVexInit, because every callback below looks this listener up by the
        // "belrevex" key.
        OrUnitySdk.setPayActionListener("belrevex", new OrSdkActionPlatformListener(this.u3dGameObject, this.u3dCallback));
        BelreVexInit();
    }

    /**
     * All three listeners are assigned before FastSdk.onCreate, so any callback FastSdk raises
     * from onCreate onward finds a handler. The token request starts last and reports on its own
     * schedule.
     */
    public void BelreVexInit() {
        // FastSdk holds this listener in a static field, so each run replaces the previous system
        // listener rather than adding another.
        FastSdk.hlSystemListener = new HLSystemListener() {
            @Override
            public void onInitSuccess(InitResult initResult) {
                if (enableLog == 1)
                    Log.e(TAG, "初始化成功=" + initResult.toString());

                // The same game id from initResult fills both biGameId and productId; channelId
                // and channel are copied as returned.
                HashMap<String, Object> map = new HashMap<>();
                map.put("channelId", initResult.getChannelId());
                map.put("biGameId", initResult.getGameId());
                map.put("channel", initResult.getChannel());
                map.put("productId", initResult.getGameId());//hoolai的gameId
                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Init, map);

            }

            @Override
            public void onInitFailed(String msg) {
                if (enableLog == 1)
                    Log.e(TAG, "初始化失败=" + msg);
                // Failure goes out as onError under the same init action code as success. The SDK
                // message is wrapped in a plain Exception whose text carries the failure label.
                OrUnitySdk.getPayActionListener("belrevex").onError("belrevex", OrUnitySdk.BelreVex_Action_Init, new Exception("初始化失败=" + msg));
            }

            @Override
            public void onCustomExit() {
                if (enableLog == 1)
                    Log.d(TAG, "onCustomExit");
                // The map carries only the fixed ExitType marker; no SDK data is forwarded.
                HashMap<String, Object> map = new HashMap<>();
                map.put("ExitType", "onCustomExit");
                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Exit, map);
            }

            @Override
            public void onExitSuccess(String msg) {
                if (enableLog == 1)
                    Log.d(TAG, "onExitSuccess");
                // Backgrounds the task, finishes the activity, opens the home screen, then kills
                // the process. killProcess ends the app, so no result is reported to Unity for
                // this path, and anything added after it would not run.
                UnityPlayer.currentActivity.moveTaskToBack(true);
                UnityPlayer.currentActivity.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UnityPlayer.currentActivity.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onUpdate(String msg) {

            }
        };
        // The account listener is installed between the system and payment listeners, still ahead
        // of onCreate.
        setLoginCallback();
        FastSdk.hlPaymentListener = new HLPaymentListener() {
            @Override
            public void onPaySuccess(String msg) {
                if (enableLog == 1)
                    Log.i(TAG, "支付成功," + msg);
                HashMap<String, Object> map = new HashMap<>();
                // The SDK message is passed unparsed, as a raw string under param.
                map.put("param", msg);
                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Pay, map);
            }

            @Override
            public void onPayFailed(String msg) {
                if (enableLog == 1)
                    Log.i(TAG, "支付失败," + msg);
                // The error text uses an underscore after the failure label, while the log line
                // uses a comma.
                OrUnitySdk.getPayActionListener("belrevex").onError("belrevex", OrUnitySdk.BelreVex_Action_Pay, new Exception("支付失败_" + msg));
            }

            @Override
            public void onQuerySuccess(List<GoodsInfo> list) {
                if (enableLog == 1)
                    Log.i(TAG, "获取显示商品列表信息成功，信息：" + list.toString());
                HashMap<String, Object> map = new HashMap<>();
                // The GoodsInfo list object itself goes into the map, not a string, so the
                // listener receives the SDK objects.
                map.put("param", list);
                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_GetProductInfo, map);
            }

        };
        FastSdk.onCreate(curActivity);

        AddFirebaseToken();

    }

    /**
     * Fetches the current FCM registration token asynchronously. The result arrives later on the
     * completion listener, regardless of whether SDK init has finished.
     */
    private void AddFirebaseToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure, only a warning with the task's exception is logged; Unity
                        // receives no token action, not even an error.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, "FCM Token: " + token);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("firebaseToken", token);
                        // Reported under the token action code with the token as the only map
                        // entry.
                        OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_FireBase_Token, map);
                    }
                });
    }

    /**
     * onRefreshUser and onLoginSuccess build identical maps and report the same login action code,
     * so Unity cannot tell a refresh from a new login by the code alone.
     */
    private void setLoginCallback() {
        FastSdk.hlAccountListener = new HLAccountListener() {
            @Override
            public void onRefreshUser(LoginResult loginResult) {
                if (enableLog == 1)
                    Log.d(TAG, "渠道登录成功:");
                String accessToken = loginResult.getAccessToken();
                Long uid = loginResult.getUid();
                String channel = loginResult.getChannel();
                String channelUid = loginResult.getChannelUid();
                // The three account flags are always false here; none is read from loginResult.
                Boolean isQQ = false;//是否为QQ账号，true：是，false：否
                Boolean isBindPhone = false;//如果isQQ一项为true，此项有效。true：已绑定，false：未绑定
                Boolean isBindEmail = false;//如果isQQ一项为true，此项有效。true：已绑定，false：未绑定

                HashMap<String, Object> map = new HashMap<>();
                // productId is always 0 in login results, unlike the init result, where it holds
                // the game id.
                map.put("productId", 0);
                map.put("accessToken", accessToken);
                map.put("uid", uid);
                map.put("channel", channel);
                map.put("channelUid", channelUid);

                map.put("isQQ", isQQ);
                map.put("isBindPhone", isBindPhone);
                map.put("isBindEmail", isBindEmail);

                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Login, map);
            }

            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                if (enableLog == 1)
                    Log.d(TAG, "渠道登录成功:");

                String accessToken = loginResult.getAccessToken();
                Long uid = loginResult.getUid();
                String channel = loginResult.getChannel();
                String channelUid = loginResult.getChannelUid();
                // Same fixed flags and productId 0 as in onRefreshUser.
                Boolean isQQ = false;//是否为QQ账号，true：是，false：否
                Boolean isBindPhone = false;//如果isQQ一项为true，此项有效。true：已绑定，false：未绑定
                Boolean isBindEmail = false;//如果isQQ一项为true，此项有效。true：已绑定，false：未绑定

                HashMap<String, Object> map = new HashMap<>();
                map.put("productId", 0);
                map.put("accessToken", accessToken);
                map.put("uid", uid);
                map.put("channel", channel);
                map.put("channelUid", channelUid);

                map.put("isQQ", isQQ);
                map.put("isBindPhone", isBindPhone);
                map.put("isBindEmail", isBindEmail);


                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Login, map);
            }

            @Override
            public void onLoginFailed(String msg) {
                if (enableLog == 1)
                    Log.d(TAG, "登陆失败:" + msg);
                // Reported as onError under the login action code, with the SDK message inside the
                // Exception text.
                OrUnitySdk.getPayActionListener("belrevex").onError("belrevex", OrUnitySdk.BelreVex_Action_Login, new Exception("登陆失败:" + msg));
            }

            @Override
            public void onLogout(Object... objects) {

                // The arguments passed to onLogout are ignored; Unity always gets the same fixed
                // text under param.
                HashMap<String, Object> map = new HashMap<>();
                map.put("param", "收到hoolai_onLogout响应");
                OrUnitySdk.getPayActionListener("belrevex").onComplete("belrevex", OrUnitySdk.BelreVex_Action_Logout, map);
            }
        };
    }

    /**
     * The outcome comes back asynchronously through the account listener, as the login action or a
     * login error.
     */
    public void BelrevexLogin() {
        if (enableLog == 1)
            Log.d(TAG, "BelrevexLogin");
        FastSdk.login();
    }

    public void BelrevexLogout() {
        if (enableLog == 1)
            Log.d(TAG, "BelrevexLogout");
        // Completion is reported through onLogout on the account listener.
        FastSdk.logout();
    }

    public void BelrevexGetProductInfo() {
        if (enableLog == 1)
            Log.d(TAG, "BelrevexGetProductInfo");
        // The goods list arrives later through onQuerySuccess under the goods-query action code.
        FastSdk.queryGoodsInfo();
    }

    /**
     * payInfo must be a JSON object containing every key read below. Amount and Count must be
     * numeric; the rest are read as strings. An example input is
     * {"ItemId":"117","ItemName":"n","Amount":99,"Count":1,"CallbackInfo":"p","isSupportThirdPayment":"true","payType":"credit_card","currency":"USD","callBackUrl":"u"}.
     * The pay result arrives later through onPaySuccess or onPayFailed.
     */
    public void PayFunc(String payInfo) {
        if (enableLog == 1)
            Log.d(TAG, "PayFunc_payInfo=" + payInfo);

        try {
            JSONObject payLoadJson = new JSONObject(payInfo);
            String ItemId = payLoadJson.getString("ItemId");//"117"
            String ItemName = payLoadJson.getString("ItemName");//"商品名称"
            int Amount = payLoadJson.getInt("Amount");
            int Count = payLoadJson.getInt("Count");//1
            String CallbackInfo = payLoadJson.getString("CallbackInfo");//"玩家ID"
            //hoolai独有参数
            String isSupportThirdPayment = payLoadJson.getString("isSupportThirdPayment");//"true"
            String payType = payLoadJson.getString("payType");//"credit_card" 支付方式
            String currency = payLoadJson.getString("currency");//币种
            String callBackUrl = payLoadJson.getString("callBackUrl");//订单回调Url

            PayParams payParams = new PayParams();
            payParams.setItemId(ItemId); //必传
            payParams.setItemName(ItemName); //必传
            payParams.setAmount(Amount);//金额 ，单位：美分 必传
            payParams.setCount(Count);//数量 ；必传
            payParams.setCallbackInfo(CallbackInfo); //必传
            // currency is set on PayParams and is also copied into the opt map below.
            payParams.setCurrency(currency);
            payParams.setNotifyUrl(callBackUrl);
            // Extra options go in as a string map; all three values are the strings taken from the
            // JSON.
            Map<String, String> extra = new HashMap<>();
            //hoolai独有参数
            extra.put("isSupportThirdPayment", isSupportThirdPayment);//是否使用第三方结算
            extra.put("payType", payType);
            extra.put("currency", currency);
            payParams.setOpt(extra);

            if (enableLog == 1)
                Log.d(TAG, "android_payParams=" + payParams.toString());

            //调用支付功能
            FastSdk.pay(payParams);
        } catch (JSONException e) {
            // Missing or mistyped keys surface as an unchecked exception thrown back to the
            // caller. FastSdk.pay is not reached, and nothing is sent to the payment listener.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only action and phylum come from the JSON; the role, zone and server values are fixed
     * placeholders. For example, {"action":"a","phylum":"p"} reports a CustomerAction tagged "a"
     * with role level "0" and zone "1".
     */
    public void StartGameExtData(String extDataInfo) {
        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(extDataInfo);
            String action = extdataLoadJson.getString("action");
            String phylum = extdataLoadJson.getString("phylum");
            Map<String, String> extra = new HashMap<>();
            // Written even when enableLog is not 1.
            Log.d(TAG, " Check Point " + action + "   " + phylum);
            //初始化用户在游戏内基本数据
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId("");//角色ID
            playerInfo.setRoleName("");//角色名
            playerInfo.setRoleLevel("0");//角色等级
            playerInfo.setZoneId("1");//区服ID
            playerInfo.setZoneName("1区");//区服名
            playerInfo.setServerId("1");//游戏服ID
            playerInfo.setServerName("1区");//游戏服名字
            playerInfo.setBalance("");//玩家金额
            playerInfo.setVip("0");
            playerInfo.setExtendAction(action);
            playerInfo.setPhylum(phylum);
            // Sent as a CustomerAction, using the JSON action as the extend action.
            FastSdk.report(EventType.CustomerAction, playerInfo);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every key listed must be present. The server id and name reuse the zone id and name. The
     * JSON keys Guidetype and commandHall_lev are renamed to guide_type and command_hall_lev in
     * the extra string.
     */
    public void PlayerGuideInfo(String extDataInfo) {
        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(extDataInfo);
            String step_id = extdataLoadJson.getString("step_id");
            String guide_type = extdataLoadJson.getString("Guidetype");
            String commandHallLev = extdataLoadJson.getString("commandHall_lev");
            String role_id = extdataLoadJson.getString("role_id");
            String role_name = extdataLoadJson.getString("role_name");
            String role_level = extdataLoadJson.getString("role_level");
            String belrevex_id = extdataLoadJson.getString("belrevex_id");
            String zone_id = extdataLoadJson.getString("zone_id");
            String zone_name = extdataLoadJson.getString("zone_name");
            String vip_lev = extdataLoadJson.getString("vip_lev");
            String money = extdataLoadJson.getString("money");

            //初始化用户在游戏内基本数据
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId(role_id);//角色ID
            playerInfo.setRoleName(role_name);//角色名
            playerInfo.setRoleLevel(role_level);//角色等级
            playerInfo.setZoneId(zone_id);//区服ID
            playerInfo.setZoneName(zone_name);//区服名
            playerInfo.setServerId(zone_id);//游戏服ID
            playerInfo.setServerName(zone_name);//区服名
            playerInfo.setBalance(money);//玩家金额
            playerInfo.setVip(vip_lev);//玩家VIP等级
            // Fixed event tag for every guide report; the step details travel only in extra.
            playerInfo.setExtendAction("fz_player_guide");//事件标志必填
            //初始化用户在游戏内基本数据
            Map<String, String> extra = new HashMap<>();

            extra.put("step_id", step_id);//新手引导编号
            extra.put("guide_type", guide_type);//新手引导所属(1主城,2驯养,3神将排名)
            extra.put("belrevex_id", belrevex_id);//hoolai的游戏ID
            extra.put("command_hall_lev", commandHallLev);//主城等级
            // PlayerInfo takes extra as a single string, so the map is flattened with
            // formatMapToKeyValueString.
            playerInfo.setExtra(formatMapToKeyValueString(extra));//Map<String, String>转string//额外的参数

            FastSdk.report(EventType.CustomerAction, playerInfo);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same structure as PlayerGuideInfo, but with a fixed gift event tag; the gift id, push type
     * and auto-popup flag go into extra.
     */
    public void GiftAndActivityInfo(String giftAndActData) {
        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(giftAndActData);
            String push_gift_id = extdataLoadJson.getString("push_gift_id");
            String push_type = extdataLoadJson.getString("push_type");
            String is_auto = extdataLoadJson.getString("is_auto");
            String commandHallLev = extdataLoadJson.getString("commandHall_lev");
            String role_id = extdataLoadJson.getString("role_id");
            String role_name = extdataLoadJson.getString("role_name");
            String role_level = extdataLoadJson.getString("role_level");
            String belrevex_id = extdataLoadJson.getString("belrevex_id");
            String zone_id = extdataLoadJson.getString("zone_id");
            String zone_name = extdataLoadJson.getString("zone_name");
            String vip_lev = extdataLoadJson.getString("vip_lev");
            String money = extdataLoadJson.getString("money");

            //初始化用户在游戏内基本数据
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId(role_id);//角色ID
            playerInfo.setRoleName(role_name);//角色名
            playerInfo.setRoleLevel(role_level);//角色等级
            playerInfo.setZoneId(zone_id);//区服ID
            playerInfo.setZoneName(zone_name);//区服名
            playerInfo.setServerId(zone_id);//游戏服ID
            playerInfo.setServerName(zone_name);//区服名
            playerInfo.setBalance(money);//玩家金额
            playerInfo.setVip(vip_lev);//玩家VIP等级
            playerInfo.setExtendAction("fz_GiftOrActivity");//事件标志必填
            //初始化用户在游戏内基本数据
            Map<String, String> extra = new HashMap<>();
            // Values are passed through as strings exactly as given in the JSON; no range check is
            // applied.
            extra.put("push_gift_id", push_gift_id);//礼包ID
            extra.put("push_type", push_type);//礼包推送类型 (1充10,2购买体力或祈天券,3,新手活下期购买礼包,4刷新商店,5专属武将购买,6专属武将VIP12,7,在线奖励,8进步基金,9战令)
            extra.put("is_auto", is_auto);//礼包是否是自动弹窗(0否,1是)
            extra.put("belrevex_id", belrevex_id);//hoolai的游戏ID
            extra.put("command_hall_lev", commandHallLev);//主城等级
            playerInfo.setExtra(formatMapToKeyValueString(extra));//Map<String, String>转string//额外的参数
            FastSdk.report(EventType.CustomerAction, playerInfo);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other reports, this sends a typed map straight to gameDataReport under the event
     * name dungeon_fight. Numbers therefore stay numbers instead of being joined into a string,
     * and no PlayerInfo is built.
     */
    public void DungeonFight(String dungeonFightInfo) {

        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(dungeonFightInfo);
            // getInt accepts a JSON number or a numeric string such as "5". Any other text throws,
            // so no report is sent.
            int stage_entry = extdataLoadJson.getInt("stage_entry");//关卡编号
            String fight_type = extdataLoadJson.getString("fight_type");//关卡类型(old/新关卡/新副本)
            String hero_entry_list = extdataLoadJson.getString("hero_entry_list");//布阵各英雄编号(1,2,3,4,5)
            int hero_ability = extdataLoadJson.getInt("hero_ability");//英雄评分
            String is_auto = extdataLoadJson.getString("is_auto");//是否使用自动战斗
            int move_drag_number = extdataLoadJson.getInt("move_drag_number");//拖拽移动次数
            int skill_drag_number = extdataLoadJson.getInt("skill_drag_number");//主动技能拖拽次数
            int skill_drag_cancel_number = extdataLoadJson.getInt("skill_drag_cancel_number");//主动技能取消拖拽次数
            int skill_click_number = extdataLoadJson.getInt("skill_click_number");//技能点击次数
            int skill_auto_number = extdataLoadJson.getInt("skill_auto_number");//技能自动释放次数
            int soilder_drag_number = extdataLoadJson.getInt("soilder_drag_number");//小兵拖拽次数
            int soilder_drag_cancel_number = extdataLoadJson.getInt("soilder_drag_cancel_number");//小兵取消拖拽次数
            int soilder_auto_number = extdataLoadJson.getInt("soilder_auto_number");//小兵自动次数
            String is_win = extdataLoadJson.getString("is_win");//是否胜利(win胜利,fail失败)
            int duration = extdataLoadJson.getInt("duration");//持续时间(秒)
            String role_id = extdataLoadJson.getString("role_id");//角色ID
            String role_level = extdataLoadJson.getString("role_level");//角色等级
            int create_role_days = extdataLoadJson.getInt("create_role_days");//建立角色天数
            int create_role_time = extdataLoadJson.getInt("create_role_time");//创建角色时间 (时间戳格式(秒))
            String commandHallLev = extdataLoadJson.getString("commandHall_lev");//主城等级
            // role_level is read a second time as an int for game_role_level, so it must be
            // numeric, for example "12". Text such as "12a" makes the whole report fail.
            int game_role_level = extdataLoadJson.getInt("role_level");//游戏角色等级
            // Read as a long because a role score may exceed the int range.
            long role_power = extdataLoadJson.getLong("role_power");//角色评分
            int role_vip_level = extdataLoadJson.getInt("vip_lev");//角色VIP等级
            String zone_id = extdataLoadJson.getString("zone_id");//区服ID(后台统计区服,以此上传,禁止含中文)
            String zone_name = extdataLoadJson.getString("zone_name");//区服中文名称
            String belrevex_id = extdataLoadJson.getString("belrevex_id");//hoolai的游戏ID

            // Values are a mix of Integer, Long and String, so the map is typed Map<String,
            // Object>.
            Map<String, Object> extra = new HashMap<>();
            extra.put("stage_entry", stage_entry);//关卡编号
            extra.put("fight_type", fight_type);//关卡类型(old/新关卡/新副本)
            extra.put("hero_entry_list", hero_entry_list);//布阵各英雄编号(1,2,3,4,5)
            extra.put("hero_ability", hero_ability);//英雄评分
            extra.put("is_auto", is_auto);//是否使用自动战斗
            extra.put("move_drag_number", move_drag_number);//拖拽移动次数
            extra.put("skill_drag_number", skill_drag_number);//主动技能拖拽次数
            extra.put("skill_drag_cancel_number", skill_drag_cancel_number);//主动技能取消拖拽次数
            extra.put("skill_click_number", skill_click_number);//技能点击次数
            extra.put("skill_auto_number", skill_auto_number);//技能自动释放次数
            extra.put("soilder_drag_number", soilder_drag_number);//小兵拖拽次数
            extra.put("soilder_drag_cancel_number", soilder_drag_cancel_number);//小兵取消拖拽次数
            extra.put("soilder_auto_number", soilder_auto_number);//小兵自动次数
            extra.put("is_win", is_win);//是否胜利(win胜利,fail失败)
            extra.put("duration", duration);//持续时间(秒)
            // The command hall level goes out under role_base_level here, not under
            // command_hall_lev as in the PlayerInfo reports.
            extra.put("role_base_level", commandHallLev);//主城等级
            extra.put("role_id", role_id);//角色ID
            extra.put("role_level", role_level);//角色等级
            extra.put("create_role_days", create_role_days);//建立角色天数
            extra.put("create_role_time", create_role_time);//创建角色时间 (时间戳格式(秒))
            extra.put("game_role_level", game_role_level);
            extra.put("role_power", role_power);//角色评分
            extra.put("role_vip_level", role_vip_level);//角色VIP等级
            extra.put("zone_id", zone_id);//区服ID(后台统计区服,以此上传,禁止含中文)
            extra.put("zone_name", zone_name);//区服中文名称
            extra.put("belrevex_id", belrevex_id);//hoolai的游戏ID

            // Nothing is reported back to Unity for this call; any JSON problem surfaces as the
            // exception below.
            FastSdk.gameDataReport("dungeon_fight", extra);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * The input action becomes the event tag. The extra always holds an empty param plus
     * belrevex_id.
     */
    public void PlayerAction(String PlayerActionData) {
        // Reads nine keys, and all must be present even though only belrevex_id reaches extra.
        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(PlayerActionData);
            String action = extdataLoadJson.getString("action");
            String role_id = extdataLoadJson.getString("role_id");
            String role_name = extdataLoadJson.getString("role_name");
            String role_level = extdataLoadJson.getString("role_level");
            String belrevex_id = extdataLoadJson.getString("belrevex_id");
            String zone_id = extdataLoadJson.getString("zone_id");
            String zone_name = extdataLoadJson.getString("zone_name");
            String vip_lev = extdataLoadJson.getString("vip_lev");
            String money = extdataLoadJson.getString("money");

            //初始化用户在游戏内基本数据
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId(role_id);//角色ID
            playerInfo.setRoleName(role_name);//角色名
            playerInfo.setRoleLevel(role_level);//角色等级
            playerInfo.setZoneId(zone_id);//区服ID
            playerInfo.setZoneName(zone_name);//区服名
            playerInfo.setServerId(zone_id);//游戏服ID
            playerInfo.setServerName(zone_name);//区服名
            playerInfo.setBalance(money);//玩家金额
            playerInfo.setVip(vip_lev);//玩家VIP等级
            playerInfo.setExtendAction(action);//事件标志必填
            //初始化用户在游戏内基本数据
            Map<String, String> extra = new HashMap<>();
            extra.put("param", "");
            extra.put("belrevex_id", belrevex_id);//hoolai的游戏ID
            playerInfo.setExtra(formatMapToKeyValueString(extra));//Map<String, String>转string//额外的参数

            FastSdk.report(EventType.CustomerAction, playerInfo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reports a payment outcome as a CustomerAction with a fixed event tag. push_gift_id,
     * pay_type, res and the command hall level are passed into extra unchanged.
     */
    public void PayExtData(String PayExtData) {

        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(PayExtData);
            String push_gift_id = extdataLoadJson.getString("push_gift_id");
            String pay_type = extdataLoadJson.getString("pay_type");
            String res = extdataLoadJson.getString("res");
            String commandHallLev = extdataLoadJson.getString("commandHall_lev");
            String role_id = extdataLoadJson.getString("role_id");
            String role_name = extdataLoadJson.getString("role_name");
            String role_level = extdataLoadJson.getString("role_level");
            String belrevex_id = extdataLoadJson.getString("belrevex_id");
            String zone_id = extdataLoadJson.getString("zone_id");
            String zone_name = extdataLoadJson.getString("zone_name");
            String vip_lev = extdataLoadJson.getString("vip_lev");
            String money = extdataLoadJson.getString("money");

            //初始化用户在游戏内基本数据
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId(role_id);//角色ID
            playerInfo.setRoleName(role_name);//角色名
            playerInfo.setRoleLevel(role_level);//角色等级
            playerInfo.setZoneId(zone_id);//区服ID
            playerInfo.setZoneName(zone_name);//区服名
            playerInfo.setServerId(zone_id);//游戏服ID
            playerInfo.setServerName(zone_name);//区服名
            playerInfo.setBalance(money);//玩家金额
            playerInfo.setVip(vip_lev);//玩家VIP等级
            playerInfo.setExtendAction("fz_pay_extData");//事件标志必填
            //初始化用户在游戏内基本数据
            Map<String, String> extra = new HashMap<>();
            extra.put("push_gift_id", push_gift_id);//礼包ID
            extra.put("pay_type", pay_type);//充值类型(1充10,2购买体力或祈天券,3,新手活下期购买礼包,4刷新商店,5专属武将购买,6专属武将VIP12,7,在线奖励,8进步基金,9战令)
            extra.put("res", res);//支付结果(success成功,fail失败)
            extra.put("belrevex_id", belrevex_id);//hoolai的游戏ID
            extra.put("command_hall_lev", commandHallLev);//主城等级
            playerInfo.setExtra(formatMapToKeyValueString(extra));//Map<String, String>转string//额外的参数

            // This report is independent of the pay flow; nothing here checks the res value
            // against an actual onPaySuccess.
            FastSdk.report(EventType.CustomerAction, playerInfo);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins entries as key:value pairs separated by commas. For example, {step_id=3, belrevex_id=7}
     * gives "step_id:3,belrevex_id:7", in HashMap iteration order, which is not fixed. Nothing is
     * escaped, so a value containing a comma or colon cannot be split back out. An empty map gives
     * "", and a null value gives the text "null".
     */
    private String formatMapToKeyValueString(Map<String, String> map) {
        StringBuilder keyValueString = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (keyValueString.length() > 0) {
                keyValueString.append(",");
            }
            keyValueString.append(entry.getKey()).append(":").append(entry.getValue());
        }
        return keyValueString.toString();
    }


    /**
     * Builds a full PlayerInfo with the command hall level in extra, then picks the report type
     * from the numeric action key.
     */
    public void SetUserExtData(String UserExtData) {
        try {
            //初始化Json对象
            JSONObject extdataLoadJson = new JSONObject(UserExtData);
            String money = extdataLoadJson.getString("money");
            String role_id = extdataLoadJson.getString("role_id");
            String role_name = extdataLoadJson.getString("role_name");
            String role_level = extdataLoadJson.getString("role_level");
            String zone_id = extdataLoadJson.getString("zone_id");
            String zone_name = extdataLoadJson.getString("zone_name");
            String vip_lev = extdataLoadJson.getString("vip_lev");
            String commandHallLev = extdataLoadJson.getString("commandHall_lev");

            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setRoleId(role_id);//角色ID
            playerInfo.setRoleName(role_name);//角色名
            playerInfo.setRoleLevel(role_level);//角色等级
            playerInfo.setZoneId(zone_id);//区服ID
            playerInfo.setZoneName(zone_name);//区服名
            playerInfo.setServerId(zone_id);//游戏服ID
            playerInfo.setServerName(zone_name);//区服名
            playerInfo.setBalance(money);//玩家金额
            // No extend action is set here, unlike the CustomerAction reports; the event type
            // alone identifies the report.
            playerInfo.setVip(vip_lev);
            Map<String, String> extra = new HashMap<>();//额外的参数
            extra.put("command_hall_lev", commandHallLev);//主城等级 如：1,2的数值
            playerInfo.setExtra(formatMapToKeyValueString(extra));//Map<String, String>转string//额外的参数

            // Read after the PlayerInfo is built. A missing or non-numeric action therefore still
            // throws before any report is sent.
            int submit_type = extdataLoadJson.getInt("action");

            // 1 reports EnterServer, 2 LevelUp and 3 CreateRole. Any other value, such as 0 or 4,
            // falls through and sends nothing without an error. For example, {"action":2,...}
            // reports LevelUp.
            switch (submit_type) {
                case 1:
                    FastSdk.report(EventType.EnterServer, playerInfo);
                    break;
                case 2:
                    FastSdk.report(EventType.LevelUp, playerInfo);
                    break;
                case 3:
                    FastSdk.report(EventType.CreateRole, playerInfo);
                    break;
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Hands the back press to FastSdk.onBackPressed instead of exiting directly. Its log text
     * matches ExitFunc's, so the two look the same in the log.
     */
    public void CheckExitFunc() {
        if (enableLog == 1)
            Log.d(TAG, "ExitFunc");
        FastSdk.onBackPressed();
    }

    /**
     * Asks FastSdk to exit. The app is only torn down in onExitSuccess on the system listener.
     */
    public void ExitFunc() {
        if (enableLog == 1)
            Log.d(TAG, "ExitFunc");
        FastSdk.exit();
    }

    /**
     * Uses the activity captured at first construction, not the current Unity activity.
     */
    public void AccountManageFunc() {
        if (enableLog == 1)
            Log.d(TAG, "AccountManageFunc");

        FastSdk.openAccountCenter(curActivity);
    }


}
