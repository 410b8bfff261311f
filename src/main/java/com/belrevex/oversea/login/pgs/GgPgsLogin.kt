/*
 * Signs a player in through Google Play Games and reports the outcome to AccessUserMgr. login
 * first checks that Google Play services are available, then asks the sign-in client whether the
 * player is already authenticated. Each failed step falls back to TokenAuth(0L) on the cached
 * executor. Once authenticated, getPlayerInfo starts two requests at once, one for the current
 * player and one for a server-side access code for clientId. A CountDownLatch of two lets a
 * background thread wait for both before it calls TokenAuthAdvance with the player id and token.
 */
package com.belrevex.oversea.login.pgs

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.access.platform.library.AccessUserMgr
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.tasks.Task
import com.belrevex.access.open.fastaccess.utils.Logger
import com.belrevex.access.open.fastaccess.utils.ThreadPoolManager
import java.util.concurrent.CountDownLatch

object GgPgsLogin {
    private var gamesSignInClient: GamesSignInClient? = null
    private var mPlayerId: String? = null
    private var mToken: String? = null
    /**
     * A new latch is made on each getPlayerInfo call. Its count of two matches the two listeners
     * that count it down.
     */
    private var mCountDownLatch: CountDownLatch? = null

    fun init(activity: Activity) {
        Logger.i("pgs start init")
        PlayGamesSdk.initialize(activity)
        gamesSignInClient = PlayGames.getGamesSignInClient(activity)
    }

    fun login(activity: Activity, clientId: String) {
        Logger.i("start pgs login")
        val checkGooglePlay = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(activity)
        // Any result other than SUCCESS, such as services missing or out of date, skips Play Games
        // and reports TokenAuth(0L).
        if (checkGooglePlay != ConnectionResult.SUCCESS) {
            Logger.i("Please check your google play services! code: $checkGooglePlay")
            ThreadPoolManager.CACHED_EXECUTOR.execute {
                AccessUserMgr.userInstance().TokenAuth(0L)
            }
            return
        }
        // init may not have run; the client is then created here from the same activity.
        if (gamesSignInClient == null) {
            gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        }
        Logger.i("start pgs login" + gamesSignInClient)
        // 判断登录状态
        gamesSignInClient!!.isAuthenticated // 查看登录状态
            .addOnCompleteListener { result: Task<AuthenticationResult> ->
                // Only the outcome is logged: serializing a failed task would read its result,
                // which throws.
                Logger.i("addOnCompleteListener result:" + result.isSuccessful)
                // A failed status query is treated the same as not being signed in.
                val isAuthenticated: Boolean =
                    result.isSuccessful && result.result.isAuthenticated
                if (isAuthenticated) {
                    // 已经登录
                    getPlayerInfo(activity, clientId)
                } else {// 未登录
                    Logger.i("isAuthenticated:$isAuthenticated")
                    ThreadPoolManager.CACHED_EXECUTOR.execute {
                        AccessUserMgr.userInstance().TokenAuth(0L)
                    }
                }
            }
    }

    private fun getPlayerInfo(activity: Activity, clientId: String) {
        mCountDownLatch = CountDownLatch(2)
        // An earlier login's player id and token must not stand in for this one's.
        mPlayerId = null
        mToken = null
        PlayGames.getPlayersClient(activity).currentPlayer.addOnCompleteListener { task: Task<Player> ->
            if (task.isSuccessful) {
                val googlePlayer = task.result
                Logger.i("getGooglePlayer:$googlePlayer")
                mPlayerId = googlePlayer.playerId
            }
            // Counted down whether or not the request succeeded, so a failed player lookup still
            // releases the waiting thread.
            mCountDownLatch!!.countDown()
        }

        val requestServerSideAccessTask =
            gamesSignInClient?.requestServerSideAccess(clientId!!, false)
        requestServerSideAccessTask?.addOnCompleteListener { task: Task<String?> ->
            if (task.isSuccessful) {
                mToken = task.result
                Logger.i("pgs Token obtained")
            } else {
                Logger.i("pgs Token: " + task.exception)
            }
            // Counted down after the token is stored, so the waiting thread reads it.
            mCountDownLatch!!.countDown()
        }

        // await blocks a pooled thread rather than the main thread, where the task listeners run.
        ThreadPoolManager.CACHED_EXECUTOR.execute {
            mCountDownLatch!!.await()
            Logger.i("pgs login $mPlayerId")
            // Both values are needed. If either is missing or empty, for example because the token
            // request failed, the code falls back to TokenAuth(0L).
            if (!TextUtils.isEmpty(mPlayerId) && !TextUtils.isEmpty(mToken)) {
                AccessUserMgr.userInstance().TokenAuthAdvance(0L, mPlayerId!!, mToken!!)
            } else {
                ThreadPoolManager.CACHED_EXECUTOR.execute {
                    AccessUserMgr.userInstance().TokenAuth(0L)
                }
            }
        }
    }
}
