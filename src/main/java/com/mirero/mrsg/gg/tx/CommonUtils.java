/*
 * Bridges a Unity game to payment and location callbacks. The constructor stores the Unity target
 * object and callback name in static fields that every instance shares. launchPayOfWx and
 * singleLoc wrap those names in an OrSdkActionPlatformListener held by OrUnitySdk. Construct
 * first, since the constructor also captures the context that GetMetaData needs.
 */
package com.mirero.mrsg.gg.tx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    private static String TAG = "CommonUtils";
    private static Context context;
    private static String u3dGameObject;
    private static String u3dCallback;

    public CommonUtils(String u3dGameObject, String u3dCallback) {
        // The context is taken once from the current Unity activity, and later instances reuse it.
        if (context == null) {
            context = UnityPlayer.currentActivity.getApplicationContext();
        }
        // Empty names keep the earlier static values, so an instance built with blank arguments
        // still reports to the previous target.
        if (!TextUtils.isEmpty(u3dGameObject)) {
            this.u3dGameObject = u3dGameObject;
        }
        if (!TextUtils.isEmpty(u3dCallback)) {
            this.u3dCallback = u3dCallback;
        }
    }

    public void launchPayOfWx(String payinfo) {
        Log.e(TAG, "发起微信支付payinfo=" + payinfo);
        try {
            JSONObject json = new JSONObject(payinfo);

            // Throws JSONException if any required payment field is missing
            String appId = json.getString("appid");
            String partnerId = json.getString("partnerid");
            String prepayId = json.getString("prepayid");
            String packageValue = json.getString("package");
            String nonceStr = json.getString("noncestr");
            String timeStamp = json.getString("timestamp");
            String apiSign = json.getString("sign");

            Log.e(TAG, "发起微信支付end");
            Log.e(TAG, "发起微信支付payinfo=" + payinfo);
            // The listener is registered under "wx" before the calls below look it up by that key,
            // which they do in the order error, cancel, complete.
            OrUnitySdk.setPayActionListener("wx", new OrSdkActionPlatformListener(u3dGameObject, u3dCallback));
            OrUnitySdk.getPayActionListener("wx").onError("wx", OrUnitySdk.Me_Action_Pay, new Exception("微信没有安装"));

            OrUnitySdk.getPayActionListener("wx").onCancel("wx", OrUnitySdk.Me_Action_Pay);

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("1", 1);
            hashMap.put("2", 2);
            OrUnitySdk.getPayActionListener("wx").onComplete("wx", OrUnitySdk.Me_Action_Pay, hashMap);
        } catch (JSONException e) {
            // Malformed JSON or a missing field ends the call with an unchecked exception before
            // any listener is touched.
            throw new RuntimeException(e);
        }
    }


    public void singleLoc() {
        OrUnitySdk.locActionListener = new OrSdkActionPlatformListener(u3dGameObject, u3dCallback);
    }

    private void startLoc() {

        // Relies on singleLoc having set locActionListener first.
        OrUnitySdk.locActionListener.onCancel("gaode", OrUnitySdk.Me_Action_Loc);
    }

    private void GetMetaData() {
        OrMetaUtils.getWxAppId(context);
    }
}
