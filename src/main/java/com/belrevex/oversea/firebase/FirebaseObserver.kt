/*
 * Implements the analytics contract on Firebase Analytics. A single analytics instance, obtained
 * at construction, receives events, user properties and the user id. Setting the user id also
 * requests the Firebase Cloud Messaging token, which is only written to the log. The advertising
 * id is read synchronously from Play services, and an empty id comes back as an empty string.
 */
package com.belrevex.oversea.firebase

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.belrevex.access.log.LogUtils
import com.belrevex.oversea.api.IFirebase
import java.io.IOException

class FirebaseObserver:IFirebase {
    private val TAG="firebase----"
    /**
     * Assigned once in init; the event, property and user-id methods all write through it.
     */
    private var firebaseAnalytics: FirebaseAnalytics
    init {
        firebaseAnalytics=Firebase.analytics
    }
    override fun logEvent(evnetName: String, map: Map<String, String>) {
        val bundle=Bundle()
        // Each entry becomes a string extra, so a map of "level" to "3" is sent as the string "3",
        // not as a number.
        for ((key, value) in map) {
            bundle.putString(key,value)
        }
        LogUtils.i(TAG,"logEvent: $evnetName $bundle")
        firebaseAnalytics.logEvent(evnetName,bundle)
    }
    override fun setUserProperty(userId: String, property: String) {
        LogUtils.i(TAG,"setUserProperty: $userId $property")
        // The first argument is passed to Firebase as the property name and the second as its
        // value.
        firebaseAnalytics.setUserProperty(userId,property)
    }

    override fun setUsrId(uid: String) {
        LogUtils.i(TAG,"setUsrId: $uid ")
        firebaseAnalytics.setUserId(uid)
        firebaseFCM()
    }

    private fun firebaseFCM(){
        try {
            // The token request is asynchronous and the listener only logs the token or the
            // failure; the catch covers exceptions thrown while starting the request.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        LogUtils.i(TAG, "Fetching FCM registration token failed, "+task.exception)
                        return@OnCompleteListener
                    }
                    val token = task.result
                    LogUtils.i(TAG, "Firebase FCM:$token")
                })
        }catch (e: Exception){
            LogUtils.i(TAG,"firebase fcm exception:"+e)
        }
    }

    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    override fun getGoogleAdid(context: Context): String {
        // This is a blocking call into Play services that throws IllegalStateException on the main
        // thread, so callers need a background thread.
        val info: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        val id =info.id
        LogUtils.i(TAG,"getGoogleAdid: $id ")
        return if (!TextUtils.isEmpty(id)){
             id
        }else
            ""
    }
}
