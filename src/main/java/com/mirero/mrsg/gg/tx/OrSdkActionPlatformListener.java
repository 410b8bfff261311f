/*
 * Sends the outcome of a platform action back to Unity as a JSON string, delivered through
 * UnityPlayer.UnitySendMessage to the game object and method named at construction. Each of
 * success, error and cancel picks a different OrUnitySdk.javaActionRespToCS overload, so the
 * "status" field tells the receiver which case happened.
 */
package com.mirero.mrsg.gg.tx;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class OrSdkActionPlatformListener implements IPlatformActionListener {

    /**
     * The Unity method and game object are fixed for the life of the listener; every callback goes
     * to the same target.
     */
    private String u3dCallback;
    private String u3dGameObject;

    public OrSdkActionPlatformListener(String gameObject, String callback){
        u3dGameObject = gameObject;
        u3dCallback = callback;
    }

    @Override
    public void onComplete(String platform, int action, HashMap<String, Object> res) {
        String csResStr = OrUnitySdk.javaActionRespToCS(platform, action, res);
        UnityPlayer.UnitySendMessage(u3dGameObject, u3dCallback, csResStr);
    }

    @Override
    public void onError(String platform, int action, Throwable t) {
        // The trace is logged before it is serialized; t must be non-null, since printStackTrace
        // is called on it directly.
        t.printStackTrace();
        String csResStr = OrUnitySdk.javaActionRespToCS(platform, action, t);
        UnityPlayer.UnitySendMessage(u3dGameObject, u3dCallback, csResStr);
    }

    @Override
    public void onCancel(String platform, int action) {
        String csResStr = OrUnitySdk.javaActionRespToCS(platform, action);
        UnityPlayer.UnitySendMessage(u3dGameObject, u3dCallback, csResStr);
    }

}
