/*
 * Base for the HTTP method implementations that holds the user callers set and read through the
 * interface. It copies channel and product identifiers from BuildPackageInfo when an instance is
 * built, and derives the base URL from the configured API address.
 */
package com.belrevex.overseas.sdk.service;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.AccountType;
import com.belrevex.overseas.sdk.util.Util;

/**
 * BelrevexHttpMethods SDK HTTP请求的基础实现
 */
public abstract class AbstractBelrevexHttpMethods extends AbstractHttpMethods implements BelrevexHttpMethodsInterface {

    protected User user;

    /**
     * These initializers run once per instance, so later changes in BuildPackageInfo do not reach
     * these fields.
     */
    protected int channelId = BuildPackageInfo.getInstance().getChannelId();
    protected int productId = BuildPackageInfo.getInstance().getProductId();
    protected String channel = BuildPackageInfo.getInstance().getChannel();

    protected String getBASE_URL() {
        String baseURL = BuildPackageInfo.getInstance().getAccessOpenApiUrl();
        // A trailing slash is appended, so an address "x" becomes "x/".
        baseURL = baseURL + "/";
        return baseURL;
    }

    @Override
    public final AccountType checkLoginType(String account) {
        // The username rule is tested first, so an account matching both rules counts as USERNAME.
        if (Util.checkAccount(account))
            return AccountType.USERNAME;
        else if (Util.checkEmail(account))
            return AccountType.EMAIL;
        else
            return AccountType.UNKNOWN;
    }


    @Override
    public final User getUser() {
        return user;
    }

    @Override
    public final void setUser(User user) {
        this.user = user;
    }
}
