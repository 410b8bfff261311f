/*
 * Builds the JSON messages that go to Unity and keeps the listeners that receive action results.
 * Every message is a map with "platform", "action" and "status", plus "res" for success and error,
 * and is serialized by Gson with HTML escaping turned off. Pay listeners are stored by platform
 * string, one per platform, while locActionListener is a single public slot.
 */
package com.mirero.mrsg.gg.tx;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrUnitySdk {

    /**
     * These three values are written to the "status" field and are the only status codes the
     * overloads below produce.
     */
    public static final int Status_SuccessOrCompleted = 1;
    public static final int Status_FailOrError = 2;
    public static final int Status_Cancel = 3;

    public static final String PlatformBelreVex = "belrevex";

    /**
     * Action codes overlap between sets: 3 is both Me_Action_Loc and BelreVex_Action_GetProductInfo.
     * A receiver must read "action" together with "platform".
     */
    public static final int Me_Action_Pay = 0;/*充值*/
    public static final int Me_Action_Loc = 3;

    public static final int BelreVex_Action_Init = 0;/*初始化*/
    public static final int BelreVex_Action_Login = 1;/*登录*/
    public static final int BelreVex_Action_Logout = 2;/*登出*/
    public static final int BelreVex_Action_GetProductInfo = 3;/*获取产品信息*/
    public static final int BelreVex_Action_Pay = 4;/*充值*/
    public static final int BelreVex_Action_Exit = 5;/*退出*/
    public static final int BelreVex_Action_AccountManage = 6;/*支付供应商账号管理（有则弹出account manage界面，无则弹登录界面）*/
    public static final int BelreVex_Action_RefreshUser = 7;/*刷新token*/
    public static final int BelreVex_FireBase_Token = 10;/*刷新token*/

    public static IPlatformActionListener locActionListener = null;
    /**
     * A second set call for the same platform replaces the earlier listener.
     */
    private static final HashMap<String, IPlatformActionListener> payActionListenerMap = new HashMap<String, IPlatformActionListener>();


    /**
     * For platform "belrevex", action 1 and res {"k":"v"}, this gives an object with platform
     * "belrevex", action 1, status 1 and res {"k":"v"}; key order follows HashMap iteration, not
     * insertion.
     */
    public static String javaActionRespToCS(String platform, int action, HashMap<String, Object> res){
        HashMap<String, Object> csRes = new HashMap<String, Object>();
        csRes.put("platform", platform);
        csRes.put("action", action);
        csRes.put("status", Status_SuccessOrCompleted);
        csRes.put("res", res);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(csRes);
    }

    public static String javaActionRespToCS(String platform, int action, Throwable t){
        HashMap<String, Object> csRes = new HashMap<String, Object>();
        csRes.put("platform", platform);
        csRes.put("action", action);
        csRes.put("status", Status_FailOrError);
        csRes.put("res", throwableToMap(t));
        return new GsonBuilder().disableHtmlEscaping().create().toJson(csRes);
    }

    public static String javaActionRespToCS(String platform, int action){
        HashMap<String, Object> csRes = new HashMap<String, Object>();
        csRes.put("platform", platform);
        csRes.put("action", action);
        // A cancel message has no "res" key at all, so the receiver must not expect one.
        csRes.put("status", Status_Cancel);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(csRes);
    }

    /**
     * Recurses down the cause chain, so an exception wrapping one cause gives a "cause" map
     * holding its own "msg", "stack" and no further "cause".
     */
    private static HashMap<String, Object> throwableToMap(Throwable t){
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("msg", t.getMessage());
        List<HashMap<String, Object>> stackList = new ArrayList<HashMap<String, Object>>();
        for (StackTraceElement stack : t.getStackTrace()) {
            HashMap<String, Object> stackMap = new HashMap<String, Object>();
            stackMap.put("cls", stack.getClassName());
            stackMap.put("method", stack.getMethodName());
            stackMap.put("file", stack.getFileName());
            // StackTraceElement gives a negative line when it is unknown or native, and
            // getFileName may return null.
            stackMap.put("line", stack.getLineNumber());
            stackList.add(stackMap);
        }
        res.put("stack", stackList);
        Throwable cause = t.getCause();
        if(cause != null){
            res.put("cause", throwableToMap(cause));
        }
        return res;
    }



    public static void setPayActionListener(String platform, IPlatformActionListener payActionListener){
        // HashMap accepts a null platform key, and a null listener is stored as given.
        payActionListenerMap.put(platform, payActionListener);
    }

    public static IPlatformActionListener getPayActionListener(String platform){
        // Returns null when no listener has been set for the platform.
        return payActionListenerMap.get(platform);
    }
}
