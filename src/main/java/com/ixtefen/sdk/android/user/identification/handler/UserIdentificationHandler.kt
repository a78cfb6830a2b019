/*
 * Sets the methods every identification handler shares: setup with an Activity, a region support
 * check, and a request that reports through a callback.
 */
package com.ixtefen.sdk.android.user.identification.handler

import android.app.Activity
import com.ixtefen.sdk.android.user.identification.UserIdentificationCallback
import java.util.Locale

internal interface UserIdentificationHandler {
    fun requestIdentification(region: String, locale: Locale, isForced: Boolean, callback: UserIdentificationCallback)
    fun isRegionSupport(region: String): Boolean
    fun initialize(activity: Activity)
}
