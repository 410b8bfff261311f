/*
 * Declares the analytics operations the app relies on: event logging with string parameters, user
 * property and user id setting, and reading the advertising id.
 */
package com.belrevex.oversea.api

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

interface IFirebase {
    fun logEvent(evnetName:String,map: Map<String, String>)
    fun setUserProperty(userId: String,property: String)
    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    /**
     * Callers must handle the listed checked Play services and IO exceptions.
     */
    fun getGoogleAdid(context: Context): String
    fun setUsrId(uid:String)
}
