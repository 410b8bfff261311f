/*
 * Holds the process-wide BelrevexHttpMethodsInterface implementation. init chooses the global or
 * overseas variant explicitly, and getInstance returns it. If init was never called, getInstance
 * creates one from Util.isGlobal() under double-checked locking. The volatile field lets other
 * threads see a fully built instance.
 */
package com.belrevex.overseas.sdk.service;

import com.belrevex.overseas.sdk.service.global.BelrevexHttpMethodsGlobal;
import com.belrevex.overseas.sdk.service.oversea.BelrevexHttpMethodsOversea;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

/**
 * 选择 BelrevexHttpMethods 实现类的生成器
 *  可离在外层进行条件判别实例化
 *  或本 class 内部进行条件判别实例化
 */
public class BelrevexHttpMethods {
    private static volatile BelrevexHttpMethodsInterface mInstance;

    /**
     * Each call replaces the current instance unconditionally and without locking.
     */
    public static void init(boolean isGlobal) {
        //isGlobal 为 true 实例化 BelrevexHttpMethodsGlobal
        //如果为 false 那么实例化 BelrevexHttpMethodsOversea
        if(isGlobal) {
            mInstance = new BelrevexHttpMethodsGlobal();
        } else {
            mInstance = new BelrevexHttpMethodsOversea();
        }
    }

    public static BelrevexHttpMethodsInterface getInstance() {
        if(mInstance == null) {
            // Logged as an error because reaching here means init was skipped; the lazy fallback
            // still returns a working instance.
            LogUtil.e("BelrevexHttpMethods 不应该为 null");
            synchronized (BelrevexHttpMethods.class) {
                if(mInstance == null) {
                    if (Util.isGlobal()) {
                        mInstance = new BelrevexHttpMethodsGlobal();
                    } else {
                        mInstance = new BelrevexHttpMethodsOversea();
                    }
                }
            }
        }

        return mInstance;
    }
}
