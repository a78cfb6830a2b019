/*
 * Registers LINE login as a LoginComponent through AutoService so ServiceLoader can discover it.
 * It builds the LINE auth and unauth handlers and ignores the platformType argument.
 */
package com.ixtefen.sdk.android.login.line

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.auto.service.AutoService

@AutoService(LoginComponent::class)
class LineLoginComponent : LoginComponent() {
    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginAuthHandler {
        return LineAuthHandler(activity, activityResultCaller)
    }

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler {
        return LineUnAuthHandler()
    }

    /**
     * The value 6 must match LineAuthHandler.platformType for the two to stay paired.
     */
    override val supportPlatformTypes = intArrayOf(6)
}
