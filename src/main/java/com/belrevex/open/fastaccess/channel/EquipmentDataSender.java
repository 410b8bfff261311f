package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Records device and login events on the access server (POST /event).
 */
public class EquipmentDataSender {

    /**
     * The config of the current channel; set when the channel is built.
     */
    static BuildPackageInfo buildPackageInfo;

    public static void send(UserExtDataKeys.Action action) {
        post(action.name(), null);
    }

    /**
     * Sends event with udid, channelId, the uid when logged in and msg when given.
     */
    static void post(final String event, String msg) {
        if (buildPackageInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("udid", AccessHttpService.getUDID());
        params.put("channelId", "" + buildPackageInfo.getChannelInfo().getId());
        params.put("msg", msg);
        UserLoginResponse user = AbstractChannelInterfaceImpl.userLoginResponse;
        if (user != null) params.put("uid", String.valueOf(user.getUid()));
        new HttpTask(null, (resultCode, answer) -> LogUtil.d("event " + event + ": " + answer))
                .setUrl(buildPackageInfo.getAccessUrl() + "/event").setPost(true).setParams(params)
                .executeOnHttpTaskExecutor();
    }
}
