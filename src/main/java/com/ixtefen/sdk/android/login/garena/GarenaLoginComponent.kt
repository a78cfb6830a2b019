/*
 * Registers through AutoService as the LoginComponent for platform types 1 and 13. It builds a
 * GarenaWebAuthHandler for either type, so Garena account login and email login both run through
 * the same web flow.
 */
package com.ixtefen.sdk.android.login.garena

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.google.auto.service.AutoService

/**
 * @suppress
 */
@AutoService(LoginComponent::class)
internal class GarenaLoginComponent : LoginComponent() {

    // Garena account (1) and email (13) platform types
    override val supportPlatformTypes: IntArray = intArrayOf(1, 13)

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        // The platformType argument is not read here, because the handler picks the account or
        // email page itself from the login params.
        return GarenaWebAuthHandler(activity, activityResultCaller)
    }
}
