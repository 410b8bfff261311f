/*
 * Wraps the Analysys analytics agent in a lazily created singleton that turns game and payment
 * callbacks into named events with user profile updates. initConfig must run first: it loads the
 * channel info, configures and starts the agent, sets the alias and upload URL, raises mInitConfig
 * and sends "open_app". Until then every reporting method logs and returns. track(Context,
 * Map<String,String>) maps action codes "1", "3" and "2" to enter_server, create_role and
 * level_up, and caches role id, zone, level and VIP in fields that later role and payment events
 * reuse. Every event ends in track(Context, String, Map), which merges common attributes from
 * getAttribute before sending.
 */
package com.belrevex.open.fastaccess.channel.analy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.analysys.AnalysysAgent;
import com.analysys.AnalysysConfig;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据采集封装
 */
public class AnalyseSysUtil {

    /**
     * Raised only by initConfig and checked by every reporting method, so calls made before init
     * are dropped rather than queued.
     */
    private boolean mInitConfig = false;

    /**
     * Role state cached from action "1" (all four fields) or "2" (level and VIP only), with an
     * absent value stored as "", and read by getRoleInfo and the role events; the fields stay null
     * until those actions arrive.
     */
    private String mRoleLevel;
    private String mServerId;
    private String mVip;
    private String mRoleId;
    /**
     * Kept so track(String, Map) can report without a caller context; it is null before
     * initConfig, so that overload drops events.
     */
    private Context mContext;
    private BuildPackageInfo mBuildPackageInfo;

    //当前渠道号
    private ChannelInfo mChannelInfo;
    /**
     * Filled lazily by getAttribute on the first event and reused after that.
     */
    private String mVersionName;
    /**
     * Sent as transactionid on "payment" events; this class never assigns it, so it stays empty
     * unless other code sets the public field.
     */
    public static String ORDERED_ID_INFO = "";
    private static final String TAG = "analyse";
    private static AnalyseSysUtil mAnalySysUtil;

