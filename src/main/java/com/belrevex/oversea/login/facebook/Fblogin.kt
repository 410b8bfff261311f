/*
 * Signs a user in with Facebook, or binds Facebook to an existing account, and passes the
 * resulting user id and access token to AccessUserMgr on a background thread. login records the
 * bind type and calls init, which asks the SDK for a stored session. If a session exists, the
 * profile name and email are fetched first, and the login or bind is sent once they arrive.
 * Without a stored session, init starts the interactive read-permission login, whose result comes
 * back through the callback manager, so the host activity must forward onActivityResult here. All
 * state lives in shared object fields, and each login overwrites them.
 */
package com.belrevex.oversea.login.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.access.platform.library.AccessUserMgr
import com.access.platform.library.model.AccountType
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.LoginStatusCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.belrevex.access.log.LogUtils
import com.belrevex.access.open.fastaccess.utils.ThreadPoolManager
import com.belrevex.oversea.model.BindType
import org.json.JSONObject

object Fblogin {

    /**
     * Set by login before init runs. BINDACCOUNT selects BindChannel; any other value, or null,
     * selects ChannelLogin.
     */
    var loginType: BindType? = null

    /**
     * These hold the text "null", not Kotlin null, until a login or a profile answer overwrites
     * them.
     */
    var token = "null"
    var userId = "null"
    var mFbName = "null"
    var mEmail = "null"
    /**
     * Created in init, so it is still null before the first login, and onActivityResult then does
     * nothing.
     */
    private var mCallbackManager: CallbackManager? = null

    /**
     * Each call creates and registers a new CallbackManager, so only the latest one receives
     * activity results.
     */
    private fun init(context: Context) {
        FacebookSdk.sdkInitialize(context)
        LoginManager.getInstance().retrieveLoginStatus(
            context, object : LoginStatusCallback {
                override fun onCompleted(accessToken: AccessToken) {
                    LogUtils.i("facebook loginSuccess:$accessToken")
                    token = accessToken.token
                    userId = accessToken.userId
                    // The extras are built once the profile request has answered.
                    getFbUserNameAndEmail(accessToken) {

                        // An empty name or email is left out of extras. A declined email
                        // permission or a failed profile request leaves an empty string here.
                        val extras: MutableMap<String, String> = HashMap()
                        if (!TextUtils.isEmpty(mFbName)) {
                            extras["nickName"] = mFbName
                        }
                        if (!TextUtils.isEmpty(mEmail)) {
                            extras["email"] = mEmail
                        }
                        if (loginType == BindType.BINDACCOUNT) {
                            // Bind and login both run on the cached executor, off the thread that
                            // delivered the SDK callback.
                            ThreadPoolManager.CACHED_EXECUTOR.execute {
                                AccessUserMgr.userInstance()
                                    .BindChannel(AccountType.FACEBOOK, userId, token, extras)
                            }
                        } else {
                            ThreadPoolManager.CACHED_EXECUTOR.execute {
                                AccessUserMgr.userInstance()
                                    .ChannelLogin(AccountType.FACEBOOK, userId, token)
                            }
                        }
                    }
                }

                override fun onFailure() {
                    // No session to reuse: the interactive login starts, and onSuccess below
                    // reports its result.
                    LogUtils.i("start facebook loginWithReadPermissions")
                    val permissions: MutableList<String> = ArrayList()
                    permissions.add("public_profile")
                    permissions.add("email")
                    // The cast needs an Activity; login always passes one.
                    LoginManager.getInstance().logInWithReadPermissions(context as Activity, permissions)
                }

                override fun onError(exception: java.lang.Exception) {
                    val errMsg = exception.message
                    LogUtils.i("facebook login error:$errMsg")
                    // A status error is reported as a login failure carrying the exception
                    // message.
                    AccessUserMgr.userInstance().LoginFailure("facebook", "login error:$errMsg")
                }
            })

        mCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            mCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    LogUtils.i("facebook login onSuccess")
                    token = result.accessToken.token
                    userId = result.accessToken.userId
                    // Unlike the stored-session path, this starts the profile request without
                    // waiting for it, and a bind sends an empty extras map.
                    getFbUserNameAndEmail(result.accessToken)
                    if (loginType == BindType.BINDACCOUNT) {
                        ThreadPoolManager.CACHED_EXECUTOR.execute {
                            AccessUserMgr.userInstance()
                                .BindChannel(AccountType.FACEBOOK, userId, token, HashMap<String, String>())
                        }
                    } else {
                        ThreadPoolManager.CACHED_EXECUTOR.execute {
                            AccessUserMgr.userInstance()
                                .ChannelLogin(AccountType.FACEBOOK, userId, token)
                        }
                    }
                }

                override fun onCancel() {
                    // Cancel and error both end as LoginFailure under the "facebook" channel name.
                    AccessUserMgr.userInstance().LoginFailure("facebook", "login cancel")
                }

                override fun onError(error: FacebookException) {
                    AccessUserMgr.userInstance().LoginFailure("facebook", "login error:" + error.message)
                }
            })
    }

    /**
     * The type must be stored before init, because both login callbacks read loginType when they
     * fire.
     */
    fun login(activity: Activity, type: BindType) {
        loginType = type
        // The status callback reuses a stored session, else starts the interactive login.
        init(activity)
    }

    /**
     * Must be called from the host activity's onActivityResult; otherwise the interactive login
     * never reaches onSuccess, onCancel or onError.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mCallbackManager != null) {
            mCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 获取用户名及邮箱
     */
    internal fun getFbUserNameAndEmail(accessToken: AccessToken?, then: () -> Unit = {}) {
        // Only name and email are requested. optString gives an empty string for an absent field,
        // for example email when that permission was declined; a failed request gives empty ones.
        // then runs after the answer.
        val parameters = Bundle()
        parameters.putString("fields", "name,email")
        val callback = { jsonObject: JSONObject?, _: GraphResponse? ->
            mFbName = jsonObject?.optString("name") ?: ""
            mEmail = jsonObject?.optString("email") ?: ""
            then()
        }
        // newMeRequest asks for the token owner's profile. executeAsync returns at once, and the
        // callback runs later.
        val graphRequest: GraphRequest =
            GraphRequest.newMeRequest(accessToken, callback)
        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }


}