    /**
     * Lazy singleton; the second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static AnalyseSysUtil getInstance() {
        if (mAnalySysUtil == null) {
            synchronized (AnalyseSysUtil.class) {
                if (mAnalySysUtil == null) {
                    mAnalySysUtil = new AnalyseSysUtil();
                }
            }
        }
        return mAnalySysUtil;
    }

    public void initConfig(Context context, String appKey, String analyseUrl, int debugMode) {
        mContext = context;
        // Channel info is loaded before the agent starts because getAttribute and createRoleInfo
        // read mChannelInfo for every event.
        mBuildPackageInfo = OldProcessApplicationImpl.getBuildPackageInfo(context);
        mChannelInfo = mBuildPackageInfo.getChannelInfo();
        AnalysysAgent.setDebugMode(context, debugMode);
        AnalysysConfig config = new AnalysysConfig();
        config.setAppKey(appKey);//设置APPKey
        config.setAutoProfile(true);
        config.setAutoTrackCrash(true);
        config.setAutoTrackDeviceId(true);
        AnalysysAgent.init(context,config);
        // 设置一个身份标识 : 后台用户唯一Id
        ///分析魔方设置alias
        AnalysysAgent.alias(context, AccessHttpService.getUDID());
        /// 设置上传的地址
        AnalysysAgent.setUploadURL(context, analyseUrl);
        // The flag must be raised before the open_app track call below, or that call's init guard
        // would drop it.
        mInitConfig = true;
        Map<String, Object> map = new HashMap<>();
        // A mutable map is required because track adds the common attributes into the map it
        // receives.
        this.track("open_app", map);


    }

    /**
     * 用户基础信息设置
     * @param key
     * @param value
     */
    public void setUserProfile(Context context, String key, Object value) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        LogUtil.d(TAG, "用户属性设置 key:" + key + ",value:" + value);
        AnalysysAgent.profileSet(context, key, value);
    }

    public void setUserProfile(Context context, Map<String, Object> userProfile) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        LogUtil.d(TAG, "用户属性设置:" + JSON.toJSONString(userProfile));
        AnalysysAgent.profileSet(context, userProfile);
    }

    /**
     * Uses the cached mRoleId from an earlier "1" action, which may still be null. An empty
     * ZONE_ID is sent as the text "null". install_date is the current epoch milliseconds as a
     * string. The channel fields are added only when channel info was loaded.
     */
    private void createRoleInfo(Context context, Map<String, String> userExtData) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        Map<String, Object> userProfile = new HashMap<>();
        String zoneId = userExtData.get("ZONE_ID");
        userProfile.put("role_id", mRoleId);
        userProfile.put("server", TextUtils.isEmpty(zoneId)?"null":zoneId);
        userProfile.put("install_date", ""+System.currentTimeMillis());
        if(mChannelInfo != null) {
            userProfile.put("install_creative", mChannelInfo.getChannel());
            userProfile.put("snid", ChannelInfo.BI_SNID);
            userProfile.put("gameid", ChannelInfo.BI_GAME_ID);
            userProfile.put("appsflyer_id", "");
        }
        setUserProfile(context, userProfile);
    }



    public void track(Context context, Map<String, String> userExtData) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        try {
            String action = userExtData.get("ACTION");
            if(action == null) {
                LogUtil.e(TAG, "action is null!");
                return;
            }

            // Listed actions other than "1", "2" and "3" skip the branches below but still send
            // the cached role info under their raw code as the event name.
            if(UserExtDataKeys.BASE_ATION_LIST.contains(action)) {
                if("1".equals(action)) {
                    action = "enter_server";
                    //更新角色信息
                    mRoleId = userExtData.get("ROLE_ID");
                    if (TextUtils.isEmpty(mRoleId)){
                        mRoleId = "";
                    }
                    mServerId = userExtData.get("ZONE_ID");
                    if (TextUtils.isEmpty(mServerId)){
                        mServerId = "";
                    }
                    mRoleLevel = userExtData.get("ROLE_LEVEL");
                    if (TextUtils.isEmpty(mRoleLevel)){
                        mRoleLevel = "";
                    }
                    mVip = userExtData.get("VIP");
                    if (TextUtils.isEmpty(mVip)){
                        mVip = "";
                    }

                    String roleName = userExtData.get("ROLE_NAME");
                    Map<String, Object> userProfile1 = new HashMap<>();
                    userProfile1.put("role_name", roleName);
                    userProfile1.put("vip_level", mVip);
                    setUserProfile(context, userProfile1);

                } else if("3".equals(action)) {
                    action = "create_role";

                    // Creating a role changes none of the cached fields, so the event carries the
                    // role of the last enter_server.
                    createRoleInfo(context, userExtData);

                } else if("2".equals(action)) {

                    // Level-up refreshes only level and VIP; role id and zone stay as set by the
                    // last enter_server.
                    mRoleLevel = userExtData.get("ROLE_LEVEL");
                    if (TextUtils.isEmpty(mRoleLevel)){
                        mRoleLevel = "";
                    }
                    mVip = userExtData.get("VIP");
                    if (TextUtils.isEmpty(mVip)){
                        mVip = "";
                    }
                    setUserProfile(context, "level_up", mRoleLevel);

                    action = "level_up";
                }

                Map<String, Object> roleInfo = new HashMap<>();
                roleInfo.put("role_id", mRoleId);
                roleInfo.put("zone_id", mServerId);
                roleInfo.put("role_level", mRoleLevel);
                roleInfo.put("vip_level", mVip);
                AnalyseSysUtil.getInstance().track(context, action, roleInfo);
            } else {
                // Unlisted actions go out only with the "fz_" prefix, carrying every pair the
                // caller supplied; any other action is ignored without a log.
                if(action.startsWith("fz_")) {
                    Map<String, Object> roleInfo = new HashMap<>();
                    roleInfo.putAll(userExtData);
                    AnalyseSysUtil.getInstance().track(context, action, roleInfo);
                }
            }
        } catch (Exception e) {
            // Catching here keeps a bad map or a failed send from reaching the game code that
            // reported the action.
            LogUtil.e("analyseSys send exception:" + e.getMessage());
        }

    }

    /**
     * Every key carries the item fields plus the cached role info; only the key "payment" adds
     * currency, status, failure reason, provider and transaction id.
     */
    public void track(Context context, String key, PayParams mPayParams, String amountType, String payStatus) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        try {
            int amount = mPayParams.getAmount();
            int itemCount = mPayParams.getCount();
            String itemid = mPayParams.getItemId();
            String itemName = mPayParams.getItemName();
            Map<String, Object> payMap = new HashMap<>();
            if (!payMap.isEmpty()) {
                payMap.clear();
            }
            payMap.put("item_count", itemCount);
            payMap.put("price", amount);
            payMap.put("item_name", itemName);
            payMap.put("item_id", itemid);
            payMap.putAll(getRoleInfo());

            if (key.equals("payment")) {
                // amountType becomes fail_reason whenever payStatus is not "success", so it
                // carries failure text despite its name.
                if (TextUtils.isEmpty(amountType)) {
                    amountType = "";
                }
                String currency = mPayParams.getExtendParam("currency");
                // Example: with no "currency" extend param the event reports "CNY"; a value such
                // as "USD" passes through unchanged.
                if (TextUtils.isEmpty(currency)) {
                    payMap.put("currency", "CNY");
                } else {
                    payMap.put("currency", currency);
                }
                String orderId = ORDERED_ID_INFO;
                payMap.put("pay_status", payStatus);
                // A null payStatus throws here and lands in the catch, so no event is sent.
                if (payStatus.equals("success")) {
                    payMap.put("fail_reason", "");
                } else {
                    payMap.put("fail_reason", amountType);
                }
                payMap.put("provider", "");
                payMap.put("transactionid", orderId);
            }
            track(context, key, payMap);
        } catch (Exception e) {
            LogUtil.e("analyseSys send exception:" + e.getMessage());
        }
    }

    private Map<String, Object> getRoleInfo() {
        Map<String, Object> roleInfo = new HashMap<>();
        roleInfo.put("role_id", mRoleId);
        roleInfo.put("zone_id", mServerId);
        roleInfo.put("role_level", mRoleLevel);
        roleInfo.put("vip_level", mVip);
        return roleInfo;
    }

    public void track(String key, Map<String, Object> values) {
        if(mContext != null) {
            track(mContext, key, values);
        }
    }

    /**
     * 上传事件， 可以上传包含公共属性在内的自定义属性。
     *
     * @param context 上下文信息
     * @param key     事件名
     * @param values  需要自定义的属性键值对
     */
    public void track(Context context, String key, Map<String, Object> values) {
        if(!mInitConfig) {
            LogUtil.d("analysysAgent don't init or parameter not configured");
            return ;
        }
        // Mutates the caller's map, and common attributes overwrite same-named keys: a caller's
        // "snid" is replaced by ChannelInfo.BI_SNID. The map must therefore be non-null and
        // mutable.
        values.putAll(getAttribute(context));
        LogUtil.d(TAG, "用户通用事件报送 action:" + key + ", values:" + JSON.toJSONString(values));
        AnalysysAgent.track(context, key, values);
    }

    /**
     * Builds the properties added to every event, with "" in place of missing values so each key
     * is always present.
     */
    private Map<String, String> getAttribute(Context context) {
        Map<String, String> map = new HashMap<>();
        //sdk版本号
        String sdkVersion = FastSdk.getSdkVersion();
        map.put("sdk_version", TextUtils.isEmpty(sdkVersion)?"1.0":sdkVersion);

        //游戏版本号
        if(Strings.isNullOrEmpty(mVersionName)) {
            mVersionName = getVersionName(context);
        }
        map.put("game_version", mVersionName);

        //hoolai号
        UserLoginResponse userLoginResponse = AbstractChannelInterfaceImpl.userLoginResponse;
        // Reads the login response held statically by AbstractChannelInterfaceImpl, so events
        // before login carry an empty id.
        if(userLoginResponse != null) {
            map.put("belrevex_id", ""+userLoginResponse.getUid());
        } else {
            map.put("belrevex_id" , "");
        }
        map.put("snid", ChannelInfo.BI_SNID);
        //游戏id
        map.put("gameid", ChannelInfo.BI_GAME_ID);
        //包名信息
        if(mChannelInfo != null) {
            map.put("package_name", mChannelInfo.getPackageName());
            map.put("channel", mChannelInfo.getChannel());
        }  else {
            // Without channel info the package name comes from the package manager and the channel
            // is empty.
            String packageName = getPackageName(context);
            map.put("package_name", packageName);
            map.put("channel", "");
        }
        //渠道id
        if(mBuildPackageInfo != null && mBuildPackageInfo.getChannelInfo() != null) {
            map.put("channelid",""+mBuildPackageInfo.getChannelInfo().getId());
        } else {
            map.put("channelid","");
        }
        map.put("appsflyer_id", "");
        return map;
    }

    /**
     * 获取包名
     * @param context
     * @return
     */
    private String getPackageName(Context context) {
        // Returns "" when the package lookup fails, after printing the stack trace.
        String packageName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }
    /**
     * 获取版本号
     * @param context
     * @return
     */
    private String getVersionName(Context context) {
        // Returns "" when the lookup fails; the manifest value itself can be null when no
        // versionName is declared.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
